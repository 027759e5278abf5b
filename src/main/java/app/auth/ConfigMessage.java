package app.auth;

import a.a_2;
import a.b_2;
import a.c;
import a.f;

/**
 * The SDK's configuration, sent once with command kind 0.
 */
public final class ConfigMessage extends f {
    public String sessionKey;
    public String owner;
    public String region;
    public String path;
    public String userAgent;
    public String host;
    public String comment;
    public boolean verbose;
    public boolean debug;
    public boolean secure;
    public boolean strict;
    public boolean shared;
    public int retries;
    public RecordMessage settings;

    @Override
    protected final int a() {
        int size = 0;
        if (this.sessionKey != null && !this.sessionKey.isEmpty()) {
            size += c.a(1, this.sessionKey);
        }
        if (this.owner != null && !this.owner.isEmpty()) {
            size += c.a(2, this.owner);
        }
        if (this.region != null && !this.region.isEmpty()) {
            size += c.a(3, this.region);
        }
        if (this.path != null && !this.path.isEmpty()) {
            size += c.a(4, this.path);
        }
        if (this.userAgent != null && !this.userAgent.isEmpty()) {
            size += c.a(5, this.userAgent);
        }
        if (this.host != null && !this.host.isEmpty()) {
            size += c.a(6, this.host);
        }
        if (this.comment != null && !this.comment.isEmpty()) {
            size += c.a(7, this.comment);
        }
        if (this.verbose) {
            size += c.a(8);
        }
        if (this.debug) {
            size += c.a(9);
        }
        if (this.secure) {
            size += c.a(10);
        }
        if (this.strict) {
            size += c.a(11);
        }
        if (this.shared) {
            size += c.a(12);
        }
        if (this.retries != 0) {
            size += c.a(13, this.retries);
        }
        if (this.settings != null) {
            size += c.a(14, this.settings);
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
                    this.sessionKey = input.g();
                    break;
                case 18:
                    this.owner = input.g();
                    break;
                case 26:
                    this.region = input.g();
                    break;
                case 34:
                    this.path = input.g();
                    break;
                case 42:
                    this.userAgent = input.g();
                    break;
                case 50:
                    this.host = input.g();
                    break;
                case 58:
                    this.comment = input.g();
                    break;
                case 64:
                    this.verbose = input.c();
                    break;
                case 72:
                    this.debug = input.c();
                    break;
                case 80:
                    this.secure = input.c();
                    break;
                case 88:
                    this.strict = input.c();
                    break;
                case 96:
                    this.shared = input.c();
                    break;
                case 104:
                    this.retries = input.f();
                    break;
                case 114:
                    if (this.settings == null) {
                        this.settings = new RecordMessage();
                    }
                    input.a(this.settings);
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
        if (this.sessionKey != null && !this.sessionKey.isEmpty()) {
            output.b(1, this.sessionKey);
        }
        if (this.owner != null && !this.owner.isEmpty()) {
            output.b(2, this.owner);
        }
        if (this.region != null && !this.region.isEmpty()) {
            output.b(3, this.region);
        }
        if (this.path != null && !this.path.isEmpty()) {
            output.b(4, this.path);
        }
        if (this.userAgent != null && !this.userAgent.isEmpty()) {
            output.b(5, this.userAgent);
        }
        if (this.host != null && !this.host.isEmpty()) {
            output.b(6, this.host);
        }
        if (this.comment != null && !this.comment.isEmpty()) {
            output.b(7, this.comment);
        }
        if (this.verbose) {
            output.a(8, true);
        }
        if (this.debug) {
            output.a(9, true);
        }
        if (this.secure) {
            output.a(10, true);
        }
        if (this.strict) {
            output.a(11, true);
        }
        if (this.shared) {
            output.a(12, true);
        }
        if (this.retries != 0) {
            output.c(13, this.retries);
        }
        if (this.settings != null) {
            output.b(14, this.settings);
        }
    }

    public ConfigMessage() {
        clear();
    }

    public final void clear() {
        this.sessionKey = "";
        this.owner = "";
        this.region = "";
        this.path = "";
        this.userAgent = "";
        this.host = "";
        this.comment = "";
        this.verbose = false;
        this.debug = false;
        this.secure = false;
        this.strict = false;
        this.shared = false;
        this.retries = 0;
        this.settings = null;
        this.a_3 = -1;
    }
}
