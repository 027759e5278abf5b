/*
 * Holds eleven scalar settings as a nano protobuf message and converts them to and from wire form.
 * writeTo and computeSerializedSize use the same default tests in the same order, so the size
 * matches the output, and fields that are zero or false are left out. Field numbers skip 8, which
 * is neither written nor read. mergeFrom keeps a read value for level or priority only when it
 * lies in 0 to 4; otherwise the old value stays.
 */
package app.auth;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

public final class Settings2 extends MessageNano {
    /**
     * level and priority are written as signed int32 but accepted on read only when they lie in 0
     * to 4.
     */
    public int level = 0;
    public boolean enabled = false;
    public boolean verbose = false;
    public boolean compressed = false;
    public int retries = 0;
    public int timeoutSeconds = 0;
    public int priority = 0;
    public int batchSize = 0;
    public boolean trusted = false;
    public long createdAt = 0L;
    public boolean archived = false;

    public Settings2() {
        clear();
    }

    public final void clear() {
        level = 0;
        enabled = false;
        verbose = false;
        compressed = false;
        retries = 0;
        timeoutSeconds = 0;
        priority = 0;
        batchSize = 0;
        trusted = false;
        createdAt = 0L;
        archived = false;
        // -1 marks the cached serialized size as unknown so it is recomputed after the reset.
        cachedSize = -1;
    }

    @Override
    public final void writeTo(CodedOutputByteBufferNano output)
    throws IOException {
        if (this.level != 0) {
            // Signed int32: a negative level is sign-extended and takes ten bytes, which
            // computeInt32Size also counts.
            output.writeInt32(1, this.level);
        }
        if (this.enabled != false) {
            output.writeBool(2, this.enabled);
        }
        if (this.verbose != false) {
            output.writeBool(3, this.verbose);
        }
        if (this.compressed != false) {
            output.writeBool(4, this.compressed);
        }
        if (this.retries != 0) {
            // Unsigned varint of the raw 32-bit value, read back with readRawVarint32, so any int
            // round-trips including negatives.
            output.writeUInt32(5, this.retries);
        }
        if (this.timeoutSeconds != 0) {
            output.writeUInt32(6, this.timeoutSeconds);
        }
        if (this.priority != 0) {
            output.writeInt32(7, this.priority);
        }
        // batchSize uses field 9, so the numbering passes over 8.
        if (this.batchSize != 0) {
            output.writeUInt32(9, this.batchSize);
        }
        if (this.trusted != false) {
            output.writeBool(10, this.trusted);
        }
        if (this.createdAt != 0L) {
            output.writeInt64(11, this.createdAt);
        }
        if (this.archived != false) {
            output.writeBool(12, this.archived);
        }
    }

    @Override
    protected final int computeSerializedSize() {
        int size = 0;

        if (this.level != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(1, this.level);
        }
        if (this.enabled != false) {
            // A true bool costs one tag byte plus one value byte, so passing the constant true
            // sizes it the same as the field.
            size += CodedOutputByteBufferNano.computeBoolSize(2, true);
        }
        if (this.verbose != false) {
            size += CodedOutputByteBufferNano.computeBoolSize(3, true);
        }
        if (this.compressed != false) {
            size += CodedOutputByteBufferNano.computeBoolSize(4, true);
        }
        if (this.retries != 0) {
            size += CodedOutputByteBufferNano.computeUInt32Size(5, this.retries);
        }
        if (this.timeoutSeconds != 0) {
            size += CodedOutputByteBufferNano.computeUInt32Size(6, this.timeoutSeconds);
        }
        if (this.priority != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(7, this.priority);
        }
        if (this.batchSize != 0) {
            size += CodedOutputByteBufferNano.computeUInt32Size(9, this.batchSize);
        }
        if (this.trusted != false) {
            size += CodedOutputByteBufferNano.computeBoolSize(10, true);
        }
        if (this.createdAt != 0L) {
            size += CodedOutputByteBufferNano.computeInt64Size(11, this.createdAt);
        }
        if (this.archived != false) {
            size += CodedOutputByteBufferNano.computeBoolSize(12, true);
        }
        return size;
    }

    @Override
    public final MessageNano mergeFrom(CodedInputByteBufferNano input)
    throws IOException {
        // Merges into current state: each field is replaced only when its tag appears, so fields
        // absent from the input keep earlier values.
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                default: {
                    // Unknown tags, including 64 (field 8), are handed to input.skipField. Reading stops
                    // early if that call returns false.
                    if (!input.skipField(tag)) {
                        return this;
                    }
                    break;
                }
                case 8: {
                    int value = input.readRawVarint32();
                    // Out-of-range values are consumed and ignored, leaving level as it was; e.g.
                    // reading 7 keeps a prior level of 2, while reading 3 sets it to 3.
                    switch (value) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                            this.level = value;
                            break;
                    }
                    break;
                }
                case 16: {
                    this.enabled = input.readBool();
                    break;
                }
                case 24: {
                    this.verbose = input.readBool();
                    break;
                }
                case 32: {
                    this.compressed = input.readBool();
                    break;
                }
                case 40: {
                    this.retries = input.readRawVarint32();
                    break;
                }
                case 48: {
                    this.timeoutSeconds = input.readRawVarint32();
                    break;
                }
                case 56: {
                    int value = input.readRawVarint32();
                    // Same 0 to 4 filter as level: any other value is consumed without changing
                    // priority.
                    switch (value) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                            this.priority = value;
                            break;
                    }
                    break;
                }
                // Tag 72 is field 9 with wire type varint (9 * 8 + 0).
                case 72: {
                    this.batchSize = input.readRawVarint32();
                    break;
                }
                case 80: {
                    this.trusted = input.readBool();
                    break;
                }
                // createdAt is read as a signed 64-bit varint, the counterpart of writeInt64 in
                // writeTo.
                case 88: {
                    this.createdAt = input.readInt64();
                    break;
                }
                case 96: {
                    this.archived = input.readBool();
                    break;
                }
            }
        }
    }
}
