/*
 * Wraps a single signed 64-bit value as field 2 of a protocol buffer message, reads and writes it
 * through the nano runtime, and leaves it off the wire when it is zero.
 */
package app.auth;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;


public final class Timestamp extends MessageNano {
    public long timestamp;

    @Override
    protected final int computeSerializedSize() {
        // Zero is omitted, so it costs no bytes and reads back as the cleared 0.
        if (this.timestamp != 0) {
            return 0 + CodedOutputByteBufferNano.computeInt64Size(2, this.timestamp);
        }
        return 0;
    }

    @Override
    public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                // Tag 16 is field 2 with varint wire type, 2 << 3 | 0; any other tag is skipped.
                case 16:
                    this.timestamp = input.readInt64();
                    break;
                default:
                    if (!input.skipField(tag)) {
                        return this;
                    }
                    break;
            }
        }
    }

    @Override
    public final void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (this.timestamp != 0) {
            output.writeInt64(2, this.timestamp);
        }
    }

    public Timestamp() {
        clear();
    }

    public final void clear() {
        this.timestamp = 0L;
        this.cachedSize = -1;
    }
}
