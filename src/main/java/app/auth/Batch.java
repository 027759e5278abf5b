package app.auth;

import a.a_2;
import a.b_2;
import a.c;
import a.d;
import a.f;
import a.h;

import java.util.Arrays;

/**
 * Message with a level, a count, bytes, an owner and a repeated list of nested attributes.
 */
public final class Batch extends f {
    private static volatile Batch[] cache;
    public Record2 owner;
    public int level;
    public int count;
    public byte[] data;
    public AccountRecord attributes[];

    @Override
    protected final int a() {
        int size = 0;
        if (this.level != 0) {
            size = 0 + c.a(1, this.level);
        }
        if (this.owner != null) {
            size += c.a(2, this.owner);
        }
        if (!Arrays.equals(this.data, h.e)) {
            size += c.a(3, this.data);
        }
        // Null entries in attributes are skipped both when sizing and when writing, so they never
        // reach the output.
        if (this.attributes != null && this.attributes.length > 0) {
            for (int i = 0; i < this.attributes.length; i++) {
                AccountRecord element = this.attributes[i];
                if (element != null) {
                    size += c.a(4, element);
                }
            }
        }
        return this.count != 0 ? size + c.b(5, this.count) : size;
    }

    @Override
    public final f a(a_2 input) {
        while (true) {
            int tag = input.h();
            switch (tag) {
                case 0:
                    return this;
                case 8:
                    int value = input.f();
                    // unknown values are skipped
                    switch (value) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                            this.level = value;
                            break;
                    }
                    break;
                case 18:
                    if (this.owner == null) {
                        this.owner = new Record2();
                    }
                    input.a(this.owner);
                    break;
                case 26:
                    this.data = input.d();
                    break;
                case 34:
                    // Counts the consecutive field-4 entries so the array grows once. New entries
                    // are appended after any existing attributes.
                    int arrayLength = h.a(input, 34);
                    int i = this.attributes == null ? 0 : this.attributes.length;
                    AccountRecord[] newAttributes = new AccountRecord[i + arrayLength];
                    if (i != 0) {
                        System.arraycopy(this.attributes, 0, newAttributes, 0, i);
                    }
                    // Every element except the last reads the tag that follows it. That tag is
                    // known to be another field-4 entry because of the count.
                    while (i < newAttributes.length - 1) {
                        newAttributes[i] = new AccountRecord();
                        input.a(newAttributes[i]);
                        input.h();
                        i++;
                    }
                    // the last element is not followed by another tag
                    newAttributes[i] = new AccountRecord();
                    input.a(newAttributes[i]);
                    this.attributes = newAttributes;
                    break;
                case 40:
                    this.count = input.f();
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
        if (this.level != 0) {
            output.c(1, this.level);
        }
        if (this.owner != null) {
            output.b(2, this.owner);
        }
        if (!Arrays.equals(this.data, h.e)) {
            output.b(3, this.data);
        }
        if (this.attributes != null && this.attributes.length > 0) {
            for (int i = 0; i < this.attributes.length; i++) {
                AccountRecord element = this.attributes[i];
                if (element != null) {
                    output.b(4, element);
                }
            }
        }
        if (this.count != 0) {
            output.e(5, this.count);
        }
    }

    public Batch() {
        clear();
    }

    public static Batch[] emptyArray() {
        if (cache == null) {
            synchronized (d.b) {
                if (cache == null) {
                    cache = new Batch[0];
                }
            }
        }
        return cache;
    }

    public final void clear() {
        this.level = 0;
        this.owner = null;
        this.data = h.e;
        // Attributes start as the shared empty AccountRecord array, so repeated reads append to a
        // zero-length list instead of a null one.
        this.attributes = AccountRecord.emptyArray();
        this.count = 0;
        this.a_3 = -1;
    }
}
