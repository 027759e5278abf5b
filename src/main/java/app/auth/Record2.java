/*
 * Holds a twenty-field nano protobuf message mixing unsigned and zigzag integers, strings, byte
 * arrays and two repeated fields, and converts it to and from wire form. writeTo and
 * computeSerializedSize test fields in the same order and skip defaults, so the computed size
 * equals the bytes written; field numbers run 1 to 16 and then 19 to 22. mergeFrom overwrites
 * singular fields as their tags arrive and appends to tags and codes. codes arrives either one
 * value per tag or as a packed block, and in both forms only values 0 to 4 are kept.
 */
package app.auth;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class Record2 extends MessageNano {
    /**
     * Lazily created shared zero-length array, guarded in emptyArray by the same double-checked
     * lock pattern on the library lock object.
     */
    private static volatile Record2[] _emptyArray;
    public static Record2[] emptyArray() {
        // Lazily initializes the empty array
        if (_emptyArray == null) {
            synchronized(InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new Record2[0];
                }
            }
        }
        return _emptyArray;
    }
    public int kind = 0;
    public byte[] digest = WireFormatNano.EMPTY_BYTES;
    public byte[] signature = WireFormatNano.EMPTY_BYTES;
    public byte[] nonce = WireFormatNano.EMPTY_BYTES;
    public String name = "";
    /**
     * Repeated string field 6; null elements are skipped both when writing and when sizing.
     */
    public String[] tags = WireFormatNano.EMPTY_STRING_ARRAY;
    public int weight = 0;
    public int count = 0;
    public String label = "";
    public byte[] checksum = WireFormatNano.EMPTY_BYTES;
    public byte[] extra = WireFormatNano.EMPTY_BYTES;
    public int flags = 0;
    public long timestamp = 0L;
    /**
     * Repeated int field 14, written one tag per value as int32; decoding keeps only values 0 to 4
     * from either wire layout.
     */
    public int[] codes = WireFormatNano.EMPTY_INT_ARRAY;
    /**
     * offset and delta travel zigzag-encoded (sint32), so small negative values stay short on the
     * wire instead of taking ten bytes.
     */
    public int offset = 0;
    public int delta = 0;
    public String host = "";
    public String path = "";
    public byte[] data = WireFormatNano.EMPTY_BYTES;
    public byte[] meta = WireFormatNano.EMPTY_BYTES;

    public Record2() {
        clear();
    }

    public final void clear() {
        kind = 0;
        digest = WireFormatNano.EMPTY_BYTES;
        signature = WireFormatNano.EMPTY_BYTES;
        nonce = WireFormatNano.EMPTY_BYTES;
        name = "";
        tags = WireFormatNano.EMPTY_STRING_ARRAY;
        weight = 0;
        count = 0;
        label = "";
        checksum = WireFormatNano.EMPTY_BYTES;
        extra = WireFormatNano.EMPTY_BYTES;
        flags = 0;
        timestamp = 0L;
        codes = WireFormatNano.EMPTY_INT_ARRAY;
        offset = 0;
        delta = 0;
        host = "";
        path = "";
        data = WireFormatNano.EMPTY_BYTES;
        meta = WireFormatNano.EMPTY_BYTES;
        // -1 marks the cached serialized size as unknown so it is recomputed after the reset.
        cachedSize = -1;
    }

    @Override
    public final void writeTo(CodedOutputByteBufferNano output)
    throws IOException {
        if (this.kind != 0) {
            output.writeUInt32(1, this.kind);
        }
        if (!java.util.Arrays.equals(this.digest, WireFormatNano.EMPTY_BYTES)) {
            output.writeBytes(2, this.digest);
        }
        if (!java.util.Arrays.equals(this.signature, WireFormatNano.EMPTY_BYTES)) {
            output.writeBytes(3, this.signature);
        }
        if (!java.util.Arrays.equals(this.nonce, WireFormatNano.EMPTY_BYTES)) {
            output.writeBytes(4, this.nonce);
        }
        // Strings are compared with the empty string, so an empty name is not written and reads
        // back as whatever the receiver held.
        if (!this.name.equals("")) {
            output.writeString(5, this.name);
        }
        if (this.tags != null && this.tags.length > 0) {
            for (int i = 0; i < this.tags.length; i++) {
                String element = this.tags[i];
                if (element != null) {
                    output.writeString(6, element);
                }
            }
        }
        if (this.weight != 0) {
            output.writeUInt32(7, this.weight);
        }
        if (this.count != 0) {
            output.writeUInt32(8, this.count);
        }
        if (!this.label.equals("")) {
            output.writeString(9, this.label);
        }
        if (!java.util.Arrays.equals(this.checksum, WireFormatNano.EMPTY_BYTES)) {
            output.writeBytes(10, this.checksum);
        }
        if (!java.util.Arrays.equals(this.extra, WireFormatNano.EMPTY_BYTES)) {
            output.writeBytes(11, this.extra);
        }
        if (this.flags != 0) {
            output.writeUInt32(12, this.flags);
        }
        if (this.timestamp != 0L) {
            output.writeInt64(13, this.timestamp);
        }
        // Every entry is written, each with its own tag 112, rather than as one packed block;
        // mergeFrom accepts both layouts.
        if (this.codes != null && this.codes.length > 0) {
            for (int i = 0; i < this.codes.length; i++) {
                output.writeInt32(14, this.codes[i]);
            }
        }
        if (this.offset != 0) {
            // writeSInt32 zigzag-encodes before writing the varint, e.g. -1 becomes 1 and 1
            // becomes 2.
            output.writeSInt32(15, this.offset);
        }
        if (this.delta != 0) {
            output.writeSInt32(16, this.delta);
        }
        if (!this.host.equals("")) {
            // Field numbers jump from 16 to 19; tags for fields 16 and up need two bytes, which
            // computeStringSize accounts for.
            output.writeString(19, this.host);
        }
        if (!this.path.equals("")) {
            output.writeString(20, this.path);
        }
        if (!java.util.Arrays.equals(this.data, WireFormatNano.EMPTY_BYTES)) {
            output.writeBytes(21, this.data);
        }
        if (!java.util.Arrays.equals(this.meta, WireFormatNano.EMPTY_BYTES)) {
            output.writeBytes(22, this.meta);
        }
    }

    @Override
    protected final int computeSerializedSize() {
        int size = 0;

        if (this.kind != 0) {
            size += CodedOutputByteBufferNano.computeUInt32Size(1, this.kind);
        }
        if (!java.util.Arrays.equals(this.digest, WireFormatNano.EMPTY_BYTES)) {
            size += CodedOutputByteBufferNano.computeBytesSize(2, this.digest);
        }
        if (!java.util.Arrays.equals(this.signature, WireFormatNano.EMPTY_BYTES)) {
            size += CodedOutputByteBufferNano.computeBytesSize(3, this.signature);
        }
        if (!java.util.Arrays.equals(this.nonce, WireFormatNano.EMPTY_BYTES)) {
            size += CodedOutputByteBufferNano.computeBytesSize(4, this.nonce);
        }
        if (!this.name.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(5, this.name);
        }
        if (this.tags != null && this.tags.length > 0) {
            int dataCount = 0;
            int dataSize = 0;
            for (int i = 0; i < this.tags.length; i++) {
                String element = this.tags[i];
                if (element != null) {
                    dataCount++;
                    dataSize += CodedOutputByteBufferNano.computeStringSizeNoTag(element);
                }
            }
            size += dataSize;
            // Tag 50 fits in one byte, so each non-null string adds one tag byte on top of its
            // length prefix and UTF-8 bytes; e.g. "ab" and "xyz" give (1 + 2) + (1 + 3) + 2 = 9.
            size += 1 * dataCount;
        }
        if (this.weight != 0) {
            size += CodedOutputByteBufferNano.computeUInt32Size(7, this.weight);
        }
        if (this.count != 0) {
            size += CodedOutputByteBufferNano.computeUInt32Size(8, this.count);
        }
        if (!this.label.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(9, this.label);
        }
        if (!java.util.Arrays.equals(this.checksum, WireFormatNano.EMPTY_BYTES)) {
            size += CodedOutputByteBufferNano.computeBytesSize(10, this.checksum);
        }
        if (!java.util.Arrays.equals(this.extra, WireFormatNano.EMPTY_BYTES)) {
            size += CodedOutputByteBufferNano.computeBytesSize(11, this.extra);
        }
        if (this.flags != 0) {
            size += CodedOutputByteBufferNano.computeUInt32Size(12, this.flags);
        }
        if (this.timestamp != 0L) {
            size += CodedOutputByteBufferNano.computeInt64Size(13, this.timestamp);
        }
        if (this.codes != null && this.codes.length > 0) {
            int dataSize = 0;
            for (int i = 0; i < this.codes.length; i++) {
                int element = this.codes[i];
                // A negative int32 is sign-extended to 64 bits on the wire and always takes 10
                // bytes; a non-negative one takes its varint size, so codes {3, -1} cost 1 + 10
                // data bytes plus 2 tag bytes = 13.
                dataSize += element >= 0
                    ? CodedOutputByteBufferNano.computeRawVarint32Size(element)
                    : 10;
            }
            size += dataSize;
            size += 1 * this.codes.length;
        }
        if (this.offset != 0) {
            // tag size plus the zigzag-encoded value
            size += CodedOutputByteBufferNano.computeTagSize(15) + CodedOutputByteBufferNano.computeRawVarint32Size(this.offset >> 31 ^ this.offset << 1);
        }
        if (this.delta != 0) {
            // Zigzag maps n to (n >> 31) ^ (n << 1): delta -2 gives 3, one byte, plus two bytes
            // for the tag, since tag 128 needs a two-byte varint.
            size += CodedOutputByteBufferNano.computeTagSize(16) + CodedOutputByteBufferNano.computeRawVarint32Size(this.delta >> 31 ^ this.delta << 1);
        }
        if (!this.host.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(19, this.host);
        }
        if (!this.path.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(20, this.path);
        }
        if (!java.util.Arrays.equals(this.data, WireFormatNano.EMPTY_BYTES)) {
            size += CodedOutputByteBufferNano.computeBytesSize(21, this.data);
        }
        if (!java.util.Arrays.equals(this.meta, WireFormatNano.EMPTY_BYTES)) {
            size += CodedOutputByteBufferNano.computeBytesSize(22, this.meta);
        }
        return size;
    }

    @Override
    public final MessageNano mergeFrom(CodedInputByteBufferNano input)
    throws IOException {
        while (true) {
            // Merge semantics: singular fields are replaced only when their tag appears, while
            // tags and codes grow by appending to what is already there.
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                default: {
                    if (!input.skipField(tag)) {
                        return this;
                    }
                    break;
                }
                case 8: {
                    this.kind = input.readRawVarint32();
                    break;
                }
                case 18: {
                    this.digest = input.readBytes();
                    break;
                }
                case 26: {
                    this.signature = input.readBytes();
                    break;
                }
                case 34: {
                    this.nonce = input.readBytes();
                    break;
                }
                case 42: {
                    this.name = input.readString();
                    break;
                }
                case 50: {
                    // Counts consecutive tag-50 entries ahead, including this one, then resumes at
                    // the first value, so the array is allocated once at its final size.
                    int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 50);
                    int i = this.tags == null ? 0 : this.tags.length;
                    String[] newArray = new String[i + arrayLength];
                    if (i != 0) {
                        System.arraycopy(this.tags, 0, newArray, 0, i);
                    }
                    // Every string but the last is followed by its repeated tag, consumed here;
                    // the last is read after the loop so the next, different tag is left for
                    // readTag above. With 1 existing and 2 incoming: slot 0 copied, slot 1 read
                    // here, slot 2 after the loop.
                    for (; i < newArray.length - 1; ++i) {
                        newArray[i] = input.readString();
                        input.readTag();
                    }
                    newArray[i] = input.readString();
                    this.tags = newArray;
                    break;
                }
                case 56: {
                    this.weight = input.readRawVarint32();
                    break;
                }
                case 64: {
                    this.count = input.readRawVarint32();
                    break;
                }
                case 74: {
                    this.label = input.readString();
                    break;
                }
                case 82: {
                    this.checksum = input.readBytes();
                    break;
                }
                case 90: {
                    this.extra = input.readBytes();
                    break;
                }
                case 96: {
                    this.flags = input.readRawVarint32();
                    break;
                }
                case 104: {
                    this.timestamp = input.readInt64();
                    break;
                }
                case 112: {
                    // Unpacked form (field 14, varint): one value per tag. The count includes
                    // values that may be rejected below, so newArray can end up only partly
                    // filled.
                    int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 112);
                    int[] newArray = new int[arrayLength];
                    int distinct = 0;
                    for (int i = 0; i < arrayLength; ++i) {
                        // The first value's tag was already read by the outer loop; each later
                        // value's tag must be consumed before the value itself.
                        if (i != 0) {
                            input.readTag();
                        }
                        int value = input.readRawVarint32();
                        // Only 0 to 4 are stored; any other value is read and dropped. distinct
                        // counts stored values, not unique ones.
                        switch (value) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                                newArray[distinct++] = value;
                                break;
                        }
                    }
                    // If every incoming value was rejected, codes is left unchanged.
                    if (distinct != 0) {
                        int i = this.codes == null ? 0 : this.codes.length;
                        // With no prior codes and nothing dropped, the read array is used as is;
                        // otherwise its filled prefix is appended to the old codes. E.g. old {1}
                        // and incoming 2, 7, 4 give distinct 2 and codes {1, 2, 4}.
                        if (i == 0 && distinct == newArray.length) {
                            this.codes = newArray;
                            break;
                        }
                        int[] newArray2 = new int[i + distinct];
                        if (i != 0) {
                            System.arraycopy(this.codes, 0, newArray2, 0, i);
                        }
                        System.arraycopy(newArray, 0, newArray2, i, distinct);
                        this.codes = newArray2;
                    }
                    break;
                }
                case 114: {
                    // Packed form (field 14, length-delimited): one byte length then back-to-back
                    // varints. pushLimit confines reads to that length so getBytesUntilLimit
                    // reaches zero at the block's end.
                    int length = input.readRawVarint32();
                    int oldLimit = input.pushLimit(length);
                    int arrayLength = 0;
                    int pos = input.getPosition();
                    // First pass only counts accepted values so the result can be allocated at its
                    // exact size.
                    while (input.getBytesUntilLimit() > 0) {
                        switch (input.readRawVarint32()) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                                ++arrayLength;
                                break;
                        }
                    }
                    // When no value is accepted the position already sits at the block's end, so
                    // no rewind is needed before popLimit.
                    if (arrayLength != 0) {
                        // Second pass rereads the same bytes from the saved position and copies
                        // accepted values after the existing ones; e.g. packed values 1, 9, 3 with
                        // no prior codes give a count of 2 and codes {1, 3}.
                        input.rewindToPosition(pos);
                        int i = this.codes == null ? 0 : this.codes.length;
                        int[] newArray = new int[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(this.codes, 0, newArray, 0, i);
                        }
                        while (input.getBytesUntilLimit() > 0) {
                            int value = input.readRawVarint32();
                            switch (value) {
                                case 0:
                                case 1:
                                case 2:
                                case 3:
                                case 4:
                                    newArray[i++] = value;
                                    break;
                            }
                        }
                        this.codes = newArray;
                    }
                    // Restores the outer limit saved by pushLimit; it runs on both paths so the
                    // rest of the message stays readable.
                    input.popLimit(oldLimit);
                    break;
                }
                case 120: {
                    // zigzag-decode the raw varint
                    int value = input.readRawVarint32();
                    this.offset = -(value & 1) ^ value >>> 1;
                    break;
                }
                // Tag 128 is field 16 as a varint; fields 17 and 18 have no case and fall to
                // skipField.
                case 128: {
                    int value = input.readRawVarint32();
                    // Same zigzag decode as offset: 3 gives -(1) ^ 1 = -2, and 4 gives 0 ^ 2 = 2.
                    this.delta = -(value & 1) ^ value >>> 1;
                    break;
                }
                // Tags 154 to 178 are fields 19 to 22, all length-delimited.
                case 154: {
                    this.host = input.readString();
                    break;
                }
                case 162: {
                    this.path = input.readString();
                    break;
                }
                case 170: {
                    this.data = input.readBytes();
                    break;
                }
                case 178: {
                    this.meta = input.readBytes();
                    break;
                }
            }
        }
    }
}
