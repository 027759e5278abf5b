package app.auth;

import a.a_2;
import a.b_2;
import a.c;
import a.d;
import a.f;
import a.h;

import java.util.Arrays;

/**
 * One history record: its kind, uid, account, info and last change.
 */
public final class DataEnvelope extends f {
    private static volatile DataEnvelope[] cache;
    public int kind;
    public byte[] payload;
    public AccountRecord header;
    public Payload2 detail;
    public boolean archived;
    public long sequence;

    @Override
    protected final int a() {
        int size = 0;
        if (this.kind != 0) {
            size += c.a(1, this.kind);
        }
        if (!Arrays.equals(this.payload, h.e)) {
            size += c.a(2, this.payload);
        }
        if (this.header != null) {
            size += c.a(3, this.header);
        }
        if (this.detail != null) {
            size += c.a(4, this.detail);
        }
        if (this.archived) {
            size += c.a(5);
        }
        if (this.sequence != 0) {
            size += c.a(6, this.sequence);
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
                    this.kind = input.f();
                    break;
                case 18:
                    this.payload = input.d();
                    break;
                case 26:
                    if (this.header == null) {
                        this.header = new AccountRecord();
                    }
                    input.a(this.header);
                    break;
                case 34:
                    if (this.detail == null) {
                        this.detail = new Payload2();
                    }
                    input.a(this.detail);
                    break;
                case 40:
                    this.archived = input.c();
                    break;
                case 48:
                    this.sequence = input.i();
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
        if (this.kind != 0) {
            output.c(1, this.kind);
        }
        if (!Arrays.equals(this.payload, h.e)) {
            output.b(2, this.payload);
        }
        if (this.header != null) {
            output.b(3, this.header);
        }
        if (this.detail != null) {
            output.b(4, this.detail);
        }
        if (this.archived) {
            output.a(5, true);
        }
        if (this.sequence != 0) {
            output.b(6, this.sequence);
        }
    }

    public DataEnvelope() {
        clear();
    }

    public static DataEnvelope[] emptyArray() {
        if (cache == null) {
            synchronized (d.b) {
                if (cache == null) {
                    cache = new DataEnvelope[0];
                }
            }
        }
        return cache;
    }

    public final void clear() {
        this.kind = 0;
        this.payload = h.e;
        this.header = null;
        this.detail = null;
        this.archived = false;
        this.sequence = 0L;
        this.a_3 = -1;
    }
}
