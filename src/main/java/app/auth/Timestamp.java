package app.auth;

import a.a_2;
import a.b_2;
import a.c;
import a.e;
import a.f;

/**
 * Message with one 64-bit field. It is field 2, read from tag 16, and omitted when zero.
 */
public final class Timestamp extends f {
    public long timestamp;

    @Override
    protected final int a() {
        // A zero timestamp has size 0, consistent with the writer emitting nothing for zero.
        if (this.timestamp != 0) {
            return 0 + c.a(2, this.timestamp);
        }
        return 0;
    }

    @Override
    public final f a(a_2 input) throws e {
        while (true) {
            // Tag 16 is field 2 as a varint. Any other tag is skipped or ends reading when the
            // skip call rejects it.
            int tag = input.h();
            switch (tag) {
                case 0:
                    return this;
                case 16:
                    this.timestamp = input.i();
                    break;
                default:
                    if (!input.e(tag)) {
                        return this;
                    }
                    break;
            }
        }
    }

    @Override
    public final void a(c output) throws b_2 {
        if (this.timestamp != 0) {
            output.b(2, this.timestamp);
        }
    }

    public Timestamp() {
        clear();
    }

    public final void clear() {
        this.timestamp = 0L;
        this.a_3 = -1;
    }
}
