/*
 * Maps a key to a string; the caller passes a default value along with the key.
 */
package app.measurement;

public interface StringLookup {
    public String lookup(String key, String defaultValue);
}
