/*
 * Holds a message with a level, an optional owner sub-message, a byte string, a list of
 * AccountRecord entries and a count, and converts it to and from the protocol buffer wire format
 * through the nano runtime. The constructor calls clear to set defaults. mergeFrom reads tags
 * until the input ends and fills the matching fields. computeSerializedSize and writeTo walk the
 * same fields in the same order under the same presence tests, so the computed size matches the
 * bytes written. Fields that hold their defaults are left off the wire and read back as those
 * defaults.
 */
package app.auth;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;
import java.util.Arrays;

public final class Batch extends MessageNano {
    /**
     * Shared zero-length array handed out by emptyArray; volatile, so a thread that sees it
     * non-null sees it fully built after the locked first write.
     */
    private static volatile Batch[] cache;
    public Record2 owner;
    public int level;
    public int count;
    public byte[] data;
    public AccountRecord attributes[];

    @Override
    protected final int computeSerializedSize() {
        // The local size counts bytes; each present field adds its tag, any length prefix and its
        // payload.
        int size = 0;
        if (this.level != 0) {
            size = 0 + CodedOutputByteBufferNano.computeInt32Size(1, this.level);
        }
        if (this.owner != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(2, this.owner);
        }
        if (!Arrays.equals(this.data, WireFormatNano.EMPTY_BYTES)) {
            size += CodedOutputByteBufferNano.computeBytesSize(3, this.data);
        }
        // Null entries in attributes are skipped here and in writeTo alike, which keeps the size
        // and the written bytes in step.
        if (this.attributes != null && this.attributes.length > 0) {
            for (int i = 0; i < this.attributes.length; i++) {
                AccountRecord element = this.attributes[i];
                if (element != null) {
                    size += CodedOutputByteBufferNano.computeMessageSize(4, element);
                }
            }
        }
        // count goes as an unsigned varint, so a negative count takes five bytes.
        return this.count != 0 ? size + CodedOutputByteBufferNano.computeUInt32Size(5, this.count) : size;
    }

    @Override
    public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            // A tag is the field number shifted left three bits plus the wire type: 8 is field 1
            // as a varint, 18, 26 and 34 are fields 2, 3 and 4 as length-delimited, and 40 is
            // field 5 as a varint.
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                case 8:
                    // A level outside 0 to 6, such as 7, falls through the switch and leaves the
                    // previous level in place.
                    int value = input.readRawVarint32();
                    // unknown values are skipped
                    switch (value) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                            this.level = value;
                            break;
                    }
                    break;
                case 18:
                    // A second owner entry on the wire merges into the existing object instead of
                    // replacing it.
                    if (this.owner == null) {
                        this.owner = new Record2();
                    }
                    input.readMessage(this.owner);
                    break;
                case 26:
                    this.data = input.readBytes();
                    break;
                case 34:
                    // Counts this entry plus the run of tag-34 entries right after it, so the
                    // array grows once per run; for example, two existing entries and a run of
                    // three give length five, with indices two to four filled.
                    int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 34);
                    int i = this.attributes == null ? 0 : this.attributes.length;
                    AccountRecord[] newAttributes = new AccountRecord[i + arrayLength];
                    if (i != 0) {
                        System.arraycopy(this.attributes, 0, newAttributes, 0, i);
                    }
                    while (i < newAttributes.length - 1) {
                        newAttributes[i] = new AccountRecord();
                        input.readMessage(newAttributes[i]);
                        // Consumes the next tag, which is known to be 34 because it was counted in
                        // the run.
                        input.readTag();
                        i++;
                    }
                    // the last element is not followed by another tag
                    newAttributes[i] = new AccountRecord();
                    input.readMessage(newAttributes[i]);
                    this.attributes = newAttributes;
                    break;
                case 40:
                    this.count = input.readRawVarint32();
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
        if (this.level != 0) {
            output.writeInt32(1, this.level);
        }
        if (this.owner != null) {
            output.writeMessage(2, this.owner);
        }
        if (!Arrays.equals(this.data, WireFormatNano.EMPTY_BYTES)) {
            output.writeBytes(3, this.data);
        }
        if (this.attributes != null && this.attributes.length > 0) {
            for (int i = 0; i < this.attributes.length; i++) {
                AccountRecord element = this.attributes[i];
                if (element != null) {
                    output.writeMessage(4, element);
                }
            }
        }
        if (this.count != 0) {
            output.writeUInt32(5, this.count);
        }
    }

    public Batch() {
        clear();
    }

    /**
     * Double-checked lazy setup under the library's shared lock gives every caller the same empty
     * array.
     */
    public static Batch[] emptyArray() {
        if (cache == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (cache == null) {
                    cache = new Batch[0];
                }
            }
        }
        return cache;
    }

    public final void clear() {
        this.level = 0;
        this.owner = null;
        this.data = WireFormatNano.EMPTY_BYTES;
        // Attributes start as the shared empty AccountRecord array, so repeated reads append to a
        // zero-length list instead of a null one.
        this.attributes = AccountRecord.emptyArray();
        this.count = 0;
        // -1 marks the cached size as unknown, so the next size query recomputes it.
        this.cachedSize = -1;
    }
}
