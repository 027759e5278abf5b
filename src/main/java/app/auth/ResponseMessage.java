/*
 * Encodes a kind, two RequestMessage values, a count and a nested Record as protocol buffer nano
 * fields 1 to 5. The two RequestMessage fields share a type and differ only by field number, 2 and
 * 3, so swapping those numbers in writeTo or mergeFrom would silently exchange them. Zero ints and
 * null messages are omitted. mergeFrom creates each nested message the first time its tag appears
 * and merges repeats into it.
 */
package app.auth;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;


/**
 * A flow: its kind, the current and previous interaction, its result and session.
 */
public final class ResponseMessage extends MessageNano {
    public int kind;
    public RequestMessage first;
    public RequestMessage second;
    public int count;
    public Record detail;

    /**
     * computeMessageSize asks each nested message for its own serialized size, so the total covers
     * every level of nesting below this message.
     */
    @Override
    protected final int computeSerializedSize() {
        int size = 0;
        if (this.kind != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(1, this.kind);
        }
        if (this.first != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(2, this.first);
        }
        if (this.second != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(3, this.second);
        }
        if (this.count != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(4, this.count);
        }
        if (this.detail != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(5, this.detail);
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
                    this.kind = input.readRawVarint32();
                    break;
                // Tag 18 is (2 << 3) | 2 and tag 26 is (3 << 3) | 2; both build a RequestMessage,
                // going into first and second respectively.
                case 18:
                    if (this.first == null) {
                        this.first = new RequestMessage();
                    }
                    input.readMessage(this.first);
                    break;
                case 26:
                    if (this.second == null) {
                        this.second = new RequestMessage();
                    }
                    input.readMessage(this.second);
                    break;
                // Tag 32 is (4 << 3) | 0, field 4 as a varint.
                case 32:
                    this.count = input.readRawVarint32();
                    break;
                case 42:
                    if (this.detail == null) {
                        this.detail = new Record();
                    }
                    input.readMessage(this.detail);
                    break;
                // Unrecognised tags are skipped; an end-group tag makes skipField return false and
                // stops the parse.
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
        if (this.kind != 0) {
            output.writeInt32(1, this.kind);
        }
        if (this.first != null) {
            output.writeMessage(2, this.first);
        }
        if (this.second != null) {
            output.writeMessage(3, this.second);
        }
        if (this.count != 0) {
            output.writeInt32(4, this.count);
        }
        if (this.detail != null) {
            output.writeMessage(5, this.detail);
        }
    }

    public ResponseMessage() {
        clear();
    }

    /**
     * Resets every field to its unset value and marks the cached size stale, so the object can
     * take another mergeFrom from a clean state.
     */
    public final void clear() {
        this.kind = 0;
        this.first = null;
        this.second = null;
        this.count = 0;
        this.detail = null;
        this.cachedSize = -1;
    }
}
