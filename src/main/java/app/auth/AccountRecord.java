package app.auth;

import a.a_2;
import a.b_2;
import a.c;
import a.d;
import a.f;

/**
 * An account: its index, server, names and login times.
 */
public final class AccountRecord extends f {
    private static volatile AccountRecord[] cache;
    public int index;
    public long lastLogin;
    public Record2 server;
    public String displayName;
    public long lastAttempt;
    public String userId;

    @Override
    protected final int a() {
        int size = 0;
        if (this.index != 0) {
            size += c.a(1, this.index);
        }
        if (this.lastLogin != 0) {
            size += c.a(2, this.lastLogin);
        }
        if (this.server != null) {
            size += c.a(3, this.server);
        }
        if (this.displayName != null && !this.displayName.isEmpty()) {
            size += c.a(4, this.displayName);
        }
        if (this.lastAttempt != 0) {
            size += c.a(5, this.lastAttempt);
        }
        if (this.userId != null && !this.userId.isEmpty()) {
            size += c.a(6, this.userId);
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
                    this.index = input.f();
                    break;
                case 16:
                    this.lastLogin = input.i();
                    break;
                case 26:
                    if (this.server == null) {
                        this.server = new Record2();
                    }
                    input.a(this.server);
                    break;
                case 34:
                    this.displayName = input.g();
                    break;
                case 40:
                    this.lastAttempt = input.i();
                    break;
                case 50:
                    this.userId = input.g();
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
        if (this.index != 0) {
            output.c(1, this.index);
        }
        if (this.lastLogin != 0) {
            output.b(2, this.lastLogin);
        }
        if (this.server != null) {
            output.b(3, this.server);
        }
        if (this.displayName != null && !this.displayName.isEmpty()) {
            output.b(4, this.displayName);
        }
        if (this.lastAttempt != 0) {
            output.b(5, this.lastAttempt);
        }
        if (this.userId != null && !this.userId.isEmpty()) {
            output.b(6, this.userId);
        }
    }

    public AccountRecord() {
        clear();
    }

    public static AccountRecord[] emptyArray() {
        if (cache == null) {
            synchronized (d.b) {
                if (cache == null) {
                    cache = new AccountRecord[0];
                }
            }
        }
        return cache;
    }

    public final void clear() {
        this.index = 0;
        this.lastLogin = 0L;
        this.server = null;
        this.displayName = "";
        this.lastAttempt = 0L;
        this.userId = "";
        this.a_3 = -1;
    }
}
