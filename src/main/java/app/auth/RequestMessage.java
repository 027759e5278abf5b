/*
 * Encodes two ints, a flag and three optional nested messages (Settings, BatchMessage and
 * ItemListMessage) as protocol buffer nano fields 1 to 6. computeSerializedSize and writeTo apply
 * the same tests in the same order. mergeFrom decodes the same tags back, creating a nested
 * message only when its tag first appears. Zero ints, a false flag and null nested messages are
 * left out, so a nested message that was absent stays null after a round trip.
 */
package app.auth;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;


/**
 * One interaction of a flow: type, result and the info block of its type.
 */
public final class RequestMessage extends MessageNano {
    public int mode;
    public int level;
    public boolean active;
    public Settings primary;
    public BatchMessage secondary;
    public ItemListMessage extra;

    /**
     * A nested message costs a tag byte, a varint of its size and its body: a 40-byte BatchMessage
     * under field 5 adds 1 + 1 + 40 = 42.
     */
    @Override
    protected final int computeSerializedSize() {
        int size = 0;
        if (this.mode != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(1, this.mode);
        }
        if (this.level != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(2, this.level);
        }
        if (this.active) {
            size += CodedOutputByteBufferNano.computeBoolSize(3, true);
        }
        if (this.primary != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(4, this.primary);
        }
        if (this.secondary != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(5, this.secondary);
        }
        if (this.extra != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(6, this.extra);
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
                    // mode and level are read as raw 32-bit varints; a negative value written as
                    // ten bytes keeps its low 32 bits and so comes back unchanged.
                    this.mode = input.readRawVarint32();
                    break;
                case 16:
                    this.level = input.readRawVarint32();
                    break;
                case 24:
                    this.active = input.readBool();
                    break;
                // Tags 34, 42 and 50 are fields 4, 5 and 6 with wire type 2; each creates its
                // nested message once and merges later occurrences into it.
                case 34:
                    if (this.primary == null) {
                        this.primary = new Settings();
                    }
                    input.readMessage(this.primary);
                    break;
                case 42:
                    if (this.secondary == null) {
                        this.secondary = new BatchMessage();
                    }
                    input.readMessage(this.secondary);
                    break;
                case 50:
                    if (this.extra == null) {
                        this.extra = new ItemListMessage();
                    }
                    input.readMessage(this.extra);
                    break;
                // Unknown tags are skipped; an end-group tag makes skipField return false and ends
                // the parse.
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
        if (this.mode != 0) {
            output.writeInt32(1, this.mode);
        }
        if (this.level != 0) {
            output.writeInt32(2, this.level);
        }
        if (this.active) {
            output.writeBool(3, true);
        }
        if (this.primary != null) {
            output.writeMessage(4, this.primary);
        }
        if (this.secondary != null) {
            output.writeMessage(5, this.secondary);
        }
        if (this.extra != null) {
            output.writeMessage(6, this.extra);
        }
    }

    public RequestMessage() {
        clear();
    }

    public final void clear() {
        this.mode = 0;
        this.level = 0;
        this.active = false;
        // Nested messages reset to null, which both encoders treat as absent.
        this.primary = null;
        this.secondary = null;
        this.extra = null;
        this.cachedSize = -1;
    }
}
