package a;

import java.io.IOException;

/**
 * A write error.
 */
public class b_2 extends IOException {
    b_2(IOException cause) {
        super(cause);
    }
}
