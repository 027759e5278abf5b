package a;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

/**
 * Base of the app.auth messages: a javanano message whose size, merge and write are the
 * subclass's a(), a(a_2) and a(c).
 */
public abstract class f extends MessageNano {
    protected int a_3 = -1;

    protected abstract int a();

    public abstract f a(a_2 input);

    public abstract void a(c output) throws b_2;

    @Override
    protected int computeSerializedSize() {
        return a();
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        a(new c(output));
    }

    /**
     * A read error is carried out of a(a_2) unchecked; it is thrown here as the reader's own
     * exception.
     */
    @Override
    public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        try {
            return a(new a_2(input));
        } catch (e ex) {
            throw ex.getCause();
        }
    }
}
