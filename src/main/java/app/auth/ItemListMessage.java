/*
 * Wraps a single repeated field, a list of Envelope messages under field number 1. mergeFrom
 * appends one element per occurrence, and computeSerializedSize and writeTo visit the array in
 * order, skipping null slots. An empty list writes nothing, so an empty message encodes to zero
 * bytes.
 */
package app.auth;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;


/**
 * The transactions of a confirm-transaction interaction.
 */
public final class ItemListMessage extends MessageNano {
    public Envelope[] entries;

    @Override
    protected final int computeSerializedSize() {
        int size = 0;
        if (this.entries != null) {
            for (Envelope element : this.entries) {
                if (element != null) {
                    size += CodedOutputByteBufferNano.computeMessageSize(1, element);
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
                // Copies the current array into one a slot longer and parses into the new last
                // slot; entries must be non-null, which clear() ensures. Four entries on the wire
                // cause four copies, of 0, 1, 2 and 3 elements.
                case 10:
                    Envelope[] grown = new Envelope[this.entries.length + 1];
                    System.arraycopy(this.entries, 0, grown, 0, this.entries.length);
                    grown[this.entries.length] = new Envelope();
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
        if (this.entries != null) {
            for (Envelope element : this.entries) {
                if (element != null) {
                    output.writeMessage(1, element);
                }
            }
        }
    }

    public ItemListMessage() {
        clear();
    }

    public final void clear() {
        // Shared zero-length array; mergeFrom copies from it and never writes into it.
        this.entries = Envelope.emptyArray();
        this.cachedSize = -1;
    }
}
