/*
 * Holds a repeated list of AccountRecord entries, a byte array and a flag, encoded as fields 1, 2
 * and 3. mergeFrom appends one new AccountRecord per field-1 occurrence, and both encoders visit
 * the array in order, skipping null slots. An empty byte array and a false flag are not written.
 */
package app.auth;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;
import java.util.Arrays;

/**
 * The confirm info of an interaction: accounts, picture and second-factor flag.
 */
public final class BatchMessage extends MessageNano {
    public AccountRecord[] items;
    public byte[] blob;
    public boolean compressed;

    @Override
    protected final int computeSerializedSize() {
        int size = 0;
        if (this.items != null) {
            for (AccountRecord element : this.items) {
                if (element != null) {
                    size += CodedOutputByteBufferNano.computeMessageSize(1, element);
                }
            }
        }
        // Arrays.equals compares contents, so any zero-length array is skipped, not only the
        // shared EMPTY_BYTES instance.
        if (!Arrays.equals(this.blob, WireFormatNano.EMPTY_BYTES)) {
            size += CodedOutputByteBufferNano.computeBytesSize(2, this.blob);
        }
        if (this.compressed) {
            size += CodedOutputByteBufferNano.computeBoolSize(3, true);
        }
        return size;
    }

    @Override
    public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                // Each occurrence of tag 10 builds an array one slot longer and parses into the
                // new last slot, so three entries on the wire give an array of length 3 in wire
                // order. items must be non-null here, which clear() ensures.
                case 10:
                    AccountRecord[] grown = new AccountRecord[this.items.length + 1];
                    System.arraycopy(this.items, 0, grown, 0, this.items.length);
                    grown[this.items.length] = new AccountRecord();
                    input.readMessage(grown[this.items.length]);
                    this.items = grown;
                    break;
                case 18:
                    // A repeated field 2 replaces the earlier bytes, so only the last occurrence
                    // is kept.
                    this.blob = input.readBytes();
                    break;
                case 24:
                    this.compressed = input.readBool();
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
        if (this.items != null) {
            for (AccountRecord element : this.items) {
                if (element != null) {
                    output.writeMessage(1, element);
                }
            }
        }
        if (!Arrays.equals(this.blob, WireFormatNano.EMPTY_BYTES)) {
            output.writeBytes(2, this.blob);
        }
        if (this.compressed) {
            output.writeBool(3, true);
        }
    }

    public BatchMessage() {
        clear();
    }

    public final void clear() {
        // Starts from the shared zero-length array; mergeFrom only copies out of it into a new
        // array, so the shared instance is never written to.
        this.items = AccountRecord.emptyArray();
        this.blob = WireFormatNano.EMPTY_BYTES;
        this.compressed = false;
        this.cachedSize = -1;
    }
}
