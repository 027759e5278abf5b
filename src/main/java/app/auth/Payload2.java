package app.auth;

/**
 * Four byte-array fields, tags 10, 18, 26 and 34 (fields 1 to 4, length-delimited). An array equal
 * in content to the default is omitted.
 */
public final class Payload2 extends a.f {
    public byte[] first = a.h.e;
    public byte[] second = a.h.e;
    public byte[] third = a.h.e;
    public byte[] fourth = a.h.e;

    public Payload2() {
        clear();
    }

    public final void clear() {
        first = a.h.e;
        second = a.h.e;
        third = a.h.e;
        fourth = a.h.e;
        a_3 = -1;
    }

    /**
     * The arrays are compared by content, so any zero-length array counts as default and is not
     * written.
     */
    @Override
    public final void a(a.c output)
    throws a.b_2 {
        if (!java.util.Arrays.equals(this.first, a.h.e)) {
            output.b(1, this.first);
        }
        if (!java.util.Arrays.equals(this.second, a.h.e)) {
            output.b(2, this.second);
        }
        if (!java.util.Arrays.equals(this.third, a.h.e)) {
            output.b(3, this.third);
        }
        if (!java.util.Arrays.equals(this.fourth, a.h.e)) {
            output.b(4, this.fourth);
        }
    }

    @Override
    protected final int a() {
        int size = 0;

        if (!java.util.Arrays.equals(this.first, a.h.e)) {
            size += a.c.a(1, this.first);
        }
        if (!java.util.Arrays.equals(this.second, a.h.e)) {
            size += a.c.a(2, this.second);
        }
        if (!java.util.Arrays.equals(this.third, a.h.e)) {
            size += a.c.a(3, this.third);
        }
        if (!java.util.Arrays.equals(this.fourth, a.h.e)) {
            size += a.c.a(4, this.fourth);
        }
        return size;
    }

    /**
     * Unlike the others, this reader declares no checked exception. Unknown tags still go to
     * input.e.
     */
    @Override
    public final a.f a(a.a_2 input) {
        while (true) {
            int tag = input.h();
            switch (tag) {
                case 0:
                    return this;
                default: {
                    if (!input.e(tag)) {
                        return this;
                    }
                    break;
                }
                case 10: {
                    this.first = input.d();
                    break;
                }
                case 18: {
                    this.second = input.d();
                    break;
                }
                case 26: {
                    this.third = input.d();
                    break;
                }
                case 34: {
                    this.fourth = input.d();
                    break;
                }
            }
        }
    }
}
