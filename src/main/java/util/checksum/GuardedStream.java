/*
 * Holds a FileInputStream so it can be closed through Closeable.
 */
package util.checksum;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;

public final class GuardedStream implements Closeable {
    public boolean initialized;
    public final InputStream stream;

    public GuardedStream(FileInputStream fileInputStream) {
        super();
        this.initialized = true;
        new HashSet<>();
        this.stream = fileInputStream;
        this.initialized = false;
    }

    @Override  // java.io.Closeable
    public final void close() throws IOException {
        InputStream closeable = this.stream;
        // The constructor stores whatever it is given, including null, so close checks first and
        // does nothing for a null stream.
        if (closeable != null) {
            closeable.close();
        }
    }
}
