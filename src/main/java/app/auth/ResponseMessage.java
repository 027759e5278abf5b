package app.auth;

import a.a_2;
import a.b_2;
import a.c;
import a.f;

/**
 * A flow: its kind, the current and previous interaction, its result and session.
 */
public final class ResponseMessage extends f {
    public int kind;
    public RequestMessage first;
    public RequestMessage second;
    public int count;
    public Record detail;

    @Override
    protected final int a() {
        int size = 0;
        if (this.kind != 0) {
            size += c.a(1, this.kind);
        }
        if (this.first != null) {
            size += c.a(2, this.first);
        }
        if (this.second != null) {
            size += c.a(3, this.second);
        }
        if (this.count != 0) {
            size += c.a(4, this.count);
        }
        if (this.detail != null) {
            size += c.a(5, this.detail);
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
                    if (this.first == null) {
                        this.first = new RequestMessage();
                    }
                    input.a(this.first);
                    break;
                case 26:
                    if (this.second == null) {
                        this.second = new RequestMessage();
                    }
                    input.a(this.second);
                    break;
                case 32:
                    this.count = input.f();
                    break;
                case 42:
                    if (this.detail == null) {
                        this.detail = new Record();
                    }
                    input.a(this.detail);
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
        if (this.first != null) {
            output.b(2, this.first);
        }
        if (this.second != null) {
            output.b(3, this.second);
        }
        if (this.count != 0) {
            output.c(4, this.count);
        }
        if (this.detail != null) {
            output.b(5, this.detail);
        }
    }

    public ResponseMessage() {
        clear();
    }

    public final void clear() {
        this.kind = 0;
        this.first = null;
        this.second = null;
        this.count = 0;
        this.detail = null;
        this.a_3 = -1;
    }
}
