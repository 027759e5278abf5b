package app.auth;

import a.a_2;
import a.b_2;
import a.c;
import a.d;
import a.f;
import a.h;

import java.util.Arrays;

/**
 * Message holding bytes and two strings. Empty values are omitted, so a cleared instance writes
 * nothing.
 */
public final class KeyValue extends f {
    private static volatile KeyValue[] cache;
    public byte[] data;
    public String label;
    public String name;

    @Override
    protected final int a() {
        int size = 0;
        // Compares contents with the shared empty array, so any zero-length data is treated as
        // unset.
        if (!Arrays.equals(this.data, h.e)) {
            size = 0 + c.a(1, this.data);
        }
        // The name and label strings must never be null; clear sets them to "" and the size and
        // write paths call equals on them.
        if (!this.name.equals("")) {
            size += c.a(2, this.name);
        }
        return !this.label.equals("") ? size + c.a(4, this.label) : size;
    }

    @Override
    public final f a(a_2 input) {
        while (true) {
            int tag = input.h();
            switch (tag) {
                case 0:
                    return this;
                case 10:
                    this.data = input.d();
                    break;
                case 18:
                    this.name = input.g();
                    break;
                case 34:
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
        if (!Arrays.equals(this.data, h.e)) {
            output.b(1, this.data);
        }
        if (!this.name.equals("")) {
            output.b(2, this.name);
        }
        if (!this.label.equals("")) {
            output.b(4, this.label);
        }
    }

    public KeyValue() {
        clear();
    }

    /**
     * Builds the zero-length array once with double-checked locking. The volatile field makes the
     * published array visible to other threads.
     */
    public static KeyValue[] emptyArray() {
        if (cache == null) {
            synchronized (d.b) {
                if (cache == null) {
                    cache = new KeyValue[0];
                }
            }
        }
        return cache;
    }

    public final void clear() {
        this.data = h.e;
        this.name = "";
        this.label = "";
        this.a_3 = -1;
    }
}
