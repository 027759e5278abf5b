package app.auth;

import a.a_2;
import a.b_2;
import a.c;
import a.d;
import a.e;
import a.f;
import a.h;

import java.util.Arrays;

/**
 * Large message mixing scalars, byte arrays and nested messages. Nested fields are null when
 * absent, and byte arrays equal the shared empty array when absent.
 */
public final class Record extends f {
    private static volatile Record[] cache;
    public NestedListMessage extra;
    public int status;
    public byte[] digest;
    public boolean flagged;
    public byte[] payload;
    public boolean cached;
    public byte[] token;
    public int level;
    public boolean active;
    public int kind;
    public Record2 owner;
    public boolean hidden;
    public boolean archived;
    public long size;
    public boolean ready;
    public boolean locked;
    public TogglePayload geo;
    public AccountRecord header;
    public int mode;
    public Timestamp stamp;
    public Payload2 meta;

    /**
     * The field order and conditions here mirror the writer exactly, so the computed size equals
     * the written length.
     */
    @Override
    protected final int a() {
        int size = 0;
        if (this.kind != 0) {
            size = 0 + c.b(1, this.kind);
        }
        if (this.status != 0) {
            size += c.a(2, this.status);
        }
        if (this.header != null) {
            size += c.a(3, this.header);
        }
        if (this.active) {
            size += c.a(6);
        }
        if (this.cached) {
            size += c.a(7);
        }
        if (this.hidden) {
            size += c.a(10);
        }
        if (this.level != 0) {
            size += c.a(11, this.level);
        }
        if (this.meta != null) {
            size += c.a(12, this.meta);
        }
        if (this.owner != null) {
            size += c.a(13, this.owner);
        }
        if (this.locked) {
            size += c.a(14);
        }
        // Byte arrays count only when their contents are non-empty, matching the writer's
        // Arrays.equals checks.
        if (!Arrays.equals(this.token, h.e)) {
            size += c.a(15, this.token);
        }
        if (!Arrays.equals(this.digest, h.e)) {
            size += c.a(16, this.digest);
        }
        if (this.flagged) {
            size += c.a(17);
        }
        if (this.size != 0) {
            size += c.a(18, this.size);
        }
        if (!Arrays.equals(this.payload, h.e)) {
            size += c.a(19, this.payload);
        }
        if (this.geo != null) {
            size += c.a(20, this.geo);
        }
        if (this.stamp != null) {
            size += c.a(21, this.stamp);
        }
        if (this.extra != null) {
            size += c.a(22, this.extra);
        }
        if (this.archived) {
            size += c.a(23);
        }
        if (this.ready) {
            size += c.a(24);
        }
        return this.mode != 0 ? size + c.a(25, this.mode) : size;
    }

    @Override
    public final f a(a_2 input) throws e {
        while (true) {
            // Nested messages are created on first sight and then merged into, so repeated
            // occurrences of one tag combine rather than replace.
            int tag = input.h();
            switch (tag) {
                case 0:
                    return this;
                case 8:
                    this.kind = input.f();
                    break;
                case 16:
                    int value = input.f();
                    // unknown values are skipped
                    switch (value) {
                        case 0:
                        case 1:
                        case 2:
                        case 4:
                        case 5:
                            this.status = value;
                            break;
                    }
                    break;
                case 26:
                    if (this.header == null) {
                        this.header = new AccountRecord();
                    }
                    input.a(this.header);
                    break;
                case 48:
                    this.active = input.c();
                    break;
                case 56:
                    this.cached = input.c();
                    break;
                case 80:
                    this.hidden = input.c();
                    break;
                case 88:
                    int value2 = input.f();
                    // Accepted level values are 0 through 6; anything else keeps the previous
                    // level.
                    switch (value2) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                            this.level = value2;
                            break;
                    }
                    break;
                case 98:
                    if (this.meta == null) {
                        this.meta = new Payload2();
                    }
                    input.a(this.meta);
                    break;
                case 106:
                    if (this.owner == null) {
                        this.owner = new Record2();
                    }
                    input.a(this.owner);
                    break;
                case 112:
                    this.locked = input.c();
                    break;
                case 122:
                    this.token = input.d();
                    break;
                // Tags from 130 upward take two bytes on the wire, which is why field 16 uses 130
                // for its length-delimited form.
                case 130:
                    this.digest = input.d();
                    break;
                case 136:
                    this.flagged = input.c();
                    break;
                case 144:
                    this.size = input.i();
                    break;
                case 154:
                    this.payload = input.d();
                    break;
                case 162:
                    if (this.geo == null) {
                        this.geo = new TogglePayload();
                    }
                    input.a(this.geo);
                    break;
                case 170:
                    if (this.stamp == null) {
                        this.stamp = new Timestamp();
                    }
                    input.a(this.stamp);
                    break;
                case 178:
                    if (this.extra == null) {
                        this.extra = new NestedListMessage();
                    }
                    input.a(this.extra);
                    break;
                case 184:
                    this.archived = input.c();
                    break;
                case 192:
                    this.ready = input.c();
                    break;
                case 200:
                    int value3 = input.f();
                    // Accepted mode values are 0 through 11; anything else keeps the previous
                    // mode.
                    switch (value3) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                            this.mode = value3;
                            break;
                    }
                    break;
                default:
                    // Unknown tags are skipped. Reading stops with the fields read so far when the
                    // skip call returns false.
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
            output.e(1, this.kind);
        }
        if (this.status != 0) {
            output.c(2, this.status);
        }
        if (this.header != null) {
            output.b(3, this.header);
        }
        if (this.active) {
            output.a(6, this.active);
        }
        if (this.cached) {
            output.a(7, this.cached);
        }
        if (this.hidden) {
            output.a(10, this.hidden);
        }
        if (this.level != 0) {
            output.c(11, this.level);
        }
        if (this.meta != null) {
            output.b(12, this.meta);
        }
        if (this.owner != null) {
            output.b(13, this.owner);
        }
        if (this.locked) {
            output.a(14, this.locked);
        }
        if (!Arrays.equals(this.token, h.e)) {
            output.b(15, this.token);
        }
        if (!Arrays.equals(this.digest, h.e)) {
            output.b(16, this.digest);
        }
        if (this.flagged) {
            output.a(17, this.flagged);
        }
        if (this.size != 0) {
            output.b(18, this.size);
        }
        if (!Arrays.equals(this.payload, h.e)) {
            output.b(19, this.payload);
        }
        if (this.geo != null) {
            output.b(20, this.geo);
        }
        if (this.stamp != null) {
            output.b(21, this.stamp);
        }
        if (this.extra != null) {
            output.b(22, this.extra);
        }
        if (this.archived) {
            output.a(23, this.archived);
        }
        if (this.ready) {
            output.a(24, this.ready);
        }
        if (this.mode != 0) {
            output.c(25, this.mode);
        }
    }

    public Record() {
        clear();
    }

    /**
     * Builds the zero-length array once under the shared lock, as in KeyValue.
     */
    public static Record[] emptyArray() {
        if (cache == null) {
            synchronized (d.b) {
                if (cache == null) {
                    cache = new Record[0];
                }
            }
        }
        return cache;
    }

    /**
     * Nested messages are dropped rather than cleared, so old references held elsewhere are never
     * reset by this method.
     */
    public final void clear() {
        this.kind = 0;
        this.status = 0;
        this.header = null;
        this.active = false;
        this.cached = false;
        this.hidden = false;
        this.level = 0;
        this.meta = null;
        this.owner = null;
        this.locked = false;
        this.token = h.e;
        this.digest = h.e;
        this.flagged = false;
        this.size = 0;
        this.payload = h.e;
        this.geo = null;
        this.stamp = null;
        this.extra = null;
        this.archived = false;
        this.ready = false;
        this.mode = 0;
        this.a_3 = -1;
    }
}
