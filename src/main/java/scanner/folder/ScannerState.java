/*
 * Filters files by filterMode. Modes 0 to 2 accept directories. Mode 3 accepts non-directories
 * whose lowercased name passes ScannerService.isMediaFileName. Any other mode accepts
 * non-directories whose name has at least four characters and passes
 * ScannerService.isAudioFileName.
 */
package scanner.folder;

import com.ixvivio.bpcommon.ScannerService;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

public final class ScannerState implements FileFilter {
    public final int filterMode;

    public ScannerState(int mode) {
        this.filterMode = mode;
    }

    @Override
    public boolean accept(File pathname) {
        int mode = this.filterMode;
        if (mode == 0 || mode == 1) {
            return pathname.isDirectory();
        }
        if (mode == 2) {
            return pathname.isDirectory();
        }
        if (mode == 3) {
            return ScannerService.isMediaFileName(pathname.getName().toLowerCase(Locale.getDefault())) && !pathname.isDirectory();
        }

        String name = pathname.getName().toLowerCase(Locale.getDefault());
        return name.length() >= 4 && ScannerService.isAudioFileName(name.toLowerCase(Locale.getDefault())) && !pathname.isDirectory();
    }
}
