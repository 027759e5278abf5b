package a;

import java.io.IOException;

/**
 * Carries a read error through the readers, which declare no checked exception.
 */
public class e extends RuntimeException {
    e(IOException cause) {
        super(cause);
    }

    @Override
    public synchronized IOException getCause() {
        return (IOException) super.getCause();
    }
}
