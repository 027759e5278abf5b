/*
 * Holds a record made of numeric codes, boolean flags, byte strings and sub-messages, and converts
 * it to and from the protocol buffer wire format through the nano runtime. mergeFrom loops over
 * tags, routes each known one to its field and skips the rest. computeSerializedSize and writeTo
 * visit the fields in ascending field-number order under identical presence tests, so the size an
 * enclosing message uses matches the bytes written. Sub-messages are created on first read and
 * merged into afterwards, while scalars and byte strings take the last occurrence. The status,
 * level and mode fields drop out-of-range wire values and keep their previous value.
 */
package app.auth;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;
import java.util.Arrays;

public final class Record extends MessageNano {
    private static volatile Record[] cache;
    public NestedListMessage extra;
    public int status;
    public byte[] digest;
    public boolean flagged;
    public byte[] payload;
    public boolean cached;
    public byte[] token;
    public int level;
    public boolean active;
    public int kind;
    public Record2 owner;
    public boolean hidden;
    public boolean archived;
    public long size;
    public boolean ready;
    public boolean locked;
    public TogglePayload geo;
    public AccountRecord header;
    public int mode;
    public Timestamp stamp;
    public Payload2 meta;

    @Override
    protected final int computeSerializedSize() {
        // This local counts bytes; it is separate from the int64 field this.size (field 18), which
        // the method reaches through this.
        int size = 0;
        if (this.kind != 0) {
            // kind goes as an unsigned varint, so a negative kind takes five bytes rather than the
            // ten an int32 would.
            size = 0 + CodedOutputByteBufferNano.computeUInt32Size(1, this.kind);
        }
        if (this.status != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(2, this.status);
        }
        if (this.header != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(3, this.header);
        }
        // Booleans are sized only when true; a false flag costs nothing and reads back as the
        // cleared false.
        if (this.active) {
            size += CodedOutputByteBufferNano.computeBoolSize(6, true);
        }
        if (this.cached) {
            size += CodedOutputByteBufferNano.computeBoolSize(7, true);
        }
        if (this.hidden) {
            size += CodedOutputByteBufferNano.computeBoolSize(10, true);
        }
        if (this.level != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(11, this.level);
        }
        if (this.meta != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(12, this.meta);
        }
        if (this.owner != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(13, this.owner);
        }
        if (this.locked) {
            size += CodedOutputByteBufferNano.computeBoolSize(14, true);
        }
        if (!Arrays.equals(this.token, WireFormatNano.EMPTY_BYTES)) {
            size += CodedOutputByteBufferNano.computeBytesSize(15, this.token);
        }
        if (!Arrays.equals(this.digest, WireFormatNano.EMPTY_BYTES)) {
            size += CodedOutputByteBufferNano.computeBytesSize(16, this.digest);
        }
        if (this.flagged) {
            size += CodedOutputByteBufferNano.computeBoolSize(17, true);
        }
        // this.size is the int64 field, and a negative value takes ten bytes.
        if (this.size != 0) {
            size += CodedOutputByteBufferNano.computeInt64Size(18, this.size);
        }
        if (!Arrays.equals(this.payload, WireFormatNano.EMPTY_BYTES)) {
            size += CodedOutputByteBufferNano.computeBytesSize(19, this.payload);
        }
        if (this.geo != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(20, this.geo);
        }
        if (this.stamp != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(21, this.stamp);
        }
        if (this.extra != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(22, this.extra);
        }
        if (this.archived) {
            size += CodedOutputByteBufferNano.computeBoolSize(23, true);
        }
        if (this.ready) {
            size += CodedOutputByteBufferNano.computeBoolSize(24, true);
        }
        return this.mode != 0 ? size + CodedOutputByteBufferNano.computeInt32Size(25, this.mode) : size;
    }

    @Override
    public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                case 8:
                    // kind keeps any varint with no range check, unlike status, level and mode.
                    this.kind = input.readRawVarint32();
                    break;
                case 16:
                    // status accepts only 0, 1, 2, 4 and 5; a wire value of 3 or 6 falls through
                    // the switch and leaves status as it was.
                    int status = input.readRawVarint32();
                    // unknown values are skipped
                    switch (status) {
                        case 0:
                        case 1:
                        case 2:
                        case 4:
                        case 5:
                            this.status = status;
                            break;
                    }
                    break;
                case 26:
                    // Each sub-message is created on first sight and later occurrences merge into
                    // it, so two field-3 entries combine rather than the second replacing the
                    // first.
                    if (this.header == null) {
                        this.header = new AccountRecord();
                    }
                    input.readMessage(this.header);
                    break;
                case 48:
                    this.active = input.readBool();
                    break;
                case 56:
                    this.cached = input.readBool();
                    break;
                case 80:
                    this.hidden = input.readBool();
                    break;
                case 88:
                    // level accepts 0 to 6; any other value, such as 7, is dropped.
                    int level = input.readRawVarint32();
                    switch (level) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                            this.level = level;
                            break;
                    }
                    break;
                case 98:
                    if (this.meta == null) {
                        this.meta = new Payload2();
                    }
                    input.readMessage(this.meta);
                    break;
                case 106:
                    if (this.owner == null) {
                        this.owner = new Record2();
                    }
                    input.readMessage(this.owner);
                    break;
                case 112:
                    this.locked = input.readBool();
                    break;
                case 122:
                    // Byte fields are replaced by the last occurrence, unlike the sub-messages.
                    this.token = input.readBytes();
                    break;
                // Field numbers from 16 up give tags of 128 or more, which take two bytes on the
                // wire but arrive here as plain ints: 130 is 16 << 3 | 2.
                case 130:
                    this.digest = input.readBytes();
                    break;
                case 136:
                    this.flagged = input.readBool();
                    break;
                case 144:
                    this.size = input.readInt64();
                    break;
                case 154:
                    this.payload = input.readBytes();
                    break;
                case 162:
                    if (this.geo == null) {
                        this.geo = new TogglePayload();
                    }
                    input.readMessage(this.geo);
                    break;
                case 170:
                    if (this.stamp == null) {
                        this.stamp = new Timestamp();
                    }
                    input.readMessage(this.stamp);
                    break;
                case 178:
                    if (this.extra == null) {
                        this.extra = new NestedListMessage();
                    }
                    input.readMessage(this.extra);
                    break;
                case 184:
                    this.archived = input.readBool();
                    break;
                case 192:
                    this.ready = input.readBool();
                    break;
                case 200:
                    // mode accepts 0 to 11; a wire value of 12 leaves mode unchanged.
                    int mode = input.readRawVarint32();
                    switch (mode) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                            this.mode = mode;
                            break;
                    }
                    break;
                default:
                    // Unknown field numbers are skipped; a false return, for an end-group tag,
                    // ends the read.
                    if (!input.skipField(tag)) {
                        return this;
                    }
                    break;
            }
        }
    }

    @Override
    public final void writeTo(CodedOutputByteBufferNano output) throws IOException {
        // Write order follows ascending field numbers and must match the tests in
        // computeSerializedSize, since an enclosing writeMessage uses the computed size as the
        // length prefix.
        if (this.kind != 0) {
            output.writeUInt32(1, this.kind);
        }
        if (this.status != 0) {
            output.writeInt32(2, this.status);
        }
        if (this.header != null) {
            output.writeMessage(3, this.header);
        }
        if (this.active) {
            output.writeBool(6, this.active);
        }
        if (this.cached) {
            output.writeBool(7, this.cached);
        }
        if (this.hidden) {
            output.writeBool(10, this.hidden);
        }
        if (this.level != 0) {
            output.writeInt32(11, this.level);
        }
        if (this.meta != null) {
            output.writeMessage(12, this.meta);
        }
        if (this.owner != null) {
            output.writeMessage(13, this.owner);
        }
        if (this.locked) {
            output.writeBool(14, this.locked);
        }
        if (!Arrays.equals(this.token, WireFormatNano.EMPTY_BYTES)) {
            output.writeBytes(15, this.token);
        }
        if (!Arrays.equals(this.digest, WireFormatNano.EMPTY_BYTES)) {
            output.writeBytes(16, this.digest);
        }
        if (this.flagged) {
            output.writeBool(17, this.flagged);
        }
        if (this.size != 0) {
            output.writeInt64(18, this.size);
        }
        if (!Arrays.equals(this.payload, WireFormatNano.EMPTY_BYTES)) {
            output.writeBytes(19, this.payload);
        }
        if (this.geo != null) {
            output.writeMessage(20, this.geo);
        }
        if (this.stamp != null) {
            output.writeMessage(21, this.stamp);
        }
        if (this.extra != null) {
            output.writeMessage(22, this.extra);
        }
        if (this.archived) {
            output.writeBool(23, this.archived);
        }
        if (this.ready) {
            output.writeBool(24, this.ready);
        }
        if (this.mode != 0) {
            output.writeInt32(25, this.mode);
        }
    }

    public Record() {
        clear();
    }

    /**
     * Same lazily built shared empty array as the other message types, guarded by the library's
     * lock.
     */
    public static Record[] emptyArray() {
        if (cache == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (cache == null) {
                    cache = new Record[0];
                }
            }
        }
        return cache;
    }

    /**
     * Each field returns to its wire default: zero, false, null for sub-messages and the shared
     * empty byte array for byte fields, so a cleared record writes no bytes.
     */
    public final void clear() {
        this.kind = 0;
        this.status = 0;
        this.header = null;
        this.active = false;
        this.cached = false;
        this.hidden = false;
        this.level = 0;
        this.meta = null;
        this.owner = null;
        this.locked = false;
        this.token = WireFormatNano.EMPTY_BYTES;
        this.digest = WireFormatNano.EMPTY_BYTES;
        this.flagged = false;
        this.size = 0;
        this.payload = WireFormatNano.EMPTY_BYTES;
        this.geo = null;
        this.stamp = null;
        this.extra = null;
        this.archived = false;
        this.ready = false;
        this.mode = 0;
        this.cachedSize = -1;
    }
}
