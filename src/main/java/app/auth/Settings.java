package app.auth;

import a.a_2;
import a.b_2;
import a.c;
import a.e;
import a.f;
import a.h;

/**
 * Message with two repeated enum lists and several scalar flags. Each scalar is written only when
 * it differs from its default (false or 0), so a cleared instance serializes to zero bytes.
 */
public final class Settings extends f {
    public boolean enabled;
    public int[] levels;
    public boolean strict;
    public int timeoutMs;
    public boolean verbose;
    public int retries;
    public int priority;
    public long deadline;
    public boolean dryRun;
    public int[] modes;

    @Override
    protected final int a() {
        // Size must match what the writer below emits byte for byte, field by field.
        int size = 0;
        if (this.modes != null && this.modes.length > 0) {
            int dataSize = 0;
            for (int element : this.modes) {
                // negative values always take ten bytes
                dataSize += element >= 0 ? c.b(element) : 10;
            }
            // The lists are written unpacked, one tag per element, and tags for fields 1 and 2 fit
            // in one byte, so each element adds one byte on top of its value. For example, modes
            // {0, 2} costs 2 value bytes plus 2 tag bytes, which is 4.
            size = 0 + dataSize + (this.modes.length * 1);
        }
        if (this.levels != null && this.levels.length > 0) {
            int dataSize2 = 0;
            for (int element2 : this.levels) {
                dataSize2 += element2 >= 0 ? c.b(element2) : 10;
            }
            // Same unpacked layout as modes, with field 2 also having a one-byte tag.
            size = size + dataSize2 + (this.levels.length * 1);
        }
        if (this.enabled) {
            size += c.a(3);
        }
        if (this.verbose) {
            size += c.a(4);
        }
        if (this.retries != 0) {
            size += c.b(5, this.retries);
        }
        if (this.timeoutMs != 0) {
            size += c.b(6, this.timeoutMs);
        }
        if (this.priority != 0) {
            size += c.b(7, this.priority);
        }
        if (this.deadline != 0) {
            size += c.a(8, this.deadline);
        }
        if (this.dryRun) {
            size += c.a(9);
        }
        // The strict flag is counted last, and the writer also emits it last.
        return this.strict ? size + c.a(10) : size;
    }

    @Override
    public final f a(a_2 input) throws e {
        // Reads tags until tag 0 ends the input or the skip call rejects an unknown tag. Repeated
        // fields append to what is already held, so merging two inputs concatenates the lists.
        while (true) {
            int tag = input.h();
            switch (tag) {
                case 0:
                    return this;
                case 8:
                    // Counts how many consecutive field-1 entries follow, so the array can be
                    // sized once. The first tag is already consumed, and each later one is
                    // consumed before its value is read.
                    int modeCount = h.a(input, 8);
                    int[] modeValues = new int[modeCount];
                    int validModes = 0;
                    for (int index = 0; index < modeCount; index++) {
                        if (index != 0) {
                            input.h();
                        }
                        int value = input.f();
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
                    // If every value was dropped, the existing list is left untouched.
                    if (validModes != 0) {
                        int length = this.modes == null ? 0 : this.modes.length;
                        // The scratch array is adopted directly only when nothing was held before
                        // and no value was dropped. Otherwise it is trimmed to validModes and
                        // appended to the old list.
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
                    int modesLimit = input.c(input.f());
                    int modesStart = input.b();
                    int packedModes = 0;
                    // Out-of-range values still consume input here but are not counted. This keeps
                    // the merged array exactly the size of the accepted values.
                    while (input.a() > 0) {
                        switch (input.f()) {
                            case 0:
                            case 1:
                            case 2:
                                packedModes++;
                                break;
                        }
                    }
                    if (packedModes != 0) {
                        // Rewinds to the first packed value so the same bytes are read again for
                        // copying.
                        input.d(modesStart);
                        int length = this.modes == null ? 0 : this.modes.length;
                        int[] merged = new int[length + packedModes];
                        if (length != 0) {
                            System.arraycopy(this.modes, 0, merged, 0, length);
                        }
                        while (input.a() > 0) {
                            int value = input.f();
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
                    // Restores the outer limit even when no value was accepted, because the bytes
                    // were consumed either way.
                    input.b(modesLimit);
                    break;
                case 16:
                    // Same unpacked handling as modes, here for field 2. Values outside 0 to 2 are
                    // dropped and do not affect the stored list.
                    int levelCount = h.a(input, 16);
                    int[] levelValues = new int[levelCount];
                    int validLevels = 0;
                    for (int index = 0; index < levelCount; index++) {
                        if (index != 0) {
                            input.h();
                        }
                        int value = input.f();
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
                    // Same two-pass packed handling as modes: count the accepted values, rewind,
                    // then copy.
                    int levelsLimit = input.c(input.f());
                    int levelsStart = input.b();
                    int packedLevels = 0;
                    while (input.a() > 0) {
                        switch (input.f()) {
                            case 0:
                            case 1:
                            case 2:
                                packedLevels++;
                                break;
                        }
                    }
                    if (packedLevels != 0) {
                        input.d(levelsStart);
                        int length = this.levels == null ? 0 : this.levels.length;
                        int[] merged = new int[length + packedLevels];
                        if (length != 0) {
                            System.arraycopy(this.levels, 0, merged, 0, length);
                        }
                        while (input.a() > 0) {
                            int value = input.f();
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
                    input.b(levelsLimit);
                    break;
                case 24:
                    this.enabled = input.c();
                    break;
                case 32:
                    this.verbose = input.c();
                    break;
                case 40:
                    this.retries = input.f();
                    break;
                case 48:
                    this.timeoutMs = input.f();
                    break;
                case 56:
                    this.priority = input.f();
                    break;
                case 64:
                    this.deadline = input.i();
                    break;
                case 72:
                    this.dryRun = input.c();
                    break;
                case 80:
                    this.strict = input.c();
                    break;
                default:
                    // Unknown tags are skipped so that newer fields do not break reading. A false
                    // result from the skip call ends reading with the fields read so far.
                    if (!input.e(tag)) {
                        return this;
                    }
                    break;
            }
        }
    }

    @Override
    public final void a(c output) throws b_2 {
        // Each element gets its own tag, matching the one-tag-byte-per-element count in the size
        // method.
        if (this.modes != null && this.modes.length > 0) {
            for (int i = 0; i < this.modes.length; i++) {
                output.c(1, this.modes[i]);
            }
        }
        if (this.levels != null && this.levels.length > 0) {
            for (int i = 0; i < this.levels.length; i++) {
                output.c(2, this.levels[i]);
            }
        }
        if (this.enabled) {
            output.a(3, this.enabled);
        }
        if (this.verbose) {
            output.a(4, this.verbose);
        }
        if (this.retries != 0) {
            output.e(5, this.retries);
        }
        if (this.timeoutMs != 0) {
            output.e(6, this.timeoutMs);
        }
        if (this.priority != 0) {
            output.e(7, this.priority);
        }
        if (this.deadline != 0) {
            output.b(8, this.deadline);
        }
        if (this.dryRun) {
            output.a(9, this.dryRun);
        }
        if (this.strict) {
            output.a(10, this.strict);
        }
    }

    public Settings() {
        clear();
    }

    public final void clear() {
        // Lists start as the shared empty array, not null, so the length checks see an empty list.
        this.modes = h.a;
        this.levels = h.a;
        this.enabled = false;
        this.verbose = false;
        this.retries = 0;
        this.timeoutMs = 0;
        this.priority = 0;
        this.deadline = 0L;
        this.dryRun = false;
        this.strict = false;
        // Resets the stored size marker to -1 after every field has been cleared.
        this.a_3 = -1;
    }
}
