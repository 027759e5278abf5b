package app.auth;

/**
 * Chunks is repeated and appended on each read. Clear before reusing an instance to avoid mixing
 * old and new chunks.
 */
public final class Envelope extends a.f {
    private static volatile Envelope[] _emptyArray;
    public static Envelope[] emptyArray() {
        // Lazily initializes the empty array
        if (_emptyArray == null) {
            synchronized(a.d.b) {
                if (_emptyArray == null) {
                    _emptyArray = new Envelope[0];
                }
            }
        }
        return _emptyArray;
    }
    public byte[] header = a.h.e;
    public byte[] body = a.h.e;
    public byte[][] chunks = a.h.d;
    public byte[] trailer = a.h.e;
    public long startTime = 0L;
    public long endTime = 0L;
    public boolean active = false;
    public boolean locked = false;
    public long version = 0L;
    public byte[] salt = a.h.e;
    public byte[] iv = a.h.e;
    public byte[] tag = a.h.e;
    public byte[] mac = a.h.e;
    public int mode = 0;
    public long expiry = 0L;

    public Envelope() {
        clear();
    }

    public final void clear() {
        header = a.h.e;
        body = a.h.e;
        chunks = a.h.d;
        trailer = a.h.e;
        startTime = 0L;
        endTime = 0L;
        active = false;
        locked = false;
        version = 0L;
        salt = a.h.e;
        iv = a.h.e;
        tag = a.h.e;
        mac = a.h.e;
        mode = 0;
        expiry = 0L;
        a_3 = -1;
    }

    @Override
    public final void a(a.c output)
    throws a.b_2 {
        if (!java.util.Arrays.equals(this.header, a.h.e)) {
            output.b(1, this.header);
        }
        if (!java.util.Arrays.equals(this.body, a.h.e)) {
            output.b(2, this.body);
        }
        // Null chunks are skipped. A zero-length chunk is still written, because only null is
        // tested.
        if (this.chunks != null && this.chunks.length > 0) {
            for (int i = 0; i < this.chunks.length; i++) {
                byte[] element = this.chunks[i];
                if (element != null) {
                    output.b(3, element);
                }
            }
        }
        if (!java.util.Arrays.equals(this.trailer, a.h.e)) {
            output.b(4, this.trailer);
        }
        if (this.startTime != 0L) {
            output.b(5, this.startTime);
        }
        if (this.endTime != 0L) {
            output.b(6, this.endTime);
        }
        if (this.active != false) {
            output.a(7, this.active);
        }
        if (this.locked != false) {
            output.a(8, this.locked);
        }
        if (this.version != 0L) {
            output.b(9, this.version);
        }
        if (!java.util.Arrays.equals(this.salt, a.h.e)) {
            output.b(10, this.salt);
        }
        if (!java.util.Arrays.equals(this.iv, a.h.e)) {
            output.b(11, this.iv);
        }
        if (!java.util.Arrays.equals(this.tag, a.h.e)) {
            output.b(12, this.tag);
        }
        if (!java.util.Arrays.equals(this.mac, a.h.e)) {
            output.b(13, this.mac);
        }
        if (this.mode != 0) {
            output.e(14, this.mode);
        }
        if (this.expiry != 0L) {
            output.b(15, this.expiry);
        }
    }

    @Override
    protected final int a() {
        int size = 0;

        if (!java.util.Arrays.equals(this.header, a.h.e)) {
            size += a.c.a(1, this.header);
        }
        if (!java.util.Arrays.equals(this.body, a.h.e)) {
            size += a.c.a(2, this.body);
        }
        if (this.chunks != null && this.chunks.length > 0) {
            int dataCount = 0;
            int dataSize = 0;
            for (int i = 0; i < this.chunks.length; i++) {
                byte[] element = this.chunks[i];
                if (element != null) {
                    dataCount++;
                    // Per chunk: a length prefix plus the bytes, with one tag byte added below.
                    // Field 3's tag, 26, fits in one byte.
                    dataSize += a.c.b(element.length);
                    dataSize += element.length;
                }
            }
            // Adds one byte per non-null chunk for the tag.
            size += dataSize;
            size += 1 * dataCount;
        }
        if (!java.util.Arrays.equals(this.trailer, a.h.e)) {
            size += a.c.a(4, this.trailer);
        }
        if (this.startTime != 0L) {
            size += a.c.a(5, this.startTime);
        }
        if (this.endTime != 0L) {
            size += a.c.a(6, this.endTime);
        }
        if (this.active != false) {
            size += a.c.a(7);
        }
        if (this.locked != false) {
            size += a.c.a(8);
        }
        if (this.version != 0L) {
            size += a.c.a(9, this.version);
        }
        if (!java.util.Arrays.equals(this.salt, a.h.e)) {
            size += a.c.a(10, this.salt);
        }
        if (!java.util.Arrays.equals(this.iv, a.h.e)) {
            size += a.c.a(11, this.iv);
        }
        if (!java.util.Arrays.equals(this.tag, a.h.e)) {
            size += a.c.a(12, this.tag);
        }
        if (!java.util.Arrays.equals(this.mac, a.h.e)) {
            size += a.c.a(13, this.mac);
        }
        if (this.mode != 0) {
            size += a.c.b(14, this.mode);
        }
        if (this.expiry != 0L) {
            size += a.c.a(15, this.expiry);
        }
        return size;
    }

    @Override
    public final a.f a(a.a_2 input)
    throws a.e {
        while (true) {
            // Tags follow (field << 3) | type. For example, 112 is field 14 varint, and 120 is
            // field 15 varint.
            int tag = input.h();
            switch (tag) {
                case 0:
                    return this;
                default: {
                    // Tags not listed are passed to input.e. Reading stops when it returns false.
                    if (!input.e(tag)) {
                        return this;
                    }
                    break;
                }
                case 10: {
                    this.header = input.d();
                    break;
                }
                case 18: {
                    this.body = input.d();
                    break;
                }
                case 26: {
                    // Tag 26 is field 3, length-delimited. Back-to-back repeats are read together,
                    // and the tag before each element after the first is consumed inside the loop.
                    int arrayLength = a.h.a(input, 26);
                    int i = this.chunks == null ? 0 : this.chunks.length;
                    byte[][] newArray = new byte[i + arrayLength][];
                    if (i != 0) {
                        System.arraycopy(this.chunks, 0, newArray, 0, i);
                    }
                    for (; i < newArray.length - 1; ++i) {
                        newArray[i] = input.d();
                        input.h();
                    }
                    // The last element is read without consuming a following tag. The outer loop
                    // reads that tag next.
                    newArray[i] = input.d();
                    this.chunks = newArray;
                    break;
                }
                case 34: {
                    this.trailer = input.d();
                    break;
                }
                case 40: {
                    this.startTime = input.i();
                    break;
                }
                case 48: {
                    this.endTime = input.i();
                    break;
                }
                case 56: {
                    this.active = input.c();
                    break;
                }
                case 64: {
                    this.locked = input.c();
                    break;
                }
                case 72: {
                    this.version = input.i();
                    break;
                }
                case 82: {
                    this.salt = input.d();
                    break;
                }
                case 90: {
                    this.iv = input.d();
                    break;
                }
                case 98: {
                    this.tag = input.d();
                    break;
                }
                case 106: {
                    this.mac = input.d();
                    break;
                }
                case 112: {
                    this.mode = input.f();
                    break;
                }
                case 120: {
                    this.expiry = input.i();
                    break;
                }
            }
        }
    }
}
