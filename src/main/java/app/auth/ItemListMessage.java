package app.auth;

import a.a_2;
import a.b_2;
import a.c;
import a.f;

/**
 * The transactions of a confirm-transaction interaction.
 */
public final class ItemListMessage extends f {
    public Envelope[] entries;

    @Override
    protected final int a() {
        int size = 0;
        if (this.entries != null) {
            for (Envelope element : this.entries) {
                if (element != null) {
                    size += c.a(1, element);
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
                    Envelope[] grown = new Envelope[this.entries.length + 1];
                    System.arraycopy(this.entries, 0, grown, 0, this.entries.length);
                    grown[this.entries.length] = new Envelope();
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
        if (this.entries != null) {
            for (Envelope element : this.entries) {
                if (element != null) {
                    output.b(1, element);
                }
            }
        }
    }

    public ItemListMessage() {
        clear();
    }

    public final void clear() {
        this.entries = Envelope.emptyArray();
        this.a_3 = -1;
    }
}
