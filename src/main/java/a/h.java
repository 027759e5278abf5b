package a;

import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Shared empty arrays and the repeated-field counter.
 */
public final class h {
    public static final int[] a = WireFormatNano.EMPTY_INT_ARRAY;
    public static final boolean[] b = WireFormatNano.EMPTY_BOOLEAN_ARRAY;
    public static final String[] c = WireFormatNano.EMPTY_STRING_ARRAY;
    public static final byte[][] d = WireFormatNano.EMPTY_BYTES_ARRAY;
    public static final byte[] e = WireFormatNano.EMPTY_BYTES;

    private h() {}

    /** Counts the run of fields with this tag, the current one included. */
    public static int a(a_2 input, int tag) {
        try {
            return WireFormatNano.getRepeatedFieldArrayLength(input.in, tag);
        } catch (IOException ex) {
            throw new e(ex);
        }
    }
}
