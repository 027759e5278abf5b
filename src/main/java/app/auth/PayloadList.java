/*
 * Wraps a repeated list of Payload messages under field 1 and converts it to and from the wire
 * format. New instances start with the shared empty array from Payload.getEmptyArray, mergeFrom
 * appends parsed payloads to the existing list, and computeSerializedSize and writeTo both skip
 * null elements.
 */
package app.auth;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class PayloadList extends MessageNano {
    /**
     * Field 1, tag 10; each non-null element is written as one length-prefixed message.
     */
    public Payload[] payloads;

    public PayloadList() {
        this.initDefaults();
    }

    /**
     * Restores the shared empty array and marks the cached size as unknown so it is recomputed.
     */
    public final void initDefaults() {
        this.payloads = Payload.getEmptyArray();
        this.cachedSize = -1;
    }

    @Override
    protected final int computeSerializedSize() {
        int size = 0;
        if (this.payloads != null && this.payloads.length > 0) {
            for (int i = 0; i < this.payloads.length; i++) {
                Payload element = this.payloads[i];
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
            int arrayLength;
            int varint;
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                case 10:
                    // Counts the consecutive tag-10 entries, copies the old payloads into a new
                    // array and parses each new one with readMessage, consuming the tag between
                    // entries but not the one after the last.
                    varint = WireFormatNano.getRepeatedFieldArrayLength(input, 10);
                    arrayLength = this.payloads == null ? 0 : this.payloads.length;
                    Payload[] obj = new Payload[(varint + arrayLength)];
                    if (arrayLength != 0) {
                        System.arraycopy(this.payloads, 0, obj, 0, arrayLength);
                    }
                    while (arrayLength < obj.length - 1) {
                        obj[arrayLength] = new Payload();
                        input.readMessage(obj[arrayLength]);
                        input.readTag();
                        arrayLength++;
                    }
                    obj[arrayLength] = new Payload();
                    input.readMessage(obj[arrayLength]);
                    this.payloads = obj;
                    break;
                default:
                    // Unknown fields are skipped and discarded; an end-group tag stops parsing.
                    if (!input.skipField(tag)) {
                        return this;
                    }
                    break;
            }
        }
    }

    @Override
    public final void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (this.payloads != null && this.payloads.length > 0) {
            for (int i = 0; i < this.payloads.length; i++) {
                Payload element = this.payloads[i];
                if (element != null) {
                    output.writeMessage(1, element);
                }
            }
        }
    }
}
