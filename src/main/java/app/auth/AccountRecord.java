/*
 * Encodes and decodes one record of six fields, numbered 1 to 6, in the protocol buffer nano wire
 * format. computeSerializedSize and writeTo apply the same skip tests in the same order, so the
 * size the base class caches matches the bytes written, and mergeFrom reads the same tags back. A
 * zero number, a null or empty string and a null nested record are left off the wire. After a
 * round trip, a null string therefore comes back as the "" set by clear(). The zero-length array
 * from emptyArray() is shared by repeated fields of other messages.
 */
package app.auth;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;


/**
 * An account: its index, server, names and login times.
 */
public final class AccountRecord extends MessageNano {
    /**
     * Created lazily; volatile so the unlocked read in emptyArray() sees a fully built array.
     */
    private static volatile AccountRecord[] cache;
    public int index;
    public long lastLogin;
    public Record2 server;
    public String displayName;
    public long lastAttempt;
    public String userId;

    /**
     * Each term is one tag byte plus the encoded value: index 300 costs 1 + 2 = 3 bytes, while a
     * negative index costs 1 + 10, because int32 values are sign-extended to 64-bit varints.
     */
    @Override
    protected final int computeSerializedSize() {
        int size = 0;
        if (this.index != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(1, this.index);
        }
        if (this.lastLogin != 0) {
            size += CodedOutputByteBufferNano.computeInt64Size(2, this.lastLogin);
        }
        if (this.server != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(3, this.server);
        }
        if (this.displayName != null && !this.displayName.isEmpty()) {
            size += CodedOutputByteBufferNano.computeStringSize(4, this.displayName);
        }
        if (this.lastAttempt != 0) {
            size += CodedOutputByteBufferNano.computeInt64Size(5, this.lastAttempt);
        }
        if (this.userId != null && !this.userId.isEmpty()) {
            size += CodedOutputByteBufferNano.computeStringSize(6, this.userId);
        }
        return size;
    }

    /**
     * Each tag is the field number shifted left three bits, ORed with the wire type: 8 is field 1
     * as a varint and 26 is field 3 as a length-delimited message. readTag returns 0 at the end of
     * input.
     */
    @Override
    public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                case 8:
                    this.index = input.readRawVarint32();
                    break;
                case 16:
                    this.lastLogin = input.readInt64();
                    break;
                case 26:
                    // A repeated field 3 merges into the existing nested record rather than
                    // replacing it.
                    if (this.server == null) {
                        this.server = new Record2();
                    }
                    input.readMessage(this.server);
                    break;
                case 34:
                    this.displayName = input.readString();
                    break;
                case 40:
                    this.lastAttempt = input.readInt64();
                    break;
                case 50:
                    this.userId = input.readString();
                    break;
                // Unknown fields are skipped so that input carrying extra fields still parses;
                // skipField returns false on an end-group tag, which ends this message.
                default:
                    if (!input.skipField(tag)) {
                        return this;
                    }
                    break;
            }
        }
    }

    /**
     * Must stay in step with computeSerializedSize: a test changed in one but not the other makes
     * the length prefix an enclosing message writes disagree with the bytes written here.
     */
    @Override
    public final void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (this.index != 0) {
            output.writeInt32(1, this.index);
        }
        if (this.lastLogin != 0) {
            output.writeInt64(2, this.lastLogin);
        }
        if (this.server != null) {
            output.writeMessage(3, this.server);
        }
        if (this.displayName != null && !this.displayName.isEmpty()) {
            output.writeString(4, this.displayName);
        }
        if (this.lastAttempt != 0) {
            output.writeInt64(5, this.lastAttempt);
        }
        if (this.userId != null && !this.userId.isEmpty()) {
            output.writeString(6, this.userId);
        }
    }

    /**
     * clear() sets the defaults that the skip tests in both encoders and mergeFrom rely on.
     */
    public AccountRecord() {
        clear();
    }

    /**
     * Returns the same zero-length array on every call; it has no slots, so sharing it carries no
     * state between messages.
     */
    public static AccountRecord[] emptyArray() {
        if (cache == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (cache == null) {
                    cache = new AccountRecord[0];
                }
            }
        }
        return cache;
    }

    public final void clear() {
        this.index = 0;
        this.lastLogin = 0L;
        this.server = null;
        this.displayName = "";
        this.lastAttempt = 0L;
        this.userId = "";
        // -1 marks the cached size as not yet computed, so the next size query recomputes it after
        // the reset.
        this.cachedSize = -1;
    }
}
