/*
 * Declares an interface with no members; implementing it adds only a type.
 */
package app.auth;

public interface Marker {}
