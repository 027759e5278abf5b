/*
 * Carries a byte string and two text fields, name and label, and reads and writes them in the
 * protocol buffer wire format through the nano runtime. clear sets empty defaults, which the
 * constructor relies on. computeSerializedSize and writeTo apply the same emptiness tests, so the
 * computed size matches what is written, and empty values are left off the wire.
 */
package app.auth;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;
import java.util.Arrays;

public final class KeyValue extends MessageNano {
    private static volatile KeyValue[] cache;
    public byte[] data;
    public String label;
    public String name;

    @Override
    protected final int computeSerializedSize() {
        int size = 0;
        if (!Arrays.equals(this.data, WireFormatNano.EMPTY_BYTES)) {
            size = 0 + CodedOutputByteBufferNano.computeBytesSize(1, this.data);
        }
        if (!this.name.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(2, this.name);
        }
        // label is field 4, tag 34 = 4 << 3 | 2; field 3 is neither written nor read here, so a
        // field 3 on the wire goes to skipField.
        return !this.label.equals("") ? size + CodedOutputByteBufferNano.computeStringSize(4, this.label) : size;
    }

    @Override
    public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                case 10:
                    this.data = input.readBytes();
                    break;
                case 18:
                    this.name = input.readString();
                    break;
                case 34:
                    this.label = input.readString();
                    break;
                default:
                    // skipField returns false on an end-group tag, which ends this message's read.
                    if (!input.skipField(tag)) {
                        return this;
                    }
                    break;
            }
        }
    }

    @Override
    public final void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (!Arrays.equals(this.data, WireFormatNano.EMPTY_BYTES)) {
            output.writeBytes(1, this.data);
        }
        if (!this.name.equals("")) {
            output.writeString(2, this.name);
        }
        if (!this.label.equals("")) {
            output.writeString(4, this.label);
        }
    }

    public KeyValue() {
        clear();
    }

    public static KeyValue[] emptyArray() {
        if (cache == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (cache == null) {
                    cache = new KeyValue[0];
                }
            }
        }
        return cache;
    }

    public final void clear() {
        this.data = WireFormatNano.EMPTY_BYTES;
        this.name = "";
        this.label = "";
        // -1 marks the cached size as unknown so it is recomputed on the next size query.
        this.cachedSize = -1;
    }
}
