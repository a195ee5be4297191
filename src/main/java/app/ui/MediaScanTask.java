package app.ui;

import android.content.Context;
import android.os.Environment;

import com.google.android.gms.internal.ads.zzaqd;
import com.ixvivio.bpcommon.util.BPUtils;

import app.measurement.AnalyticsLogger;
import app.measurement.AnalyticsService;
import app.measurement.QueueAdapter;

import app.library.FolderEntry;
import app.library.LibraryQueries;
import app.library.MediaScanner;
import app.library.ScanResultRunnable;
import app.library.StorageHelper;

import app.media.Track;

import java.io.File;
import java.util.ArrayList;

/**
 * kind selects the job: 0 handles a Settings2 target, 1 a QueueAdapter, and any other value a
 * MediaScanner scan. target must match that type or the cast fails.
 */
public final class MediaScanTask implements Runnable {
    public final int kind;
    public boolean recursive;
    public final Object target;

    public MediaScanTask(int kind, Object target, boolean recursive) {
        this.kind = kind;
        this.target = target;
        this.recursive = recursive;
    }

    /**
     * Always creates a recursive media scan; recursive doubles as the cancel flag for
     * scanDirectory.
     */
    public MediaScanTask(MediaScanner target) {
        this.kind = 2;
        this.target = target;
        this.recursive = true;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                Settings2 settings = (Settings2) this.target;
                boolean flag = this.recursive;
                settings.getClass();
                long startTime = System.currentTimeMillis();
                try {
                    String configValue = settings.config.zza;
                    Context context = settings.appContext;
                    Context applicationContext = context.getApplicationContext();
                    // The application context is preferred so the call does not keep a
                    // shorter-lived context alive.
                    zzaqd.zza(configValue, applicationContext != null ? applicationContext : context, flag, settings.options).zzp();
                    return;
                } catch (NullPointerException e) {
                    // Only a NullPointerException is caught; it is logged with event 2027 and the
                    // elapsed milliseconds.
                    settings.logger.zzc(2027, System.currentTimeMillis() - startTime, e);
                    return;
                }
            }
            case 1: {
                // Captures enabled status before overwriting dataCollection so a change can be
                // detected afterward.
                boolean isEnabled = ((AnalyticsService) ((QueueAdapter) this.target).service).isEnabled();
                AnalyticsService service = (AnalyticsService) ((QueueAdapter) this.target).service;
                // A null stored value counts as not collecting.
                boolean wasCollecting = service.dataCollection != null && service.dataCollection;
                ((AnalyticsService) ((QueueAdapter) this.target).service).dataCollection = this.recursive;
                AnalyticsLogger logger;
                if (wasCollecting == this.recursive) {
                    logger = ((AnalyticsService) ((QueueAdapter) this.target).service).logger;
                    AnalyticsService.ensureLogger(logger);
                    logger.debugLogger.log(this.recursive, "Default data collection state already set to");
                }
                // When the status changes, the warning is logged only if the new status disagrees
                // with the stored flag; when it is unchanged, the warning is always logged.
                if (((AnalyticsService) ((QueueAdapter) this.target).service).isEnabled() != isEnabled) {
                    boolean nowEnabled = ((AnalyticsService) ((QueueAdapter) this.target).service).isEnabled();
                    AnalyticsService current = (AnalyticsService) ((QueueAdapter) this.target).service;
                    boolean collecting = current.dataCollection != null && current.dataCollection.booleanValue();
                    if (nowEnabled != collecting) {
                        logger = ((AnalyticsService) ((QueueAdapter) this.target).service).logger;
                        AnalyticsService.ensureLogger(logger);
                        logger.warningLogger.logWarning(this.recursive, "Default data collection is different than actual status", isEnabled);
                    }
                } else {
                    logger = ((AnalyticsService) ((QueueAdapter) this.target).service).logger;
                    AnalyticsService.ensureLogger(logger);
                    logger.warningLogger.logWarning(this.recursive, "Default data collection is different than actual status", isEnabled);
                }
                ((QueueAdapter) this.target).refresh();
                return;
            }
            default: {
                MediaScanner mediaScanner = (MediaScanner) this.target;
                System.currentTimeMillis();
                try {
                    File externalStorageDirectory = Environment.getExternalStorageDirectory();
                    if (externalStorageDirectory != null && externalStorageDirectory.exists() && externalStorageDirectory.canRead()) {
                        mediaScanner.getClass();
                        // Cached tracks mark their key hashes as known, so scanDirectory can skip
                        // them without a database lookup.
                        FolderEntry cachedLibrary = LibraryQueries.getCachedLibrary(mediaScanner.context);
                        ArrayList arrayList = cachedLibrary != null ? cachedLibrary.tracks : null;
                        if (arrayList != null) {
                            int size = arrayList.size();
                            for (int i = 0; i < size; i++) {
                                Track track = (Track) arrayList.get(i);
                                try {
                                    // Hash collisions can mark an unrelated path as known, and
                                    // that file is then skipped.
                                    mediaScanner.pendingIds.append(track.path.hashCode(), 1);
                                } catch (Throwable unused) {
                                    boolean ignored = BPUtils.sdkAtLeast22;
                                }
                            }
                        }
                        // Waits up to about 600 ms in total, in two steps, for the scanner
                        // connection; if it is still down, no scan runs.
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
                            File secondaryStorage = StorageHelper.getSecondaryStorage();
                            if (secondaryStorage != null) {
                                scanDirectory(secondaryStorage);
                            } else {
                                // Falls back to scanning the whole /storage/ root when no
                                // secondary storage is found.
                                scanDirectory(new File("/storage/"));
                            }
                        }
                    }
                } catch (Exception e) {
                    // scan errors are ignored; the result is still posted below
                } finally {
                    // The result is posted even after a failure, but only if a progress target
                    // exists.
                    boolean ignored = BPUtils.sdkAtLeast22;
                    if (mediaScanner.progress != null) {
                        mediaScanner.handler.post(new ScanResultRunnable(this));
                    }
                }
            }
        }
    }

    public void scanDirectory(File file) {
        if (file == null || !file.canRead() || !file.isDirectory()) {
            return;
        }
        file.getName();
        // Clearing recursive stops the walk at the next directory or file that is checked.
        if (!this.recursive) {
            return;
        }
        // The legacy emulated path is skipped; it would otherwise be scanned a second time.
        if (file.getAbsolutePath().startsWith("/storage/emulated/legacy")) {
            return;
        }
        File[] fileArrListFiles = file.listFiles(MediaScanner.sharedHelper);
        if (fileArrListFiles != null) {
            for (File file2 : fileArrListFiles) {
                if (!this.recursive) {
                    return;
                }
                try {
                    if (file2 != null && !file2.isDirectory()) {
                        MediaScanner mediaScanner = (MediaScanner) this.target;
                        mediaScanner.getClass();
                        // A value of 1 means the path came from the cached library, so the file is
                        // skipped.
                        if (mediaScanner.pendingIds.get(file2.getAbsolutePath().hashCode(), 0) == 1) {
                            file2.getAbsolutePath();
                        } else {
                            try {
                                String absolutePath = file2.getAbsolutePath();
                                // Files already in the library are skipped; if the lookup throws,
                                // the file is scanned anyway.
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
        // Lists again without the filter so that every subdirectory is visited whatever the filter
        // allows.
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
