package app.auth;

import a.a_2;
import a.b_2;
import a.c;
import a.f;

/**
 * Enrolment info: a display name and the accounts offered.
 */
public final class NestedListMessage extends f {
    public String title;
    public KeyValue[] entries;

    @Override
    protected final int a() {
        int size = 0;
        if (this.title != null && !this.title.isEmpty()) {
            size += c.a(1, this.title);
        }
        if (this.entries != null) {
            for (KeyValue element : this.entries) {
                if (element != null) {
                    size += c.a(2, element);
                }
            }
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
                case 10:
                    this.title = input.g();
                    break;
                case 18:
                    KeyValue[] grown = new KeyValue[this.entries.length + 1];
                    System.arraycopy(this.entries, 0, grown, 0, this.entries.length);
                    grown[this.entries.length] = new KeyValue();
                    input.a(grown[this.entries.length]);
                    this.entries = grown;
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
        if (this.title != null && !this.title.isEmpty()) {
            output.b(1, this.title);
        }
        if (this.entries != null) {
            for (KeyValue element : this.entries) {
                if (element != null) {
                    output.b(2, element);
                }
            }
        }
    }

    public NestedListMessage() {
        clear();
    }

    public final void clear() {
        this.title = "";
        this.entries = KeyValue.emptyArray();
        this.a_3 = -1;
    }
}
