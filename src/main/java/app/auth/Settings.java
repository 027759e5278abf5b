/*
 * Holds a settings message with two repeated small-integer lists, modes and levels, plus flags and
 * numeric limits, and converts it to and from the protocol buffer wire format through the nano
 * runtime. writeTo emits each list entry separately. mergeFrom accepts both that unpacked form and
 * the packed form, and appends only the values 0, 1 and 2 to what a list already holds.
 * computeSerializedSize mirrors writeTo's presence tests so the computed size matches the written
 * bytes. clear, which the constructor calls, sets both lists to the library's shared empty int
 * array.
 */
package app.auth;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;


public final class Settings extends MessageNano {
    public boolean enabled;
    public int[] levels;
    public boolean strict;
    public int timeoutMs;
    public boolean verbose;
    public int retries;
    public int priority;
    public long deadline;
    public boolean dryRun;
    /**
     * modes is field 1 and levels is field 2; merging builds a fresh array every time, so the
     * shared empty array set by clear is never written into.
     */
    public int[] modes;

    @Override
    protected final int computeSerializedSize() {
        int size = 0;
        if (this.modes != null && this.modes.length > 0) {
            int dataSize = 0;
            for (int element : this.modes) {
                // negative values always take ten bytes
                dataSize += element >= 0 ? CodedOutputByteBufferNano.computeRawVarint32Size(element) : 10;
            }
            // Adds one tag byte per element, since fields 1 and 2 with varint wire type have the
            // one-byte tags 8 and 16; for modes [1, 2] that is 2 data bytes plus 2 tag bytes, 4 in
            // all.
            size = 0 + dataSize + (this.modes.length * 1);
        }
        if (this.levels != null && this.levels.length > 0) {
            int dataSize = 0;
            for (int element : this.levels) {
                dataSize += element >= 0 ? CodedOutputByteBufferNano.computeRawVarint32Size(element) : 10;
            }
            size = size + dataSize + (this.levels.length * 1);
        }
        if (this.enabled) {
            size += CodedOutputByteBufferNano.computeBoolSize(3, true);
        }
        if (this.verbose) {
            size += CodedOutputByteBufferNano.computeBoolSize(4, true);
        }
        if (this.retries != 0) {
            // These are unsigned varints: a negative retries, timeoutMs or priority takes five
            // bytes and reads back with the same bits through readRawVarint32.
            size += CodedOutputByteBufferNano.computeUInt32Size(5, this.retries);
        }
        if (this.timeoutMs != 0) {
            size += CodedOutputByteBufferNano.computeUInt32Size(6, this.timeoutMs);
        }
        if (this.priority != 0) {
            size += CodedOutputByteBufferNano.computeUInt32Size(7, this.priority);
        }
        if (this.deadline != 0) {
            size += CodedOutputByteBufferNano.computeInt64Size(8, this.deadline);
        }
        if (this.dryRun) {
            size += CodedOutputByteBufferNano.computeBoolSize(9, true);
        }
        return this.strict ? size + CodedOutputByteBufferNano.computeBoolSize(10, true) : size;
    }

    @Override
    public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                case 8:
                    // Counts this value plus the run of tag-8 values right after it; later values
                    // in the run are reached by consuming each repeated tag inside the loop.
                    int modeCount = WireFormatNano.getRepeatedFieldArrayLength(input, 8);
                    int[] modeValues = new int[modeCount];
                    int validModes = 0;
                    for (int index = 0; index < modeCount; index++) {
                        // The first tag of the run was already read at the top of the outer loop.
                        if (index != 0) {
                            input.readTag();
                        }
                        int value = input.readRawVarint32();
                        // only the values 0, 1 and 2 are kept
                        switch (value) {
                            case 0:
                            case 1:
                            case 2:
                                modeValues[validModes] = value;
                                validModes++;
                                break;
                        }
                    }
                    // When no value survives the filter, modes is left untouched.
                    if (validModes != 0) {
                        int length = this.modes == null ? 0 : this.modes.length;
                        // The fresh array is taken as is only when modes was empty and nothing was
                        // dropped; otherwise a merged copy is built. For example, modes [1] and a
                        // run [0, 5, 2] give validModes 2 and modes [1, 0, 2].
                        if (length != 0 || validModes != modeCount) {
                            int[] merged = new int[length + validModes];
                            if (length != 0) {
                                System.arraycopy(this.modes, 0, merged, 0, length);
                            }
                            System.arraycopy(modeValues, 0, merged, length, validModes);
                            this.modes = merged;
                            break;
                        } else {
                            this.modes = modeValues;
                            break;
                        }
                    } else {
                        break;
                    }
                case 10:
                    // packed form: count the valid values first, then rewind and copy them
                    int modesLimit = input.pushLimit(input.readRawVarint32());
                    int modesStart = input.getPosition();
                    int packedModes = 0;
                    while (input.getBytesUntilLimit() > 0) {
                        switch (input.readRawVarint32()) {
                            case 0:
                            case 1:
                            case 2:
                                packedModes++;
                                break;
                        }
                    }
                    if (packedModes != 0) {
                        // The counting pass consumed the bytes, so the reader goes back to the
                        // start to copy the kept values; packed values 0, 7, 2 count 2 and append
                        // [0, 2].
                        input.rewindToPosition(modesStart);
                        int length = this.modes == null ? 0 : this.modes.length;
                        int[] merged = new int[length + packedModes];
                        if (length != 0) {
                            System.arraycopy(this.modes, 0, merged, 0, length);
                        }
                        while (input.getBytesUntilLimit() > 0) {
                            int value = input.readRawVarint32();
                            switch (value) {
                                case 0:
                                case 1:
                                case 2:
                                    merged[length] = value;
                                    length++;
                                    break;
                            }
                        }
                        this.modes = merged;
                    }
                    // When nothing is kept, the counting pass has already read up to the limit, so
                    // popLimit needs no rewind first.
                    input.popLimit(modesLimit);
                    break;
                case 16:
                    // levels, field 2, follows the same unpacked path as modes, with tag 16 and
                    // the same 0 to 2 filter.
                    int levelCount = WireFormatNano.getRepeatedFieldArrayLength(input, 16);
                    int[] levelValues = new int[levelCount];
                    int validLevels = 0;
                    for (int index = 0; index < levelCount; index++) {
                        if (index != 0) {
                            input.readTag();
                        }
                        int value = input.readRawVarint32();
                        switch (value) {
                            case 0:
                            case 1:
                            case 2:
                                levelValues[validLevels] = value;
                                validLevels++;
                                break;
                        }
                    }
                    if (validLevels != 0) {
                        int length = this.levels == null ? 0 : this.levels.length;
                        if (length != 0 || validLevels != levelCount) {
                            int[] merged = new int[length + validLevels];
                            if (length != 0) {
                                System.arraycopy(this.levels, 0, merged, 0, length);
                            }
                            System.arraycopy(levelValues, 0, merged, length, validLevels);
                            this.levels = merged;
                            break;
                        } else {
                            this.levels = levelValues;
                            break;
                        }
                    } else {
                        break;
                    }
                case 18:
                    // Packed levels, tag 18, uses the same count, rewind and copy passes as packed
                    // modes.
                    int levelsLimit = input.pushLimit(input.readRawVarint32());
                    int levelsStart = input.getPosition();
                    int packedLevels = 0;
                    while (input.getBytesUntilLimit() > 0) {
                        switch (input.readRawVarint32()) {
                            case 0:
                            case 1:
                            case 2:
                                packedLevels++;
                                break;
                        }
                    }
                    if (packedLevels != 0) {
                        input.rewindToPosition(levelsStart);
                        int length = this.levels == null ? 0 : this.levels.length;
                        int[] merged = new int[length + packedLevels];
                        if (length != 0) {
                            System.arraycopy(this.levels, 0, merged, 0, length);
                        }
                        while (input.getBytesUntilLimit() > 0) {
                            int value = input.readRawVarint32();
                            switch (value) {
                                case 0:
                                case 1:
                                case 2:
                                    merged[length] = value;
                                    length++;
                                    break;
                            }
                        }
                        this.levels = merged;
                    }
                    input.popLimit(levelsLimit);
                    break;
                case 24:
                    this.enabled = input.readBool();
                    break;
                case 32:
                    this.verbose = input.readBool();
                    break;
                case 40:
                    this.retries = input.readRawVarint32();
                    break;
                case 48:
                    this.timeoutMs = input.readRawVarint32();
                    break;
                case 56:
                    this.priority = input.readRawVarint32();
                    break;
                case 64:
                    // deadline is read as a signed int64, so negative values round-trip, taking
                    // ten bytes on the wire.
                    this.deadline = input.readInt64();
                    break;
                case 72:
                    this.dryRun = input.readBool();
                    break;
                case 80:
                    this.strict = input.readBool();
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
        if (this.modes != null && this.modes.length > 0) {
            for (int i = 0; i < this.modes.length; i++) {
                // Each entry is written as its own tag and varint, the unpacked form that cases 8
                // and 16 read back.
                output.writeInt32(1, this.modes[i]);
            }
        }
        if (this.levels != null && this.levels.length > 0) {
            for (int i = 0; i < this.levels.length; i++) {
                output.writeInt32(2, this.levels[i]);
            }
        }
        if (this.enabled) {
            output.writeBool(3, this.enabled);
        }
        if (this.verbose) {
            output.writeBool(4, this.verbose);
        }
        if (this.retries != 0) {
            output.writeUInt32(5, this.retries);
        }
        if (this.timeoutMs != 0) {
            output.writeUInt32(6, this.timeoutMs);
        }
        if (this.priority != 0) {
            output.writeUInt32(7, this.priority);
        }
        if (this.deadline != 0) {
            output.writeInt64(8, this.deadline);
        }
        if (this.dryRun) {
            output.writeBool(9, this.dryRun);
        }
        if (this.strict) {
            output.writeBool(10, this.strict);
        }
    }

    public Settings() {
        clear();
    }

    public final void clear() {
        this.modes = WireFormatNano.EMPTY_INT_ARRAY;
        this.levels = WireFormatNano.EMPTY_INT_ARRAY;
        this.enabled = false;
        this.verbose = false;
        this.retries = 0;
        this.timeoutMs = 0;
        this.priority = 0;
        this.deadline = 0L;
        this.dryRun = false;
        this.strict = false;
        // -1 marks the cached size as unknown so the next size query recomputes it.
        this.cachedSize = -1;
    }
}
