package app.auth;

/**
 * Wrapper holding a repeated Payload list under field 1.
 */
public final class PayloadList extends a.f {
    public Payload[] payloads;

    public PayloadList() {
        this.initDefaults();
    }

    /**
     * Starts from the shared empty array so that a new list costs no allocation until something is
     * parsed into it.
     */
    public final void initDefaults() {
        this.payloads = Payload.getEmptyArray();
        this.a_3 = -1;
    }

    /**
     * Size of every non-null payload under field 1; it must skip exactly the elements the writer
     * skips.
     */
    @Override
    protected final int a() {
        int size = 0;
        if (this.payloads != null && this.payloads.length > 0) {
            for (int i = 0; i < this.payloads.length; i++) {
                Payload element = this.payloads[i];
                if (element != null) {
                    size += a.c.a(1, element);
                }
            }
        }
        return size;
    }

    /**
     * Appends each run of field-1 payloads to those already present. Tag 0 ends the message, and
     * unknown tags are skipped.
     */
    @Override
    public final a.f a(a.a_2 input) {
        while (true) {
            int arrayLength;
            int varint;
            int tag = input.h();
            switch (tag) {
                case 0:
                    return this;
                case 10:
                    varint = a.h.a(input, 10);
                    arrayLength = this.payloads == null ? 0 : this.payloads.length;
                    Payload[] obj = new Payload[(varint + arrayLength)];
                    if (arrayLength != 0) {
                        System.arraycopy(this.payloads, 0, obj, 0, arrayLength);
                    }
                    // All but the last element consume the repeated tag that follows them; the
                    // last leaves the next tag for the loop.
                    while (arrayLength < obj.length - 1) {
                        obj[arrayLength] = new Payload();
                        input.a(obj[arrayLength]);
                        input.h();
                        arrayLength++;
                    }
                    obj[arrayLength] = new Payload();
                    input.a(obj[arrayLength]);
                    this.payloads = obj;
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
    public final void a(a.c output) throws a.b_2 {
        // Null entries are left out of the output, so they do not come back when the list is
        // parsed again.
        if (this.payloads != null && this.payloads.length > 0) {
            for (int i = 0; i < this.payloads.length; i++) {
                Payload element = this.payloads[i];
                if (element != null) {
                    output.b(1, element);
                }
            }
        }
    }
}
