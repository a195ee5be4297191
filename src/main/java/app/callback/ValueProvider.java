/*
 * Yields one untyped Object on demand through get().
 */
package app.callback;

public interface ValueProvider {
    Object get();
}
