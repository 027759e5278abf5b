/*
 * Encodes a string title as field 1 and a repeated list of KeyValue messages as field 2.
 * computeSerializedSize and writeTo emit the title first, then each non-null entry in array order.
 * mergeFrom rebuilds the array one element per field-2 occurrence. An empty title and an empty
 * list are both left out.
 */
package app.auth;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;


/**
 * Enrolment info: a display name and the accounts offered.
 */
public final class NestedListMessage extends MessageNano {
    public String title;
    public KeyValue[] entries;

    @Override
    protected final int computeSerializedSize() {
        int size = 0;
        if (this.title != null && !this.title.isEmpty()) {
            size += CodedOutputByteBufferNano.computeStringSize(1, this.title);
        }
        // Each non-null element counts its own tag, length prefix and body; null slots add nothing
        // and writeTo skips them too.
        if (this.entries != null) {
            for (KeyValue element : this.entries) {
                if (element != null) {
                    size += CodedOutputByteBufferNano.computeMessageSize(2, element);
                }
            }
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
                // A repeated field 1 keeps only the last title read.
                case 10:
                    this.title = input.readString();
                    break;
                // Tag 18 is (2 << 3) | 2. Each occurrence enlarges entries by one, so the array
                // must be non-null, as clear() leaves it.
                case 18:
                    KeyValue[] grown = new KeyValue[this.entries.length + 1];
                    System.arraycopy(this.entries, 0, grown, 0, this.entries.length);
                    grown[this.entries.length] = new KeyValue();
                    input.readMessage(grown[this.entries.length]);
                    this.entries = grown;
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
        if (this.title != null && !this.title.isEmpty()) {
            output.writeString(1, this.title);
        }
        if (this.entries != null) {
            for (KeyValue element : this.entries) {
                if (element != null) {
                    output.writeMessage(2, element);
                }
            }
        }
    }

    public NestedListMessage() {
        clear();
    }

    public final void clear() {
        this.title = "";
        // Starts from KeyValue's shared empty array, which is copied and never written to.
        this.entries = KeyValue.emptyArray();
        this.cachedSize = -1;
    }
}
