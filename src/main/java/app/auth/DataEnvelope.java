/*
 * Encodes a record of an int, a byte array, two nested messages (an AccountRecord and a Payload2),
 * a flag and a long as protocol buffer nano fields 1 to 6. computeSerializedSize and writeTo share
 * the same skip rules, so the size cached by the base class matches what writeTo emits. mergeFrom
 * reads the same tags back and merges repeated nested fields into the existing objects.
 * emptyArray() supplies a shared zero-length array for repeated fields of this type.
 */
package app.auth;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;
import java.util.Arrays;

/**
 * One history record: its kind, uid, account, info and last change.
 */
public final class DataEnvelope extends MessageNano {
    /**
     * Created once under the library's lazy-init lock; volatile publishes it to threads that read
     * it without taking the lock.
     */
    private static volatile DataEnvelope[] cache;
    public int kind;
    public byte[] payload;
    public AccountRecord header;
    public Payload2 detail;
    public boolean archived;
    public long sequence;

    @Override
    protected final int computeSerializedSize() {
        int size = 0;
        if (this.kind != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(1, this.kind);
        }
        // Compares contents, so any zero-length payload is omitted.
        if (!Arrays.equals(this.payload, WireFormatNano.EMPTY_BYTES)) {
            size += CodedOutputByteBufferNano.computeBytesSize(2, this.payload);
        }
        if (this.header != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(3, this.header);
        }
        if (this.detail != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(4, this.detail);
        }
        if (this.archived) {
            size += CodedOutputByteBufferNano.computeBoolSize(5, true);
        }
        // sequence is written as an int64 varint: a value of 1000 adds 1 tag byte plus 2 value
        // bytes, 3 in all.
        if (this.sequence != 0) {
            size += CodedOutputByteBufferNano.computeInt64Size(6, this.sequence);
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
                case 8:
                    this.kind = input.readRawVarint32();
                    break;
                case 18:
                    // A later occurrence of field 2 replaces the earlier bytes.
                    this.payload = input.readBytes();
                    break;
                // Tag 26 is field 3 and tag 34 is field 4, both length-delimited; each merges into
                // any existing nested object rather than replacing it.
                case 26:
                    if (this.header == null) {
                        this.header = new AccountRecord();
                    }
                    input.readMessage(this.header);
                    break;
                case 34:
                    if (this.detail == null) {
                        this.detail = new Payload2();
                    }
                    input.readMessage(this.detail);
                    break;
                case 40:
                    this.archived = input.readBool();
                    break;
                // Tag 48 is (6 << 3) | 0, field 6 as a varint.
                case 48:
                    this.sequence = input.readInt64();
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
        if (this.kind != 0) {
            output.writeInt32(1, this.kind);
        }
        if (!Arrays.equals(this.payload, WireFormatNano.EMPTY_BYTES)) {
            output.writeBytes(2, this.payload);
        }
        if (this.header != null) {
            output.writeMessage(3, this.header);
        }
        if (this.detail != null) {
            output.writeMessage(4, this.detail);
        }
        if (this.archived) {
            output.writeBool(5, true);
        }
        if (this.sequence != 0) {
            output.writeInt64(6, this.sequence);
        }
    }

    public DataEnvelope() {
        clear();
    }

    /**
     * Double-checked locking: the outer read skips the lock after the first call, and the inner
     * check stops two threads that both saw null from each creating an array.
     */
    public static DataEnvelope[] emptyArray() {
        if (cache == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (cache == null) {
                    cache = new DataEnvelope[0];
                }
            }
        }
        return cache;
    }

    public final void clear() {
        this.kind = 0;
        // Defaults to the shared EMPTY_BYTES, so the Arrays.equals tests skip the payload until
        // one is set.
        this.payload = WireFormatNano.EMPTY_BYTES;
        this.header = null;
        this.detail = null;
        this.archived = false;
        this.sequence = 0L;
        this.cachedSize = -1;
    }
}
