/*
 * Holds a fifteen-field nano protobuf message and converts it to and from the wire format. writeTo
 * and computeSerializedSize walk the fields in the same order under the same skip-if-default
 * tests, so the size reported for a buffer matches the bytes written. mergeFrom reads tags until
 * the input is used up, assigning each recognised singular field and appending to chunks. Fields
 * left at their defaults (empty bytes, zero, false) are omitted on write, so reading such a
 * message back leaves those fields of the receiver unchanged.
 */
package app.auth;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class Envelope extends MessageNano {
    /**
     * Shared zero-length array, created once on first request; volatile so a thread that sees it
     * non-null also sees the finished array.
     */
    private static volatile Envelope[] _emptyArray;
    public static Envelope[] emptyArray() {
        // Lazily initializes the empty array
        if (_emptyArray == null) {
            // Double-checked locking: the second null test inside the lock stops two threads that
            // both passed the first test from each creating an array, and the lock object is the
            // one the nano library shares for such lazy setup.
            synchronized(InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new Envelope[0];
                }
            }
        }
        return _emptyArray;
    }
    public byte[] header = WireFormatNano.EMPTY_BYTES;
    public byte[] body = WireFormatNano.EMPTY_BYTES;
    /**
     * Repeated field 3; each non-null element becomes its own length-delimited entry on the wire,
     * in array order.
     */
    public byte[][] chunks = WireFormatNano.EMPTY_BYTES_ARRAY;
    public byte[] trailer = WireFormatNano.EMPTY_BYTES;
    public long startTime = 0L;
    public long endTime = 0L;
    public boolean active = false;
    public boolean locked = false;
    public long version = 0L;
    public byte[] salt = WireFormatNano.EMPTY_BYTES;
    public byte[] iv = WireFormatNano.EMPTY_BYTES;
    public byte[] tag = WireFormatNano.EMPTY_BYTES;
    public byte[] mac = WireFormatNano.EMPTY_BYTES;
    public int mode = 0;
    public long expiry = 0L;

    public Envelope() {
        // Runs clear so a new instance starts in the same state as a reset one, including the
        // cached size.
        clear();
    }

    public final void clear() {
        header = WireFormatNano.EMPTY_BYTES;
        body = WireFormatNano.EMPTY_BYTES;
        chunks = WireFormatNano.EMPTY_BYTES_ARRAY;
        trailer = WireFormatNano.EMPTY_BYTES;
        startTime = 0L;
        endTime = 0L;
        active = false;
        locked = false;
        version = 0L;
        salt = WireFormatNano.EMPTY_BYTES;
        iv = WireFormatNano.EMPTY_BYTES;
        tag = WireFormatNano.EMPTY_BYTES;
        mac = WireFormatNano.EMPTY_BYTES;
        mode = 0;
        expiry = 0L;
        // -1 marks the cached serialized size as unknown, so the next size request recomputes it
        // instead of reusing a value from before the reset.
        cachedSize = -1;
    }

    @Override
    public final void writeTo(CodedOutputByteBufferNano output)
    throws IOException {
        // Comparison is by content, so any zero-length array counts as empty and is left out, as
        // are zeros and false below; a field equal to its default produces no bytes at all.
        if (!java.util.Arrays.equals(this.header, WireFormatNano.EMPTY_BYTES)) {
            output.writeBytes(1, this.header);
        }
        if (!java.util.Arrays.equals(this.body, WireFormatNano.EMPTY_BYTES)) {
            output.writeBytes(2, this.body);
        }
        // Unlike the singular byte fields, a zero-length element here is still written, as an
        // entry of length zero; only null elements are dropped.
        if (this.chunks != null && this.chunks.length > 0) {
            for (int i = 0; i < this.chunks.length; i++) {
                byte[] element = this.chunks[i];
                if (element != null) {
                    output.writeBytes(3, element);
                }
            }
        }
        if (!java.util.Arrays.equals(this.trailer, WireFormatNano.EMPTY_BYTES)) {
            output.writeBytes(4, this.trailer);
        }
        if (this.startTime != 0L) {
            output.writeInt64(5, this.startTime);
        }
        if (this.endTime != 0L) {
            output.writeInt64(6, this.endTime);
        }
        if (this.active != false) {
            output.writeBool(7, this.active);
        }
        if (this.locked != false) {
            output.writeBool(8, this.locked);
        }
        if (this.version != 0L) {
            output.writeInt64(9, this.version);
        }
        if (!java.util.Arrays.equals(this.salt, WireFormatNano.EMPTY_BYTES)) {
            output.writeBytes(10, this.salt);
        }
        if (!java.util.Arrays.equals(this.iv, WireFormatNano.EMPTY_BYTES)) {
            output.writeBytes(11, this.iv);
        }
        if (!java.util.Arrays.equals(this.tag, WireFormatNano.EMPTY_BYTES)) {
            output.writeBytes(12, this.tag);
        }
        if (!java.util.Arrays.equals(this.mac, WireFormatNano.EMPTY_BYTES)) {
            output.writeBytes(13, this.mac);
        }
        if (this.mode != 0) {
            // Written as an unsigned varint of the raw 32-bit value; a negative mode takes five
            // bytes and comes back unchanged through readRawVarint32 in mergeFrom.
            output.writeUInt32(14, this.mode);
        }
        if (this.expiry != 0L) {
            output.writeInt64(15, this.expiry);
        }
    }

    @Override
    protected final int computeSerializedSize() {
        // Must mirror writeTo test for test; any mismatch would make the reported size disagree
        // with the bytes actually written.
        int size = 0;

        if (!java.util.Arrays.equals(this.header, WireFormatNano.EMPTY_BYTES)) {
            size += CodedOutputByteBufferNano.computeBytesSize(1, this.header);
        }
        if (!java.util.Arrays.equals(this.body, WireFormatNano.EMPTY_BYTES)) {
            size += CodedOutputByteBufferNano.computeBytesSize(2, this.body);
        }
        if (this.chunks != null && this.chunks.length > 0) {
            int dataCount = 0;
            int dataSize = 0;
            for (int i = 0; i < this.chunks.length; i++) {
                byte[] element = this.chunks[i];
                if (element != null) {
                    dataCount++;
                    // Per element: a varint length prefix plus the bytes themselves, e.g. a
                    // 200-byte chunk costs 2 + 200 and a 5-byte chunk 1 + 5.
                    dataSize += CodedOutputByteBufferNano.computeRawVarint32Size(element.length);
                    dataSize += element.length;
                }
            }
            size += dataSize;
            // Tag 26 (field 3, length-delimited) fits in one byte, so each written element adds
            // exactly one tag byte; chunks of 200 and 5 bytes total 202 + 6 + 2 = 210.
            size += 1 * dataCount;
        }
        if (!java.util.Arrays.equals(this.trailer, WireFormatNano.EMPTY_BYTES)) {
            size += CodedOutputByteBufferNano.computeBytesSize(4, this.trailer);
        }
        if (this.startTime != 0L) {
            size += CodedOutputByteBufferNano.computeInt64Size(5, this.startTime);
        }
        if (this.endTime != 0L) {
            size += CodedOutputByteBufferNano.computeInt64Size(6, this.endTime);
        }
        if (this.active != false) {
            // A true bool is one tag byte plus one value byte, so passing the constant true gives
            // the same size as passing the field.
            size += CodedOutputByteBufferNano.computeBoolSize(7, true);
        }
        if (this.locked != false) {
            size += CodedOutputByteBufferNano.computeBoolSize(8, true);
        }
        if (this.version != 0L) {
            size += CodedOutputByteBufferNano.computeInt64Size(9, this.version);
        }
        if (!java.util.Arrays.equals(this.salt, WireFormatNano.EMPTY_BYTES)) {
            size += CodedOutputByteBufferNano.computeBytesSize(10, this.salt);
        }
        if (!java.util.Arrays.equals(this.iv, WireFormatNano.EMPTY_BYTES)) {
            size += CodedOutputByteBufferNano.computeBytesSize(11, this.iv);
        }
        if (!java.util.Arrays.equals(this.tag, WireFormatNano.EMPTY_BYTES)) {
            size += CodedOutputByteBufferNano.computeBytesSize(12, this.tag);
        }
        if (!java.util.Arrays.equals(this.mac, WireFormatNano.EMPTY_BYTES)) {
            size += CodedOutputByteBufferNano.computeBytesSize(13, this.mac);
        }
        if (this.mode != 0) {
            size += CodedOutputByteBufferNano.computeUInt32Size(14, this.mode);
        }
        if (this.expiry != 0L) {
            size += CodedOutputByteBufferNano.computeInt64Size(15, this.expiry);
        }
        return size;
    }

    @Override
    public final MessageNano mergeFrom(CodedInputByteBufferNano input)
    throws IOException {
        // Merges into the current contents rather than replacing them: singular fields change only
        // when their tag appears and chunks is appended to, so a reused instance needs clear
        // before reading a fresh message.
        while (true) {
            // Each tag packs field number and wire type as field * 8 + type, e.g. 10 is field 1
            // length-delimited and 40 is field 5 varint; 0 means the input is used up.
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                default: {
                    // Tags not listed are passed to input.skipField. Reading stops when it returns false.
                    if (!input.skipField(tag)) {
                        return this;
                    }
                    break;
                }
                case 10: {
                    this.header = input.readBytes();
                    break;
                }
                case 18: {
                    this.body = input.readBytes();
                    break;
                }
                case 26: {
                    // The library looks ahead and counts how many tag-26 entries follow back to
                    // back, including this one, then returns the position to the first value so
                    // the array is sized once.
                    int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 26);
                    int i = this.chunks == null ? 0 : this.chunks.length;
                    byte[][] newArray = new byte[i + arrayLength][];
                    if (i != 0) {
                        System.arraycopy(this.chunks, 0, newArray, 0, i);
                    }
                    // All but the last element are followed by their repeated tag, which readTag
                    // consumes; the last is read after the loop so the next, different tag is left
                    // for the outer loop. E.g. 2 existing chunks and 3 incoming give an array of
                    // 5: slots 0-1 copied, 2-3 read here, 4 read below.
                    for (; i < newArray.length - 1; ++i) {
                        newArray[i] = input.readBytes();
                        input.readTag();
                    }
                    newArray[i] = input.readBytes();
                    this.chunks = newArray;
                    break;
                }
                case 34: {
                    this.trailer = input.readBytes();
                    break;
                }
                case 40: {
                    this.startTime = input.readInt64();
                    break;
                }
                case 48: {
                    this.endTime = input.readInt64();
                    break;
                }
                case 56: {
                    this.active = input.readBool();
                    break;
                }
                case 64: {
                    this.locked = input.readBool();
                    break;
                }
                case 72: {
                    this.version = input.readInt64();
                    break;
                }
                case 82: {
                    this.salt = input.readBytes();
                    break;
                }
                case 90: {
                    this.iv = input.readBytes();
                    break;
                }
                case 98: {
                    this.tag = input.readBytes();
                    break;
                }
                case 106: {
                    this.mac = input.readBytes();
                    break;
                }
                case 112: {
                    // Read as a raw 32-bit varint, the counterpart of writeUInt32 in writeTo.
                    this.mode = input.readRawVarint32();
                    break;
                }
                case 120: {
                    this.expiry = input.readInt64();
                    break;
                }
            }
        }
    }
}
