package a;

import com.google.protobuf.nano.CodedOutputByteBufferNano;

import java.io.IOException;

/**
 * Writer over a javanano output, with the field size functions.
 */
public final class c {
    private final CodedOutputByteBufferNano out;

    c(CodedOutputByteBufferNano out) {
        this.out = out;
    }

    public static int a(int field, int value) { return CodedOutputByteBufferNano.computeInt32Size(field, value); }

    public static int b(int field, int value) { return CodedOutputByteBufferNano.computeUInt32Size(field, value); }

    public static int a(int field, long value) { return CodedOutputByteBufferNano.computeInt64Size(field, value); }

    public static int a(int field, byte[] value) { return CodedOutputByteBufferNano.computeBytesSize(field, value); }

    public static int a(int field, String value) { return CodedOutputByteBufferNano.computeStringSize(field, value); }

    public static int a(int field, f value) { return CodedOutputByteBufferNano.computeMessageSize(field, value); }

    /** Size of a bool field. */
    public static int a(int field) { return CodedOutputByteBufferNano.computeBoolSize(field, true); }

    public static int a(String value) { return CodedOutputByteBufferNano.computeStringSizeNoTag(value); }

    public static int b(int value) { return CodedOutputByteBufferNano.computeRawVarint32Size(value); }

    public static int c(int field) { return CodedOutputByteBufferNano.computeTagSize(field); }

    private interface Write {
        void run() throws IOException;
    }

    private static void write(Write write) throws b_2 {
        try {
            write.run();
        } catch (b_2 ex) {
            throw ex;
        } catch (IOException ex) {
            throw new b_2(ex);
        }
    }

    public void a(int field, boolean value) throws b_2 { write(() -> out.writeBool(field, value)); }

    public void b(int field, byte[] value) throws b_2 { write(() -> out.writeBytes(field, value)); }

    public void b(int field, String value) throws b_2 { write(() -> out.writeString(field, value)); }

    public void b(int field, f value) throws b_2 { write(() -> out.writeMessage(field, value)); }

    public void b(int field, long value) throws b_2 { write(() -> out.writeInt64(field, value)); }

    public void c(int field, int value) throws b_2 { write(() -> out.writeInt32(field, value)); }

    public void d(int field, int value) throws b_2 { write(() -> out.writeSInt32(field, value)); }

    public void e(int field, int value) throws b_2 { write(() -> out.writeUInt32(field, value)); }
}
