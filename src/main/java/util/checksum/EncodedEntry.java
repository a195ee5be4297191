/*
 * Entry that adds public compressed and partial flags and a Settings2 header, all set after
 * construction.
 */
package util.checksum;

import entry.Entry;

public final class EncodedEntry extends Entry {
    public boolean compressed;
    public boolean partial;
    public Settings2 header;

    public EncodedEntry(Object data, int size) {
        super(data, size);
    }
}
