package app.auth;

import a.a_2;
import a.b_2;
import a.c;
import a.f;

/**
 * One interaction of a flow: type, result and the info block of its type.
 */
public final class RequestMessage extends f {
    public int mode;
    public int level;
    public boolean active;
    public Settings primary;
    public BatchMessage secondary;
    public ItemListMessage extra;

    @Override
    protected final int a() {
        int size = 0;
        if (this.mode != 0) {
            size += c.a(1, this.mode);
        }
        if (this.level != 0) {
            size += c.a(2, this.level);
        }
        if (this.active) {
            size += c.a(3);
        }
        if (this.primary != null) {
            size += c.a(4, this.primary);
        }
        if (this.secondary != null) {
            size += c.a(5, this.secondary);
        }
        if (this.extra != null) {
            size += c.a(6, this.extra);
        }
        return size;
    }

    @Override
    public final f a(a_2 input) {
        while (true) {
            int tag = input.h();
            switch (tag) {
                case 0:
                    return this;
                case 8:
                    this.mode = input.f();
                    break;
                case 16:
                    this.level = input.f();
                    break;
                case 24:
                    this.active = input.c();
                    break;
                case 34:
                    if (this.primary == null) {
                        this.primary = new Settings();
                    }
                    input.a(this.primary);
                    break;
                case 42:
                    if (this.secondary == null) {
                        this.secondary = new BatchMessage();
                    }
                    input.a(this.secondary);
                    break;
                case 50:
                    if (this.extra == null) {
                        this.extra = new ItemListMessage();
                    }
                    input.a(this.extra);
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
        if (this.mode != 0) {
            output.c(1, this.mode);
        }
        if (this.level != 0) {
            output.c(2, this.level);
        }
        if (this.active) {
            output.a(3, true);
        }
        if (this.primary != null) {
            output.b(4, this.primary);
        }
        if (this.secondary != null) {
            output.b(5, this.secondary);
        }
        if (this.extra != null) {
            output.b(6, this.extra);
        }
    }

    public RequestMessage() {
        clear();
    }

    public final void clear() {
        this.mode = 0;
        this.level = 0;
        this.active = false;
        this.primary = null;
        this.secondary = null;
        this.extra = null;
        this.a_3 = -1;
    }
}
