package app.auth;

import a.a_2;
import a.b_2;
import a.c;
import a.f;
import a.h;

import java.util.Arrays;

/**
 * The confirm info of an interaction: accounts, picture and second-factor flag.
 */
public final class BatchMessage extends f {
    public AccountRecord[] items;
    public byte[] blob;
    public boolean compressed;

    @Override
    protected final int a() {
        int size = 0;
        if (this.items != null) {
            for (AccountRecord element : this.items) {
                if (element != null) {
                    size += c.a(1, element);
                }
            }
        }
        if (!Arrays.equals(this.blob, h.e)) {
            size += c.a(2, this.blob);
        }
        if (this.compressed) {
            size += c.a(3);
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
                    AccountRecord[] grown = new AccountRecord[this.items.length + 1];
                    System.arraycopy(this.items, 0, grown, 0, this.items.length);
                    grown[this.items.length] = new AccountRecord();
                    input.a(grown[this.items.length]);
                    this.items = grown;
                    break;
                case 18:
                    this.blob = input.d();
                    break;
                case 24:
                    this.compressed = input.c();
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
        if (this.items != null) {
            for (AccountRecord element : this.items) {
                if (element != null) {
                    output.b(1, element);
                }
            }
        }
        if (!Arrays.equals(this.blob, h.e)) {
            output.b(2, this.blob);
        }
        if (this.compressed) {
            output.a(3, true);
        }
    }

    public BatchMessage() {
        clear();
    }

    public final void clear() {
        this.items = AccountRecord.emptyArray();
        this.blob = h.e;
        this.compressed = false;
        this.a_3 = -1;
    }
}
