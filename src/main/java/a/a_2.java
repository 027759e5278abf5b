package a;

import com.google.protobuf.nano.CodedInputByteBufferNano;

import java.io.IOException;

/**
 * Reader over a javanano input; a read error leaves as the unchecked e.
 */
public final class a_2 {
    final CodedInputByteBufferNano in;

    public a_2(CodedInputByteBufferNano in) {
        this.in = in;
    }

    private interface Read<T> {
        T run() throws IOException;
    }

    private static <T> T read(Read<T> read) {
        try {
            return read.run();
        } catch (IOException ex) {
            throw new e(ex);
        }
    }

    public int h() { return read(in::readTag); }

    public int f() { return read(in::readRawVarint32); }

    public long i() { return read(in::readInt64); }

    public boolean c() { return read(in::readBool); }

    public byte[] d() { return read(in::readBytes); }

    public String g() { return read(in::readString); }

    public boolean e(int tag) { return read(() -> in.skipField(tag)); }

    public void a(f message) {
        read(() -> {
            in.readMessage(message);
            return null;
        });
    }

    public int c(int length) { return read(() -> in.pushLimit(length)); }

    public void b(int limit) { in.popLimit(limit); }

    public int a() { return in.getBytesUntilLimit(); }

    public int b() { return in.getPosition(); }

    public void d(int position) { in.rewindToPosition(position); }
}
