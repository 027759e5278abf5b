package app.auth;

import a.a_2;
import a.b_2;
import a.c;
import a.f;

/**
 * Whether a session runs on this mobile, and its referrer.
 */
public final class TogglePayload extends f {
    public boolean enabled;
    public String label;

    @Override
    protected final int a() {
        int size = 0;
        if (this.enabled) {
            size += c.a(1);
        }
        if (this.label != null && !this.label.isEmpty()) {
            size += c.a(2, this.label);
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
                    this.enabled = input.c();
                    break;
                case 18:
                    this.label = input.g();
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
        if (this.enabled) {
            output.a(1, true);
        }
        if (this.label != null && !this.label.isEmpty()) {
            output.b(2, this.label);
        }
    }

    public TogglePayload() {
        clear();
    }

    public final void clear() {
        this.enabled = false;
        this.label = "";
        this.a_3 = -1;
    }
}
