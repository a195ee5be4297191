/*
 * Walks device storage and asks a MediaScanner's connection to scan audio files the library does
 * not already hold. run first marks each cached track's path hash in the scanner's pendingIds. It
 * then waits briefly for the connection and scans external storage and a secondary root.
 * scanDirectory recurses through folders and skips files that are marked or already found. If the
 * scanner has a progress object, the finally block posts a ScanResultRunnable for this task, even
 * after a caught failure.
 */
package app.ui;

import android.content.Context;
import android.os.Environment;

import com.ixvivio.bpcommon.util.BPUtils;


import app.library.FolderEntry;
import app.library.LibraryQueries;
import app.library.MediaScanner;
import app.library.ScanResultRunnable;

import app.media.Track;

import java.io.File;
import java.util.ArrayList;

/**
 * Scans the storage roots for a MediaScanner; target must be that scanner.
 */
public final class MediaScanTask implements Runnable {
    /**
     * run never reads this: its switch has only a default branch, so every kind takes the scan
     * path.
     */
    public final int kind;
    /**
     * When false, scanDirectory returns at once and the file loop stops at its next file, so
     * clearing it halts a scan in progress.
     */
    public boolean recursive;
    /**
     * Must be a MediaScanner: run casts it before its try block, so any other type throws
     * ClassCastException and nothing is posted.
     */
    public final Object target;

    public MediaScanTask(int kind, Object target, boolean recursive) {
        this.kind = kind;
        this.target = target;
        this.recursive = recursive;
    }

    /**
     * Sets kind 2 with recursion enabled.
     */
    public MediaScanTask(MediaScanner target) {
        this.kind = 2;
        this.target = target;
        this.recursive = true;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            default: {
                MediaScanner mediaScanner = (MediaScanner) this.target;
                System.currentTimeMillis();
                try {
                    File externalStorageDirectory = Environment.getExternalStorageDirectory();
                    // Without a readable external storage root nothing is scanned, but the finally
                    // block still posts the result.
                    if (externalStorageDirectory != null && externalStorageDirectory.exists() && externalStorageDirectory.canRead()) {
                        mediaScanner.getClass();
                        FolderEntry cachedLibrary = LibraryQueries.getCachedLibrary(mediaScanner.context);
                        ArrayList arrayList = cachedLibrary != null ? cachedLibrary.tracks : null;
                        // Each cached track path's hash is stored with value 1, and scanDirectory
                        // skips any file whose absolute path has an equal hash. A file therefore
                        // matches only if its absolute path string equals the cached path or
                        // shares its hash code.
                        if (arrayList != null) {
                            int size = arrayList.size();
                            for (int i = 0; i < size; i++) {
                                Track track = (Track) arrayList.get(i);
                                try {
                                    mediaScanner.pendingIds.append(track.path.hashCode(), 1);
                                } catch (Throwable unused) {
                                    boolean ignored = BPUtils.sdkAtLeast22;
                                }
                            }
                        }
                        // Gives the connection two more chances, 250 ms then 350 ms, about 600 ms
                        // in all. If it is still not connected after that, no directory is
                        // scanned.
                        if (!mediaScanner.connection.isConnected()) {
                            try {
                                Thread.sleep(250L);
                            } catch (InterruptedException unused2) {
                            }
                        }
                        if (!mediaScanner.connection.isConnected()) {
                            try {
                                Thread.sleep(350L);
                            } catch (InterruptedException unused3) {
                            }
                        }
                        if (mediaScanner.connection.isConnected()) {
                            scanDirectory(externalStorageDirectory);
                            // The primary root is scanned first. When no secondary storage is
                            // found, the whole /storage/ tree is walked instead.
                            File secondaryStorage = LibraryQueries.getSecondaryStorage();
                            if (secondaryStorage != null) {
                                scanDirectory(secondaryStorage);
                            } else {
                                scanDirectory(new File("/storage/"));
                            }
                        }
                    }
                } catch (Exception e) {
                    // scan errors are ignored; the result is still posted below
                } finally {
                    boolean ignored = BPUtils.sdkAtLeast22;
                    // Because this is in the finally block, the progress side hears once per run,
                    // whether scanning succeeded or threw an Exception.
                    if (mediaScanner.progress != null) {
                        mediaScanner.handler.post(new ScanResultRunnable(this));
                    }
                }
            }
        }
    }

    /**
     * Handles one directory: it scans that directory's unknown audio files, then recurses into its
     * children. Non-directory children return at the first check.
     */
    public void scanDirectory(File file) {
        if (file == null || !file.canRead() || !file.isDirectory()) {
            return;
        }
        file.getName();
        if (!this.recursive) {
            return;
        }
        // Skips anything whose path starts with /storage/emulated/legacy, including all entries
        // below it.
        if (file.getAbsolutePath().startsWith("/storage/emulated/legacy")) {
            return;
        }
        File[] fileArrListFiles = file.listFiles(MediaScanner.AUDIO_FILTER);
        if (fileArrListFiles != null) {
            for (File file2 : fileArrListFiles) {
                if (!this.recursive) {
                    return;
                }
                try {
                    if (file2 != null && !file2.isDirectory()) {
                        MediaScanner mediaScanner = (MediaScanner) this.target;
                        mediaScanner.getClass();
                        // Skips files whose path hash run marked. Otherwise a library lookup that
                        // finds the track also skips the file, and a lookup that throws falls
                        // through to scanning.
                        if (mediaScanner.pendingIds.get(file2.getAbsolutePath().hashCode(), 0) == 1) {
                            file2.getAbsolutePath();
                        } else {
                            try {
                                String absolutePath = file2.getAbsolutePath();
                                if (LibraryQueries.findTrack(mediaScanner.context, absolutePath) != null) {
                                    continue;
                                }
                            } catch (Exception unused) {
                                // lookup failed; scan the file anyway
                            }
                            file2.getName();
                            mediaScanner.connection.scanFile(file2.getAbsolutePath(), null);
                        }
                    }
                } catch (Throwable unused2) {
                }
            }
        }
        // Recursion uses the unfiltered listing, so descending into subfolders does not depend on
        // the audio filter.
        File[] children = file.listFiles();
        if (children != null) {
            for (File file3 : children) {
                try {
                    scanDirectory(file3);
                } catch (StackOverflowError unused3) {
                    boolean ignored = BPUtils.sdkAtLeast22;
                } catch (Exception e) {
                    BPUtils.reportError(e);
                }
            }
        }
    }
}
