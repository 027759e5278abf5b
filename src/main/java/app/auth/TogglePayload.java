/*
 * A nano-protobuf message with a boolean at field 1 and a string at field 2. computeSerializedSize
 * and writeTo both skip default values (false, null or empty), so a cleared message serialises to
 * zero bytes. mergeFrom reads fields back by tag and overwrites whatever was set, and the
 * constructor calls clear so fields start at their defaults.
 */
package app.auth;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;


/**
 * Whether a session runs on this mobile, and its referrer.
 */
public final class TogglePayload extends MessageNano {
    public boolean enabled;
    public String label;

    @Override
    protected final int computeSerializedSize() {
        int size = 0;
        if (this.enabled) {
            size += CodedOutputByteBufferNano.computeBoolSize(1, true);
        }
        // This condition must match the one in writeTo exactly, or the computed size disagrees
        // with the bytes written.
        if (this.label != null && !this.label.isEmpty()) {
            size += CodedOutputByteBufferNano.computeStringSize(2, this.label);
        }
        return size;
    }

    @Override
    public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            // A tag is the field number shifted left by 3 plus the wire type: 8 is field 1 as a
            // varint (1<<3|0), 18 is field 2 length-delimited (2<<3|2), and 0 means end of input.
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                case 8:
                    this.enabled = input.readBool();
                    break;
                case 18:
                    this.label = input.readString();
                    break;
                default:
                    // Unknown fields are skipped; skipField returns false at an end-group tag,
                    // which ends this message.
                    if (!input.skipField(tag)) {
                        return this;
                    }
                    break;
            }
        }
    }

    @Override
    public final void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (this.enabled) {
            output.writeBool(1, true);
        }
        if (this.label != null && !this.label.isEmpty()) {
            output.writeString(2, this.label);
        }
    }

    public TogglePayload() {
        clear();
    }

    public final void clear() {
        this.enabled = false;
        this.label = "";
        // -1 marks the size as not yet computed, so MessageNano recomputes it when next asked.
        this.cachedSize = -1;
    }
}
