package app.auth;

/**
 * Each field is written only when it differs from its default, so a default value and an absent
 * field read back the same. Field numbers run 1 to 12 with 8 unused.
 */
public final class Settings2 extends a.f {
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

    /**
     * Restores every field to the default used by the write and size checks. The constructor calls
     * this, so a new instance starts in that state.
     */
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
        a_3 = -1;
    }

    /**
     * Fields go out in ascending field-number order, and the size method below must skip the same
     * default-valued fields. Otherwise the computed size and the written bytes disagree.
     */
    @Override
    public final void a(a.c output)
    throws a.b_2 {
        if (this.level != 0) {
            output.c(1, this.level);
        }
        if (this.enabled != false) {
            output.a(2, this.enabled);
        }
        if (this.verbose != false) {
            output.a(3, this.verbose);
        }
        if (this.compressed != false) {
            output.a(4, this.compressed);
        }
        if (this.retries != 0) {
            output.e(5, this.retries);
        }
        if (this.timeoutSeconds != 0) {
            output.e(6, this.timeoutSeconds);
        }
        if (this.priority != 0) {
            output.c(7, this.priority);
        }
        if (this.batchSize != 0) {
            output.e(9, this.batchSize);
        }
        if (this.trusted != false) {
            output.a(10, this.trusted);
        }
        if (this.createdAt != 0L) {
            output.b(11, this.createdAt);
        }
        if (this.archived != false) {
            output.a(12, this.archived);
        }
    }

    /**
     * Mirrors the write method field for field. A field added to one method but not the other
     * makes the reported size wrong.
     */
    @Override
    protected final int a() {
        int size = 0;

        if (this.level != 0) {
            size += a.c.a(1, this.level);
        }
        if (this.enabled != false) {
            size += a.c.a(2);
        }
        if (this.verbose != false) {
            size += a.c.a(3);
        }
        if (this.compressed != false) {
            size += a.c.a(4);
        }
        if (this.retries != 0) {
            size += a.c.b(5, this.retries);
        }
        if (this.timeoutSeconds != 0) {
            size += a.c.b(6, this.timeoutSeconds);
        }
        if (this.priority != 0) {
            size += a.c.a(7, this.priority);
        }
        if (this.batchSize != 0) {
            size += a.c.b(9, this.batchSize);
        }
        if (this.trusted != false) {
            size += a.c.a(10);
        }
        if (this.createdAt != 0L) {
            size += a.c.a(11, this.createdAt);
        }
        if (this.archived != false) {
            size += a.c.a(12);
        }
        return size;
    }

    @Override
    public final a.f a(a.a_2 input)
    throws a.e {
        // Each tag packs field number and wire type as (field << 3) | type. For example 8 is field
        // 1, type 0, and 88 is field 11, type 0. Tag 0 ends the message.
        while (true) {
            int tag = input.h();
            switch (tag) {
                case 0:
                    return this;
                default: {
                    // Unknown tags, including 64 (field 8), are handed to input.e. Reading stops
                    // early if that call returns false.
                    if (!input.e(tag)) {
                        return this;
                    }
                    break;
                }
                case 8: {
                    int value = input.f();
                    // Only 0 to 4 are kept. Any other value is read and dropped, leaving the
                    // previous level in place.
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
                    this.enabled = input.c();
                    break;
                }
                case 24: {
                    this.verbose = input.c();
                    break;
                }
                case 32: {
                    this.compressed = input.c();
                    break;
                }
                case 40: {
                    this.retries = input.f();
                    break;
                }
                case 48: {
                    this.timeoutSeconds = input.f();
                    break;
                }
                case 56: {
                    int value = input.f();
                    // Same 0 to 4 filter as level. Values out of range leave priority unchanged.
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
                case 72: {
                    this.batchSize = input.f();
                    break;
                }
                case 80: {
                    this.trusted = input.c();
                    break;
                }
                case 88: {
                    this.createdAt = input.i();
                    break;
                }
                case 96: {
                    this.archived = input.c();
                    break;
                }
            }
        }
    }
}
