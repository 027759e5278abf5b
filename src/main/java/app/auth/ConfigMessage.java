/*
 * Encodes a flat record of seven strings, five booleans, one int and one nested RecordMessage as
 * protocol buffer nano fields 1 to 14. All three methods walk the fields in the same numeric
 * order. computeSerializedSize and writeTo test the same conditions, and mergeFrom decodes exactly
 * the tags that writeTo can produce. Empty strings, false flags, a zero retry count and a null
 * settings message are left off the wire, so they decode back to the defaults set by clear().
 */
package app.auth;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;


/**
 * The SDK's configuration, sent once with command kind 0.
 */
public final class ConfigMessage extends MessageNano {
    public String sessionKey;
    public String owner;
    public String region;
    public String path;
    public String userAgent;
    public String host;
    public String comment;
    public boolean verbose;
    public boolean debug;
    public boolean secure;
    public boolean strict;
    public boolean shared;
    public int retries;
    public RecordMessage settings;

    /**
     * A string field costs one tag byte, a varint length and its UTF-8 bytes: a host of "abc" adds
     * 1 + 1 + 3 = 5 bytes. Each true flag adds 2 bytes, the tag plus a one-byte value.
     */
    @Override
    protected final int computeSerializedSize() {
        int size = 0;
        if (this.sessionKey != null && !this.sessionKey.isEmpty()) {
            size += CodedOutputByteBufferNano.computeStringSize(1, this.sessionKey);
        }
        if (this.owner != null && !this.owner.isEmpty()) {
            size += CodedOutputByteBufferNano.computeStringSize(2, this.owner);
        }
        if (this.region != null && !this.region.isEmpty()) {
            size += CodedOutputByteBufferNano.computeStringSize(3, this.region);
        }
        if (this.path != null && !this.path.isEmpty()) {
            size += CodedOutputByteBufferNano.computeStringSize(4, this.path);
        }
        if (this.userAgent != null && !this.userAgent.isEmpty()) {
            size += CodedOutputByteBufferNano.computeStringSize(5, this.userAgent);
        }
        if (this.host != null && !this.host.isEmpty()) {
            size += CodedOutputByteBufferNano.computeStringSize(6, this.host);
        }
        if (this.comment != null && !this.comment.isEmpty()) {
            size += CodedOutputByteBufferNano.computeStringSize(7, this.comment);
        }
        // Only true is counted and written, since false is the value an absent field decodes to.
        if (this.verbose) {
            size += CodedOutputByteBufferNano.computeBoolSize(8, true);
        }
        if (this.debug) {
            size += CodedOutputByteBufferNano.computeBoolSize(9, true);
        }
        if (this.secure) {
            size += CodedOutputByteBufferNano.computeBoolSize(10, true);
        }
        if (this.strict) {
            size += CodedOutputByteBufferNano.computeBoolSize(11, true);
        }
        if (this.shared) {
            size += CodedOutputByteBufferNano.computeBoolSize(12, true);
        }
        if (this.retries != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(13, this.retries);
        }
        if (this.settings != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(14, this.settings);
        }
        return size;
    }

    /**
     * String tags are (n << 3) | 2, so fields 1 to 7 arrive as 10, 18 and so on up to 58. Booleans
     * use wire type 0, so fields 8 to 12 arrive as 64 to 96. The nested message at field 14 is (14
     * << 3) | 2 = 114, which still fits in one tag byte.
     */
    @Override
    public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                case 10:
                    this.sessionKey = input.readString();
                    break;
                case 18:
                    this.owner = input.readString();
                    break;
                case 26:
                    this.region = input.readString();
                    break;
                case 34:
                    this.path = input.readString();
                    break;
                case 42:
                    this.userAgent = input.readString();
                    break;
                case 50:
                    this.host = input.readString();
                    break;
                case 58:
                    this.comment = input.readString();
                    break;
                case 64:
                    this.verbose = input.readBool();
                    break;
                case 72:
                    this.debug = input.readBool();
                    break;
                case 80:
                    this.secure = input.readBool();
                    break;
                case 88:
                    this.strict = input.readBool();
                    break;
                case 96:
                    this.shared = input.readBool();
                    break;
                case 104:
                    // readRawVarint32 keeps the low 32 bits, so a negative retries value written
                    // as a ten-byte varint comes back unchanged.
                    this.retries = input.readRawVarint32();
                    break;
                case 114:
                    // Repeated occurrences of field 14 merge into one RecordMessage instead of
                    // replacing it.
                    if (this.settings == null) {
                        this.settings = new RecordMessage();
                    }
                    input.readMessage(this.settings);
                    break;
                // Unknown tags are skipped, so fields this class does not know about do not abort
                // the parse.
                default:
                    if (!input.skipField(tag)) {
                        return this;
                    }
                    break;
            }
        }
    }

    /**
     * Emits fields in ascending number order, the same order computeSerializedSize counts them; a
     * new field must be added to both with the same test.
     */
    @Override
    public final void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (this.sessionKey != null && !this.sessionKey.isEmpty()) {
            output.writeString(1, this.sessionKey);
        }
        if (this.owner != null && !this.owner.isEmpty()) {
            output.writeString(2, this.owner);
        }
        if (this.region != null && !this.region.isEmpty()) {
            output.writeString(3, this.region);
        }
        if (this.path != null && !this.path.isEmpty()) {
            output.writeString(4, this.path);
        }
        if (this.userAgent != null && !this.userAgent.isEmpty()) {
            output.writeString(5, this.userAgent);
        }
        if (this.host != null && !this.host.isEmpty()) {
            output.writeString(6, this.host);
        }
        if (this.comment != null && !this.comment.isEmpty()) {
            output.writeString(7, this.comment);
        }
        if (this.verbose) {
            output.writeBool(8, true);
        }
        if (this.debug) {
            output.writeBool(9, true);
        }
        if (this.secure) {
            output.writeBool(10, true);
        }
        if (this.strict) {
            output.writeBool(11, true);
        }
        if (this.shared) {
            output.writeBool(12, true);
        }
        if (this.retries != 0) {
            output.writeInt32(13, this.retries);
        }
        if (this.settings != null) {
            output.writeMessage(14, this.settings);
        }
    }

    public ConfigMessage() {
        clear();
    }

    /**
     * Strings reset to "" rather than null, so readers need no null checks; settings stays null
     * until a field-14 message is parsed or assigned.
     */
    public final void clear() {
        this.sessionKey = "";
        this.owner = "";
        this.region = "";
        this.path = "";
        this.userAgent = "";
        this.host = "";
        this.comment = "";
        this.verbose = false;
        this.debug = false;
        this.secure = false;
        this.strict = false;
        this.shared = false;
        this.retries = 0;
        this.settings = null;
        // Invalidates the cached size after the reset.
        this.cachedSize = -1;
    }
}
