package a;

import com.google.protobuf.nano.InternalNano;

public final class d {
    /** Lock for the messages' lazily built empty arrays. */
    public static final Object b = InternalNano.LAZY_INIT_LOCK;

    private d() {}
}
