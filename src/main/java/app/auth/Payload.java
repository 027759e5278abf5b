/*
 * Holds one protocol buffer message of sixteen fields and converts it to and from the wire format
 * through the nano runtime's MessageNano methods. initDefaults sets every field to zero, null or a
 * shared empty array and marks the cached size unknown. computeSerializedSize and writeTo then
 * walk the fields in ascending number order, 1 to 16, with the same skip rules: zero scalars, null
 * messages and null array elements are left out. mergeFrom reads tags until the input ends,
 * appends repeated values to the arrays already present, merges nested messages into existing
 * instances and overwrites scalars. Two integer fields accept only a fixed list of values; any
 * other value is read and discarded.
 */
package app.auth;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class Payload extends MessageNano {
    /**
     * Zero-length array shared by every caller of getEmptyArray; volatile so the unsynchronized
     * first check sees the array once another thread has stored it.
     */
    private static volatile Payload[] emptyCache;
    /**
     * Field 4, tag 34; each non-null string is written as its own tagged entry, and null entries
     * are skipped when sizing and writing.
     */
    public String[] names;
    /**
     * Field 6; writeTo emits one tagged varint per element (unpacked), but mergeFrom accepts both
     * the unpacked form (tag 48) and the packed form (tag 50).
     */
    public int[] codes;
    /**
     * Field 10; null means absent, and mergeFrom creates the instance only on the first occurrence
     * of the field.
     */
    public Settings2 header;
    public Batch[] tags;
    public Record[] rows;
    /**
     * Field 3, tag 26; each non-null byte array becomes one length-prefixed entry.
     */
    public byte[][] blobs;
    public AccountRecord[] entries;
    /**
     * Field 5; written unpacked as one tag byte and one value byte per element, while mergeFrom
     * also takes the packed form under tag 42.
     */
    public boolean[] enabled;
    public Record2[] columns;
    public DataEnvelope[] groups;
    /**
     * Field 13; absent when null, created lazily by mergeFrom.
     */
    public ConfigMessage footer;
    public Envelope[] options;
    /**
     * Field 1, written as int32 only when non-zero; mergeFrom stores a value only when it appears
     * in its fixed accepted list.
     */
    public int kind;
    /**
     * Field 14, int32 like kind, with its own fixed list of accepted values in mergeFrom and no
     * write when zero.
     */
    public int mode;
    /**
     * Field 2, written as an unsigned varint when non-zero; parsing stores any value without
     * filtering.
     */
    public int flags;
    /**
     * Field 16, whose tag 130 needs two bytes on the wire; null means absent.
     */
    public ResponseMessage extra;

    /**
     * Returns the same zero-length array to every caller. It is created on first use with
     * double-checked locking on the nano runtime's shared lazy-init lock. PayloadList uses it as
     * its default, so empty lists do not allocate.
     */
    public static Payload[] getEmptyArray() {
        if (emptyCache == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (emptyCache == null) {
                    emptyCache = new Payload[0];
                }
            }
        }
        return emptyCache;
    }

    /**
     * Puts the instance in the default state, so no array field is null after construction unless
     * a caller later assigns null.
     */
    public Payload() {
        this.initDefaults();
    }

    /**
     * Can also be called to reset a reused instance. Repeated fields receive shared empty arrays,
     * and mergeFrom never writes into them because it always copies into a new array before adding
     * elements. Setting cachedSize to -1 tells the runtime that the serialized size must be
     * recomputed on the next request.
     */
    public final void initDefaults() {
        this.kind = 0;
        this.flags = 0;
        this.blobs = WireFormatNano.EMPTY_BYTES_ARRAY;
        this.names = WireFormatNano.EMPTY_STRING_ARRAY;
        this.enabled = WireFormatNano.EMPTY_BOOLEAN_ARRAY;
        this.codes = WireFormatNano.EMPTY_INT_ARRAY;
        this.entries = AccountRecord.emptyArray();
        this.rows = Record.emptyArray();
        this.columns = Record2.emptyArray();
        this.header = null;
        this.tags = Batch.emptyArray();
        this.groups = DataEnvelope.emptyArray();
        this.footer = null;
        this.mode = 0;
        this.options = Envelope.emptyArray();
        this.extra = null;
        this.cachedSize = -1;
    }

    /**
     * Sums the encoded length, tag bytes included, of each field that writeTo will emit. The
     * runtime caches the result in cachedSize, and writeMessage in an enclosing message uses it as
     * the length prefix, so this method and writeTo must agree byte for byte.
     */
    @Override
    protected final int computeSerializedSize() {
        int size = 0;
        // drp and dpc are scratch counters shared by the blobs and names blocks; their roles
        // differ between the two blocks, one counting non-null entries (one tag byte each) and the
        // other summing payload bytes.
        int drp;
        int dpc;
        int i;
        // Tag byte 8 plus the value; kind 5 costs 2 bytes, while a negative kind is sign-extended
        // to the full ten-byte varint.
        if (this.kind != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(1, this.kind);
        }
        if (this.flags != 0) {
            size += CodedOutputByteBufferNano.computeUInt32Size(2, this.flags);
        }
        if (this.blobs != null && this.blobs.length > 0) {
            drp = 0;
            dpc = 0;
            i = 0;
            while (i < this.blobs.length) {
                byte[] blob = this.blobs[i];
                // Each non-null blob costs one tag byte, its varint length prefix and its bytes; a
                // single 3-byte blob adds 1 + 1 + 3 = 5 bytes.
                if (blob != null) {
                    drp++;
                    dpc += CodedOutputByteBufferNano.computeRawVarint32Size(blob.length) + blob.length;
                }
                i++;
            }
            size = (size + dpc) + drp;
        }
        if (this.names != null && this.names.length > 0) {
            drp = 0;
            dpc = 0;
            i = 0;
            while (i < this.names.length) {
                String name = this.names[i];
                // computeStringSizeNoTag counts the UTF-8 byte length and its prefix; the
                // per-string tag byte comes from the entry count added afterwards.
                if (name != null) {
                    dpc++;
                    drp += CodedOutputByteBufferNano.computeStringSizeNoTag(name);
                }
                i++;
            }
            size = (size + drp) + dpc;
        }
        if (this.enabled != null && this.enabled.length > 0) {
            // One tag byte plus one value byte per boolean, so three entries add 6 bytes.
            size = (size + this.enabled.length) + this.enabled.length;
        }
        if (this.codes != null && this.codes.length > 0) {
            drp = 0;
            i = 0;
            while (i < this.codes.length) {
                // Sized as raw varints to match writeUInt32, plus one tag byte per element; codes
                // {1, 300} give 1 + 2 value bytes and 2 tag bytes, 5 in total, and any negative
                // code takes 5 value bytes.
                drp += CodedOutputByteBufferNano.computeRawVarint32Size(this.codes[i]);
                i++;
            }
            size = (size + drp) + this.codes.length;
        }
        if (this.entries != null && this.entries.length > 0) {
            i = 0;
            while (i < this.entries.length) {
                AccountRecord element = this.entries[i];
                if (element != null) {
                    // computeMessageSize adds the tag, the length prefix and the nested message's
                    // own size, which also fills that message's cachedSize for the write that
                    // follows.
                    size += CodedOutputByteBufferNano.computeMessageSize(7, element);
                }
                i++;
            }
        }
        if (this.rows != null && this.rows.length > 0) {
            i = 0;
            while (i < this.rows.length) {
                Record rec = this.rows[i];
                if (rec != null) {
                    size += CodedOutputByteBufferNano.computeMessageSize(8, rec);
                }
                i++;
            }
        }
        if (this.columns != null && this.columns.length > 0) {
            i = 0;
            while (i < this.columns.length) {
                Record2 rec = this.columns[i];
                if (rec != null) {
                    size += CodedOutputByteBufferNano.computeMessageSize(9, rec);
                }
                i++;
            }
        }
        // A present header is counted even when it has no fields of its own, because it is still
        // written as a tag and a zero length.
        if (this.header != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(10, this.header);
        }
        if (this.tags != null && this.tags.length > 0) {
            i = 0;
            while (i < this.tags.length) {
                Batch element = this.tags[i];
                if (element != null) {
                    size += CodedOutputByteBufferNano.computeMessageSize(11, element);
                }
                i++;
            }
        }
        if (this.groups != null && this.groups.length > 0) {
            i = 0;
            while (i < this.groups.length) {
                DataEnvelope rec = this.groups[i];
                if (rec != null) {
                    size += CodedOutputByteBufferNano.computeMessageSize(12, rec);
                }
                i++;
            }
        }
        if (this.footer != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(13, this.footer);
        }
        // Zero is the default and is not written, so it is not counted.
        if (this.mode != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(14, this.mode);
        }
        if (this.options != null && this.options.length > 0) {
            i = 0;
            while (i < this.options.length) {
                Envelope element = this.options[i];
                if (element != null) {
                    size += CodedOutputByteBufferNano.computeMessageSize(15, element);
                }
                i++;
            }
        }
        // computeMessageSize derives the two-byte tag size from field number 16 itself.
        if (this.extra != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(16, this.extra);
        }
        return size;
    }

    /**
     * Reads tags until readTag returns 0 at the end of the input, or until skipField meets an
     * end-group tag. It dispatches on the full tag value, not only the field number. Repeated
     * fields accumulate across calls and across repeated occurrences in the stream, singular
     * messages are merged in place, and unknown fields are skipped rather than kept.
     */
    @Override
    public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int varint;
            int arrayLength;
            // Each case label is (field number << 3) | wire type, so 8 is field 1 as a varint, 26
            // is field 3 length-delimited and 42 is field 5 packed.
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                case 8: {
                    // values outside the known set are dropped
                    int value = input.readRawVarint32();
                    // The varint is always consumed, which keeps the stream aligned; an unlisted
                    // value leaves kind at whatever it held before rather than resetting it to
                    // zero.
                    switch (value) {
                        case 0:
                        case 1:
                        case 5:
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                        case 15:
                        case 16:
                        case 17:
                        case 18:
                        case 19:
                        case 20:
                        case 21:
                        case 22:
                        case 23:
                        case 24:
                        case 25:
                        case 26:
                        case 27:
                        case 28:
                        case 29:
                        case 30:
                        case 50:
                        case 60:
                        case 80:
                        case 81:
                        case 82:
                        case 83:
                        case 84:
                        case 85:
                        case 86:
                        case 87:
                        case 88:
                        case 89:
                        case 90:
                        case 91:
                        case 92:
                        case 93:
                        case 94:
                        case 95:
                        case 100:
                        case 110:
                        case 111:
                        case 200:
                        case 201:
                        case 300:
                        case 400:
                        case 401:
                        case 402:
                        case 403:
                        case 404:
                        case 405:
                        case 406:
                        case 407:
                        case 408:
                        case 409:
                        case 410:
                        case 411:
                        case 412:
                        case 413:
                        case 414:
                        case 415:
                        case 416:
                        case 500:
                        case 501:
                        case 502:
                        case 503:
                        case 504:
                        case 600:
                        case 601:
                        case 602:
                        case 603:
                        case 604:
                        case 666:
                        case 700:
                        case 701:
                        case 710:
                        case 711:
                        case 712:
                        case 800:
                        case 801:
                        case 802:
                        case 803:
                        case 804:
                        case 805:
                        case 806:
                        case 900:
                        case 901:
                        case 990:
                            this.kind = value;
                            break;
                    }
                    break;
                }
                case 16:
                    // Stored as read with no range check; unsigned values above 2^31 - 1 arrive as
                    // negative ints.
                    this.flags = input.readRawVarint32();
                    break;
                case 26: {
                    // getRepeatedFieldArrayLength counts how many consecutive entries with tag 26
                    // follow, including the one whose tag was just read, and then rewinds, so a
                    // run of blobs costs a single array allocation.
                    varint = WireFormatNano.getRepeatedFieldArrayLength(input, 26);
                    arrayLength = this.blobs == null ? 0 : this.blobs.length;
                    // Earlier entries are copied into a fresh array, so the previous array,
                    // possibly the shared empty one, is never modified.
                    byte[][] newArray = new byte[(varint + arrayLength)][];
                    if (arrayLength != 0) {
                        System.arraycopy(this.blobs, 0, newArray, 0, arrayLength);
                    }
                    // The tag between elements is consumed with readTag because the count
                    // guarantees it is 26 again. The last element is read after the loop without
                    // consuming the following tag, which the outer loop reads next. With 2
                    // existing blobs and 3 incoming, the new array holds 5, the loop fills indexes
                    // 2 and 3, and index 4 is filled after it.
                    while (arrayLength < newArray.length - 1) {
                        newArray[arrayLength] = input.readBytes();
                        input.readTag();
                        arrayLength++;
                    }
                    newArray[arrayLength] = input.readBytes();
                    this.blobs = newArray;
                    break;
                }
                case 34: {
                    varint = WireFormatNano.getRepeatedFieldArrayLength(input, 34);
                    // Same count, copy and append pattern as blobs, for tag 34 strings.
                    arrayLength = this.names == null ? 0 : this.names.length;
                    String[] newArray = new String[(varint + arrayLength)];
                    if (arrayLength != 0) {
                        System.arraycopy(this.names, 0, newArray, 0, arrayLength);
                    }
                    while (arrayLength < newArray.length - 1) {
                        newArray[arrayLength] = input.readString();
                        input.readTag();
                        arrayLength++;
                    }
                    newArray[arrayLength] = input.readString();
                    this.names = newArray;
                    break;
                }
                case 40: {
                    varint = WireFormatNano.getRepeatedFieldArrayLength(input, 40);
                    arrayLength = this.enabled == null ? 0 : this.enabled.length;
                    // Unpacked booleans, tag 40, appended with the same pattern.
                    boolean[] zArray = new boolean[(varint + arrayLength)];
                    if (arrayLength != 0) {
                        System.arraycopy(this.enabled, 0, zArray, 0, arrayLength);
                    }
                    while (arrayLength < zArray.length - 1) {
                        zArray[arrayLength] = input.readBool();
                        input.readTag();
                        arrayLength++;
                    }
                    zArray[arrayLength] = input.readBool();
                    this.enabled = zArray;
                    break;
                }
                case 42: {
                    // packed booleans: count them first, then rewind and read
                    int limit = input.pushLimit(input.readRawVarint32());
                    // The limit pushed just above confines reads to the packed bytes, and the
                    // outer limit it returned is restored by popLimit at the end. This saved
                    // position is where the second pass restarts.
                    int position = input.getPosition();
                    int count = 0;
                    // Counting requires decoding, because each boolean is a varint that may take
                    // more than one byte; a zero-length packed field gives count 0 and only copies
                    // the existing values.
                    while (input.getBytesUntilLimit() > 0) {
                        input.readBool();
                        count++;
                    }
                    // Rewinding to the start of the packed bytes lets the second pass fill an
                    // array that is already the right size.
                    input.rewindToPosition(position);
                    arrayLength = this.enabled == null ? 0 : this.enabled.length;
                    boolean[] zArray = new boolean[(count + arrayLength)];
                    if (arrayLength != 0) {
                        System.arraycopy(this.enabled, 0, zArray, 0, arrayLength);
                    }
                    // Packed values have no tags between them, so this loop reads exactly count
                    // values and ends at the pushed limit.
                    while (arrayLength < zArray.length) {
                        zArray[arrayLength] = input.readBool();
                        arrayLength++;
                    }
                    this.enabled = zArray;
                    input.popLimit(limit);
                    break;
                }
                case 48: {
                    // Unpacked codes, tag 48, use the same pattern as blobs.
                    varint = WireFormatNano.getRepeatedFieldArrayLength(input, 48);
                    arrayLength = this.codes == null ? 0 : this.codes.length;
                    int[] iArray = new int[(varint + arrayLength)];
                    if (arrayLength != 0) {
                        System.arraycopy(this.codes, 0, iArray, 0, arrayLength);
                    }
                    while (arrayLength < iArray.length - 1) {
                        iArray[arrayLength] = input.readRawVarint32();
                        input.readTag();
                        arrayLength++;
                    }
                    iArray[arrayLength] = input.readRawVarint32();
                    this.codes = iArray;
                    break;
                }
                case 50: {
                    // packed ints: count them first, then rewind and read
                    int limit = input.pushLimit(input.readRawVarint32());
                    int position = input.getPosition();
                    int count = 0;
                    // Codes are varints of one to five bytes each, so the payload is walked once
                    // to count them; a 3-byte payload holding 1 and 300 counts 2.
                    while (input.getBytesUntilLimit() > 0) {
                        input.readRawVarint32();
                        count++;
                    }
                    input.rewindToPosition(position);
                    arrayLength = this.codes == null ? 0 : this.codes.length;
                    int[] iArray = new int[(count + arrayLength)];
                    if (arrayLength != 0) {
                        System.arraycopy(this.codes, 0, iArray, 0, arrayLength);
                    }
                    while (arrayLength < iArray.length) {
                        iArray[arrayLength] = input.readRawVarint32();
                        arrayLength++;
                    }
                    this.codes = iArray;
                    // Restores the enclosing limit so that reading continues past the packed
                    // field.
                    input.popLimit(limit);
                    break;
                }
                case 58: {
                    varint = WireFormatNano.getRepeatedFieldArrayLength(input, 58);
                    arrayLength = this.entries == null ? 0 : this.entries.length;
                    AccountRecord[] obj = new AccountRecord[(varint + arrayLength)];
                    if (arrayLength != 0) {
                        System.arraycopy(this.entries, 0, obj, 0, arrayLength);
                    }
                    while (arrayLength < obj.length - 1) {
                        // Each element is a fresh instance; readMessage reads its length prefix
                        // and merges the nested bytes within that limit.
                        obj[arrayLength] = new AccountRecord();
                        input.readMessage(obj[arrayLength]);
                        input.readTag();
                        arrayLength++;
                    }
                    obj[arrayLength] = new AccountRecord();
                    input.readMessage(obj[arrayLength]);
                    this.entries = obj;
                    break;
                }
                case 66: {
                    varint = WireFormatNano.getRepeatedFieldArrayLength(input, 66);
                    arrayLength = this.rows == null ? 0 : this.rows.length;
                    Record[] obj = new Record[(varint + arrayLength)];
                    if (arrayLength != 0) {
                        System.arraycopy(this.rows, 0, obj, 0, arrayLength);
                    }
                    while (arrayLength < obj.length - 1) {
                        obj[arrayLength] = new Record();
                        input.readMessage(obj[arrayLength]);
                        input.readTag();
                        arrayLength++;
                    }
                    obj[arrayLength] = new Record();
                    input.readMessage(obj[arrayLength]);
                    this.rows = obj;
                    break;
                }
                case 74: {
                    varint = WireFormatNano.getRepeatedFieldArrayLength(input, 74);
                    arrayLength = this.columns == null ? 0 : this.columns.length;
                    Record2[] obj = new Record2[(varint + arrayLength)];
                    if (arrayLength != 0) {
                        System.arraycopy(this.columns, 0, obj, 0, arrayLength);
                    }
                    while (arrayLength < obj.length - 1) {
                        obj[arrayLength] = new Record2();
                        input.readMessage(obj[arrayLength]);
                        input.readTag();
                        arrayLength++;
                    }
                    obj[arrayLength] = new Record2();
                    input.readMessage(obj[arrayLength]);
                    this.columns = obj;
                    break;
                }
                case 82:
                    // A later occurrence of field 10 merges into the existing header instead of
                    // replacing it, following protobuf's rule for singular message fields.
                    if (this.header == null) {
                        this.header = new Settings2();
                    }
                    input.readMessage(this.header);
                    break;
                case 90: {
                    varint = WireFormatNano.getRepeatedFieldArrayLength(input, 90);
                    arrayLength = this.tags == null ? 0 : this.tags.length;
                    Batch[] obj = new Batch[(varint + arrayLength)];
                    if (arrayLength != 0) {
                        System.arraycopy(this.tags, 0, obj, 0, arrayLength);
                    }
                    while (arrayLength < obj.length - 1) {
                        obj[arrayLength] = new Batch();
                        input.readMessage(obj[arrayLength]);
                        input.readTag();
                        arrayLength++;
                    }
                    obj[arrayLength] = new Batch();
                    input.readMessage(obj[arrayLength]);
                    this.tags = obj;
                    break;
                }
                case 98: {
                    varint = WireFormatNano.getRepeatedFieldArrayLength(input, 98);
                    arrayLength = this.groups == null ? 0 : this.groups.length;
                    DataEnvelope[] obj = new DataEnvelope[(varint + arrayLength)];
                    if (arrayLength != 0) {
                        System.arraycopy(this.groups, 0, obj, 0, arrayLength);
                    }
                    while (arrayLength < obj.length - 1) {
                        obj[arrayLength] = new DataEnvelope();
                        input.readMessage(obj[arrayLength]);
                        input.readTag();
                        arrayLength++;
                    }
                    obj[arrayLength] = new DataEnvelope();
                    input.readMessage(obj[arrayLength]);
                    this.groups = obj;
                    break;
                }
                case 106:
                    if (this.footer == null) {
                        this.footer = new ConfigMessage();
                    }
                    input.readMessage(this.footer);
                    break;
                case 112: {
                    // values outside the known set are dropped
                    int value = input.readRawVarint32();
                    // As with kind, an unlisted value is read and ignored, leaving mode unchanged.
                    switch (value) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 32:
                        case 33:
                        case 34:
                        case 35:
                        case 40:
                        case 41:
                        case 48:
                        case 49:
                        case 50:
                        case 51:
                        case 52:
                        case 53:
                        case 54:
                        case 55:
                        case 64:
                        case 67:
                        case 68:
                        case 69:
                        case 70:
                        case 80:
                        case 81:
                        case 96:
                        case 97:
                        case 98:
                        case 99:
                        case 100:
                        case 101:
                        case 102:
                        case 103:
                        case 104:
                        case 105:
                        case 112:
                        case 128:
                        case 129:
                        case 256:
                        case 257:
                        case 272:
                        case 273:
                        case 274:
                        case 275:
                            this.mode = value;
                            break;
                    }
                    break;
                }
                case 122: {
                    varint = WireFormatNano.getRepeatedFieldArrayLength(input, 122);
                    arrayLength = this.options == null ? 0 : this.options.length;
                    Envelope[] obj = new Envelope[(varint + arrayLength)];
                    if (arrayLength != 0) {
                        System.arraycopy(this.options, 0, obj, 0, arrayLength);
                    }
                    while (arrayLength < obj.length - 1) {
                        obj[arrayLength] = new Envelope();
                        input.readMessage(obj[arrayLength]);
                        input.readTag();
                        arrayLength++;
                    }
                    obj[arrayLength] = new Envelope();
                    input.readMessage(obj[arrayLength]);
                    this.options = obj;
                    break;
                }
                // readTag returns the two-byte tag of field 16 as the single int 130.
                case 130:
                    if (this.extra == null) {
                        this.extra = new ResponseMessage();
                    }
                    input.readMessage(this.extra);
                    break;
                // skipField consumes an unrecognised field according to its wire type and returns
                // false only for an end-group tag, which ends parsing of this message.
                default:
                    if (!input.skipField(tag)) {
                        return this;
                    }
                    break;
            }
        }
    }

    /**
     * Writes the fields in ascending number order with the same skip rules as
     * computeSerializedSize. Nested messages are written with length prefixes taken from their
     * cached sizes, so the two methods must agree byte for byte.
     */
    @Override
    public final void writeTo(CodedOutputByteBufferNano output) throws IOException {
        int i;
        // kind and mode are written as int32 and flags as uint32; a negative int32 is
        // sign-extended to ten bytes.
        if (this.kind != 0) {
            output.writeInt32(1, this.kind);
        }
        if (this.flags != 0) {
            output.writeUInt32(2, this.flags);
        }
        if (this.blobs != null && this.blobs.length > 0) {
            i = 0;
            while (i < this.blobs.length) {
                byte[] blob = this.blobs[i];
                if (blob != null) {
                    // Tag 26 followed by a length prefix and the raw bytes.
                    output.writeBytes(3, blob);
                }
                i++;
            }
        }
        if (this.names != null && this.names.length > 0) {
            i = 0;
            while (i < this.names.length) {
                String name = this.names[i];
                if (name != null) {
                    output.writeString(4, name);
                }
                i++;
            }
        }
        if (this.enabled != null && this.enabled.length > 0) {
            i = 0;
            while (i < this.enabled.length) {
                // Booleans are always written unpacked, so a list parsed from packed form is
                // written back as separate tagged entries.
                output.writeBool(5, this.enabled[i]);
                i++;
            }
        }
        if (this.codes != null && this.codes.length > 0) {
            i = 0;
            while (i < this.codes.length) {
                // writeUInt32 writes the int as a raw varint, so a negative code takes five bytes,
                // the size counted for it above.
                output.writeUInt32(6, this.codes[i]);
                i++;
            }
        }
        if (this.entries != null && this.entries.length > 0) {
            i = 0;
            while (i < this.entries.length) {
                AccountRecord element = this.entries[i];
                if (element != null) {
                    // Null elements are skipped here just as they are when sizing, so the counted
                    // and written lengths stay equal.
                    output.writeMessage(7, element);
                }
                i++;
            }
        }
        if (this.rows != null && this.rows.length > 0) {
            i = 0;
            while (i < this.rows.length) {
                Record rec = this.rows[i];
                if (rec != null) {
                    output.writeMessage(8, rec);
                }
                i++;
            }
        }
        if (this.columns != null && this.columns.length > 0) {
            i = 0;
            while (i < this.columns.length) {
                Record2 rec = this.columns[i];
                if (rec != null) {
                    output.writeMessage(9, rec);
                }
                i++;
            }
        }
        if (this.header != null) {
            output.writeMessage(10, this.header);
        }
        if (this.tags != null && this.tags.length > 0) {
            i = 0;
            while (i < this.tags.length) {
                Batch element = this.tags[i];
                if (element != null) {
                    output.writeMessage(11, element);
                }
                i++;
            }
        }
        if (this.groups != null && this.groups.length > 0) {
            i = 0;
            while (i < this.groups.length) {
                DataEnvelope rec = this.groups[i];
                if (rec != null) {
                    output.writeMessage(12, rec);
                }
                i++;
            }
        }
        if (this.footer != null) {
            output.writeMessage(13, this.footer);
        }
        if (this.mode != 0) {
            output.writeInt32(14, this.mode);
        }
        if (this.options != null && this.options.length > 0) {
            i = 0;
            while (i < this.options.length) {
                Envelope element = this.options[i];
                if (element != null) {
                    output.writeMessage(15, element);
                }
                i++;
            }
        }
        if (this.extra != null) {
            // Written last, matching the final step of computeSerializedSize.
            output.writeMessage(16, this.extra);
        }
    }
}
