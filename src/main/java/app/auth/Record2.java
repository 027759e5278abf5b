package app.auth;

/**
 * Repeated fields (tags, codes) are appended to on each read rather than replaced. Reading into a
 * used instance without calling clear() therefore accumulates entries.
 */
public final class Record2 extends a.f {
    private static volatile Record2[] _emptyArray;
    public static Record2[] emptyArray() {
        // Lazily initializes the empty array
        if (_emptyArray == null) {
            synchronized(a.d.b) {
                if (_emptyArray == null) {
                    _emptyArray = new Record2[0];
                }
            }
        }
        return _emptyArray;
    }
    public int kind = 0;
    public byte[] digest = a.h.e;
    public byte[] signature = a.h.e;
    public byte[] nonce = a.h.e;
    public String name = "";
    public String[] tags = a.h.c;
    public int weight = 0;
    public int count = 0;
    public String label = "";
    public byte[] checksum = a.h.e;
    public byte[] extra = a.h.e;
    public int flags = 0;
    public long timestamp = 0L;
    public int[] codes = a.h.a;
    public int offset = 0;
    public int delta = 0;
    public String host = "";
    public String path = "";
    public byte[] data = a.h.e;
    public byte[] meta = a.h.e;

    public Record2() {
        clear();
    }

    public final void clear() {
        kind = 0;
        digest = a.h.e;
        signature = a.h.e;
        nonce = a.h.e;
        name = "";
        tags = a.h.c;
        weight = 0;
        count = 0;
        label = "";
        checksum = a.h.e;
        extra = a.h.e;
        flags = 0;
        timestamp = 0L;
        codes = a.h.a;
        offset = 0;
        delta = 0;
        host = "";
        path = "";
        data = a.h.e;
        meta = a.h.e;
        a_3 = -1;
    }

    @Override
    public final void a(a.c output)
    throws a.b_2 {
        if (this.kind != 0) {
            output.e(1, this.kind);
        }
        if (!java.util.Arrays.equals(this.digest, a.h.e)) {
            output.b(2, this.digest);
        }
        if (!java.util.Arrays.equals(this.signature, a.h.e)) {
            output.b(3, this.signature);
        }
        if (!java.util.Arrays.equals(this.nonce, a.h.e)) {
            output.b(4, this.nonce);
        }
        if (!this.name.equals("")) {
            output.b(5, this.name);
        }
        // Null entries are skipped here and in the size method, so they never appear in the
        // output.
        if (this.tags != null && this.tags.length > 0) {
            for (int i = 0; i < this.tags.length; i++) {
                String element = this.tags[i];
                if (element != null) {
                    output.b(6, element);
                }
            }
        }
        if (this.weight != 0) {
            output.e(7, this.weight);
        }
        if (this.count != 0) {
            output.e(8, this.count);
        }
        if (!this.label.equals("")) {
            output.b(9, this.label);
        }
        if (!java.util.Arrays.equals(this.checksum, a.h.e)) {
            output.b(10, this.checksum);
        }
        if (!java.util.Arrays.equals(this.extra, a.h.e)) {
            output.b(11, this.extra);
        }
        if (this.flags != 0) {
            output.e(12, this.flags);
        }
        if (this.timestamp != 0L) {
            output.b(13, this.timestamp);
        }
        // Codes are written one tag per element, not packed. Reading still accepts both forms, tag
        // 112 and tag 114.
        if (this.codes != null && this.codes.length > 0) {
            for (int i = 0; i < this.codes.length; i++) {
                output.c(14, this.codes[i]);
            }
        }
        if (this.offset != 0) {
            output.d(15, this.offset);
        }
        if (this.delta != 0) {
            output.d(16, this.delta);
        }
        if (!this.host.equals("")) {
            output.b(19, this.host);
        }
        if (!this.path.equals("")) {
            output.b(20, this.path);
        }
        if (!java.util.Arrays.equals(this.data, a.h.e)) {
            output.b(21, this.data);
        }
        if (!java.util.Arrays.equals(this.meta, a.h.e)) {
            output.b(22, this.meta);
        }
    }

    @Override
    protected final int a() {
        int size = 0;

        if (this.kind != 0) {
            size += a.c.b(1, this.kind);
        }
        if (!java.util.Arrays.equals(this.digest, a.h.e)) {
            size += a.c.a(2, this.digest);
        }
        if (!java.util.Arrays.equals(this.signature, a.h.e)) {
            size += a.c.a(3, this.signature);
        }
        if (!java.util.Arrays.equals(this.nonce, a.h.e)) {
            size += a.c.a(4, this.nonce);
        }
        if (!this.name.equals("")) {
            size += a.c.a(5, this.name);
        }
        if (this.tags != null && this.tags.length > 0) {
            int dataCount = 0;
            int dataSize = 0;
            for (int i = 0; i < this.tags.length; i++) {
                String element = this.tags[i];
                if (element != null) {
                    dataCount++;
                    dataSize += a.c.a(element);
                }
            }
            // Each tag byte counts once per non-null element. Field 6's tag, 50, fits in one byte
            // because it is below 128.
            size += dataSize;
            size += 1 * dataCount;
        }
        if (this.weight != 0) {
            size += a.c.b(7, this.weight);
        }
        if (this.count != 0) {
            size += a.c.b(8, this.count);
        }
        if (!this.label.equals("")) {
            size += a.c.a(9, this.label);
        }
        if (!java.util.Arrays.equals(this.checksum, a.h.e)) {
            size += a.c.a(10, this.checksum);
        }
        if (!java.util.Arrays.equals(this.extra, a.h.e)) {
            size += a.c.a(11, this.extra);
        }
        if (this.flags != 0) {
            size += a.c.b(12, this.flags);
        }
        if (this.timestamp != 0L) {
            size += a.c.a(13, this.timestamp);
        }
        if (this.codes != null && this.codes.length > 0) {
            int dataSize = 0;
            for (int i = 0; i < this.codes.length; i++) {
                int element = this.codes[i];
                // A negative int is sign-extended to 64 bits as a varint, which always takes 10
                // bytes. For example, -1 costs 10 bytes, not 5.
                dataSize += element >= 0
                    ? a.c.b(element)
                    : 10;
            }
            size += dataSize;
            // One tag byte per element, including values that are filtered out on reading.
            size += 1 * this.codes.length;
        }
        if (this.offset != 0) {
            // tag size plus the zigzag-encoded value
            size += a.c.c(15) + a.c.b(this.offset >> 31 ^ this.offset << 1);
        }
        // Same zigzag size rule as offset. For example, delta = -1 encodes as 1, and delta = 1
        // encodes as 2.
        if (this.delta != 0) {
            size += a.c.c(16) + a.c.b(this.delta >> 31 ^ this.delta << 1);
        }
        if (!this.host.equals("")) {
            size += a.c.a(19, this.host);
        }
        if (!this.path.equals("")) {
            size += a.c.a(20, this.path);
        }
        if (!java.util.Arrays.equals(this.data, a.h.e)) {
            size += a.c.a(21, this.data);
        }
        if (!java.util.Arrays.equals(this.meta, a.h.e)) {
            size += a.c.a(22, this.meta);
        }
        return size;
    }

    @Override
    public final a.f a(a.a_2 input)
    throws a.e {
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
                case 8: {
                    this.kind = input.f();
                    break;
                }
                case 18: {
                    this.digest = input.d();
                    break;
                }
                case 26: {
                    this.signature = input.d();
                    break;
                }
                case 34: {
                    this.nonce = input.d();
                    break;
                }
                case 42: {
                    this.name = input.g();
                    break;
                }
                case 50: {
                    // Tag 50 is field 6, length-delimited. Consecutive repeats are read in one
                    // pass. The loop consumes the tag between elements but not after the last one.
                    int arrayLength = a.h.a(input, 50);
                    int i = this.tags == null ? 0 : this.tags.length;
                    String[] newArray = new String[i + arrayLength];
                    if (i != 0) {
                        System.arraycopy(this.tags, 0, newArray, 0, i);
                    }
                    for (; i < newArray.length - 1; ++i) {
                        newArray[i] = input.g();
                        input.h();
                    }
                    newArray[i] = input.g();
                    this.tags = newArray;
                    break;
                }
                case 56: {
                    this.weight = input.f();
                    break;
                }
                case 64: {
                    this.count = input.f();
                    break;
                }
                case 74: {
                    this.label = input.g();
                    break;
                }
                case 82: {
                    this.checksum = input.d();
                    break;
                }
                case 90: {
                    this.extra = input.d();
                    break;
                }
                case 96: {
                    this.flags = input.f();
                    break;
                }
                case 104: {
                    this.timestamp = input.i();
                    break;
                }
                case 112: {
                    // Tag 112 is field 14 as a plain varint. Values outside 0 to 4 are dropped, so
                    // distinct counts only the kept ones.
                    int arrayLength = a.h.a(input, 112);
                    int[] newArray = new int[arrayLength];
                    int distinct = 0;
                    for (int i = 0; i < arrayLength; ++i) {
                        if (i != 0) {
                            input.h();
                        }
                        int value = input.f();
                        switch (value) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                                newArray[distinct++] = value;
                                break;
                        }
                    }
                    if (distinct != 0) {
                        int i = this.codes == null ? 0 : this.codes.length;
                        // The read array is reused directly only when nothing existed before and
                        // nothing was filtered out. Otherwise it is copied after the existing
                        // codes.
                        if (i == 0 && distinct == newArray.length) {
                            this.codes = newArray;
                            break;
                        }
                        int[] newArray2 = new int[i + distinct];
                        if (i != 0) {
                            System.arraycopy(this.codes, 0, newArray2, 0, i);
                        }
                        System.arraycopy(newArray, 0, newArray2, i, distinct);
                        this.codes = newArray2;
                    }
                    break;
                }
                // Tag 114 is field 14 packed (wire type 2). A first pass counts the kept values so
                // the array is sized once. The input is then rewound to pos for a second pass.
                case 114: {
                    int length = input.f();
                    int oldLimit = input.c(length);
                    int arrayLength = 0;
                    int pos = input.b();
                    while (input.a() > 0) {
                        switch (input.f()) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                                ++arrayLength;
                                break;
                        }
                    }
                    if (arrayLength != 0) {
                        input.d(pos);
                        int i = this.codes == null ? 0 : this.codes.length;
                        int[] newArray = new int[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(this.codes, 0, newArray, 0, i);
                        }
                        while (input.a() > 0) {
                            int value = input.f();
                            switch (value) {
                                case 0:
                                case 1:
                                case 2:
                                case 3:
                                case 4:
                                    newArray[i++] = value;
                                    break;
                            }
                        }
                        this.codes = newArray;
                    }
                    // Restores the outer limit saved before the packed block, so reading resumes
                    // past it.
                    input.b(oldLimit);
                    break;
                }
                case 120: {
                    // zigzag-decode the raw varint
                    int value = input.f();
                    // For example, raw 3 decodes to -2, and raw 4 decodes to 2.
                    this.offset = -(value & 1) ^ value >>> 1;
                    break;
                }
                case 128: {
                    int value = input.f();
                    // Same zigzag decode as offset.
                    this.delta = -(value & 1) ^ value >>> 1;
                    break;
                }
                case 154: {
                    this.host = input.g();
                    break;
                }
                case 162: {
                    this.path = input.g();
                    break;
                }
                case 170: {
                    this.data = input.d();
                    break;
                }
                case 178: {
                    this.meta = input.d();
                    break;
                }
            }
        }
    }
}
