/*
 * Filename filter with two modes chosen by constructor. The list constructor accepts directories
 * and names ending in any given extension. The no-argument one accepts .m3u, .m3u8, .m3ubackup and
 * .txt names, matched without regard to case, and accepts no directories on their own.
 */
package app.library;

import java.io.File;
import java.io.FilenameFilter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public final class PlaylistFilter implements FilenameFilter {
    public final int mode;
    /**
     * Holds the extension list in mode 0 and a single lowercased suffix string in mode 1; accept
     * casts it according to the mode.
     */
    public final Serializable extensions;

    public PlaylistFilter(ArrayList ext) {
        mode = 0;
        extensions = ext;
    }

    public PlaylistFilter() {
        mode = 1;
        extensions = ".m3uBackup".toLowerCase();
    }

    @Override
    public final boolean accept(File dir, String filename) {
        switch (mode) {
            case 0:
                if (new File(dir, filename).isDirectory()) {
                    return true;
                }
                // Only the file name is lowercased, so extensions in the list must be lowercase to
                // match.
                String lowerFilename = filename.toLowerCase(Locale.getDefault());
                Iterator iterator = ((ArrayList) extensions).iterator();
                while (iterator.hasNext()) {
                    if (lowerFilename.endsWith((String) iterator.next())) {
                        return true;
                    }
                }
                return false;
            default:
                filename = filename.toLowerCase();
                return filename.endsWith(".m3u") || filename.endsWith(".m3u8") || filename.endsWith((String) extensions) || filename.endsWith(".txt");
        }
    }
}
