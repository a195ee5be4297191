/*
 * Holds one name string, fixed at construction.
 */
package app.measurement;

public final class NamedKey {
    public final String name;

    public NamedKey(String name) {
        this.name = name;
    }
}
