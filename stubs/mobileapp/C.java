package mobileapp;

/**
 * Stand-in for the native core's callback type: the core pushes encoded bundles to it.
 */
public interface C {
    void c(byte[] bundle);
}
