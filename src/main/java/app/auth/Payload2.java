/*
 * Carries four byte-array fields, numbered 1 to 4, as a nano protobuf message. writeTo and
 * computeSerializedSize apply the same empty-array test in the same order, so the computed size
 * matches the written bytes, and mergeFrom reads each length-delimited tag into its field until
 * the input ends.
 */
package app.auth;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class Payload2 extends MessageNano {
    /**
     * A field holding a zero-length array is treated as unset and produces no bytes on write.
     */
    public byte[] first = WireFormatNano.EMPTY_BYTES;
    public byte[] second = WireFormatNano.EMPTY_BYTES;
    public byte[] third = WireFormatNano.EMPTY_BYTES;
    public byte[] fourth = WireFormatNano.EMPTY_BYTES;

    public Payload2() {
        clear();
    }

    public final void clear() {
        first = WireFormatNano.EMPTY_BYTES;
        second = WireFormatNano.EMPTY_BYTES;
        third = WireFormatNano.EMPTY_BYTES;
        fourth = WireFormatNano.EMPTY_BYTES;
        // Resets the cached size so the next size request recomputes it for the cleared fields.
        cachedSize = -1;
    }

    @Override
    public final void writeTo(CodedOutputByteBufferNano output)
    throws IOException {
        if (!java.util.Arrays.equals(this.first, WireFormatNano.EMPTY_BYTES)) {
            output.writeBytes(1, this.first);
        }
        if (!java.util.Arrays.equals(this.second, WireFormatNano.EMPTY_BYTES)) {
            output.writeBytes(2, this.second);
        }
        if (!java.util.Arrays.equals(this.third, WireFormatNano.EMPTY_BYTES)) {
            output.writeBytes(3, this.third);
        }
        if (!java.util.Arrays.equals(this.fourth, WireFormatNano.EMPTY_BYTES)) {
            output.writeBytes(4, this.fourth);
        }
    }

    @Override
    protected final int computeSerializedSize() {
        int size = 0;

        if (!java.util.Arrays.equals(this.first, WireFormatNano.EMPTY_BYTES)) {
            size += CodedOutputByteBufferNano.computeBytesSize(1, this.first);
        }
        if (!java.util.Arrays.equals(this.second, WireFormatNano.EMPTY_BYTES)) {
            size += CodedOutputByteBufferNano.computeBytesSize(2, this.second);
        }
        if (!java.util.Arrays.equals(this.third, WireFormatNano.EMPTY_BYTES)) {
            size += CodedOutputByteBufferNano.computeBytesSize(3, this.third);
        }
        if (!java.util.Arrays.equals(this.fourth, WireFormatNano.EMPTY_BYTES)) {
            size += CodedOutputByteBufferNano.computeBytesSize(4, this.fourth);
        }
        return size;
    }

    /**
     * Unlike the others, this reader declares no checked exception. Unknown tags still go to
     * input.skipField.
     */
    @Override
    public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        // Fields are overwritten when their tag appears and keep their current value otherwise;
        // tags 10, 18, 26 and 34 are fields 1 to 4 with wire type 2 (field * 8 + 2).
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                default: {
                    // skipField consumes an unrecognised field; a false result marks an end-group
                    // tag, and the read returns with what it has so far.
                    if (!input.skipField(tag)) {
                        return this;
                    }
                    break;
                }
                case 10: {
                    this.first = input.readBytes();
                    break;
                }
                case 18: {
                    this.second = input.readBytes();
                    break;
                }
                case 26: {
                    this.third = input.readBytes();
                    break;
                }
                case 34: {
                    this.fourth = input.readBytes();
                    break;
                }
            }
        }
    }
}
