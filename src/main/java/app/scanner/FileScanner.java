/*
 * Walks storage folders on a worker thread, hands each audio or media file to the library
 * database, then runs follow-up passes over the stored tracks. run picks the roots: document-tree
 * roots, automatic storage paths or the saved folder list. scanFolder or scanDocumentFolder then
 * recurse through those roots depth first, applying the skip filters loaded in the constructor.
 * The scanning flag is shared with ScannerTask, and every loop checks it so it can stop early.
 * Progress travels through counters on the ScannerService and through ScannerTask runnables posted
 * to its handler, and the mode-0 task posted in finally closes the scan.
 */
package app.scanner;

import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.LongSparseArray;
import android.util.SparseBooleanArray;

import androidx.documentfile.provider.DocumentFile;

import app.data.ArtworkProgressListener;
import app.data.LibraryDatabase;
import app.library.AlbumArtHelper;
import app.library.LibraryHelper;
import app.library.LibraryQueries;
import app.library.Prefs;
import app.ui4.TagEditorFragment;

import com.ixvivio.bpcommon.ScannerService;
import com.ixvivio.bpcommon.util.BPUtils;

import scanner.folder.ScannerState;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import pl.polidea.treeview.demo.ScannerFolderSelectActivity;

import app.media.Track;

/**
 * Acts as its own ScanListener and ArtworkProgressListener, so library passes started from run
 * report back through onProgress and stop through isCancelled.
 */
public final class FileScanner implements Runnable, ScanListener, ArtworkProgressListener {
    public final boolean checkMissingOnly;
    public boolean autoSelectFolders;
    public final ScannerService service;
    /**
     * Lifecycle marker: 0 after construction, 1 once run starts, 3 after run's finally block.
     */
    public int state;
    /**
     * Read at each folder, in each file loop, before each library pass, and by ScannerTask before
     * it touches the notification; once false, work winds down at the next check.
     */
    public boolean scanning;
    /**
     * Set by ScannerTask the first time it sends event 32, so that event goes out at most once per
     * scanner.
     */
    public boolean progressPosted;
    /**
     * True when the music_scanner_first preference is already set. run sets that preference only
     * after an unaborted pass on the false path, and this flag chooses which follow-up passes run
     * after the folder walk.
     */
    public final boolean firstRun;
    public boolean useFileTimestamp;
    /**
     * Copies firstRun; when true, the paths of stored tracks are preloaded into scannedHashes and
     * passed over during the walk.
     */
    public final boolean skipKnown;
    public boolean skipHidden;
    public boolean skipVideos;
    public boolean skipRingtones;
    public boolean skipWhatsapp;
    public boolean ignoreNoMedia;
    public long lastProgressTime;
    public final ScannerTask progressTask;
    /**
     * Minimum gap between folder-progress tasks: with the last post at 1000 ms, a folder reached
     * at 1300 posts nothing and one reached at 1334 posts.
     */
    public final long progressIntervalMs = 333L;
    /**
     * Hash codes of stored track paths, filled in run when skipKnown holds and set to null in
     * finally.
     */
    public SparseBooleanArray scannedHashes;
    public final boolean updateExisting;
    /**
     * Folders left out of the manual folder-list scan, together with everything under them; run
     * checks each chosen folder and each of its ancestors against this set.
     */
    public final HashSet excludedFiles;

    /**
     * Filter fields first get built-in defaults and are then overwritten from the default shared
     * preferences, whose fallbacks match those defaults, so missing keys leave the same values.
     */
    public FileScanner(ScannerService scannerService, boolean checkMissingOnly, boolean updateExisting) {
        this.service = scannerService;
        this.scanning = true;
        this.skipRingtones = true;
        this.skipHidden = true;
        this.skipWhatsapp = true;
        this.skipVideos = true;
        this.useFileTimestamp = false;
        this.ignoreNoMedia = false;
        this.autoSelectFolders = true;
        this.excludedFiles = new HashSet();
        this.state = 0;
        this.progressPosted = false;
        this.progressTask = new ScannerTask(this, 1);
        this.checkMissingOnly = checkMissingOnly;
        this.updateExisting = updateExisting;
        this.scannedHashes = new SparseBooleanArray();
        String[] columns = LibraryDatabase.columns;
        boolean firstRun = false;
        // Without an appContext the preference is not read, so firstRun stays false, which also
        // turns off skipKnown.
        if (scannerService.appContext != null) {
            firstRun = PreferenceManager.getDefaultSharedPreferences(scannerService.appContext).getBoolean("music_scanner_first", false);
        }
        this.firstRun = firstRun;
        this.skipKnown = firstRun;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(scannerService);
        this.skipRingtones = prefs.getBoolean("scan_skip_ringtones", true);
        this.skipHidden = prefs.getBoolean("scan_skip_hidden", true);
        this.skipWhatsapp = prefs.getBoolean("scan_skip_whatsapp", true);
        prefs.getBoolean("scan_hide_small", true);
        this.skipVideos = prefs.getBoolean("scan_skip_videos", true);
        prefs.getBoolean("scan_skip_data", true);
        this.ignoreNoMedia = prefs.getBoolean("scan_ignore_nomedia", false);
        this.autoSelectFolders = prefs.getBoolean("scan_auto_select_folders", true);
        // Per-file timestamps default to on only while the first-run preference is unset; an
        // explicit setting wins either way.
        this.useFileTimestamp = prefs.getBoolean("scan_use_file_timestamp", !firstRun);
    }

    /**
     * The three-argument callback is ignored; the service counters only move through the
     * four-argument form.
     */
    @Override
    public final void onProgress(int totalTracks, int processed, int totalPlaylists) {
    }

    /**
     * Copies the counters only in scan modes 1, 4 and 6 (track processing, playlist import,
     * artwork), so other passes keep their own counts, but a notification refresh is requested in
     * every mode.
     */
    @Override
    public final void onProgress(int totalTracks, int processed, int totalPlaylists, String currentItem) {
        ScannerService service = this.service;
        int mode = service.scanMode;
        if (mode == 1 || mode == 4 || mode == 6) {
            service.playlistsAdded = totalPlaylists;
            service.processedCount = processed;
            service.currentItem = currentItem;
            service.totalCount = totalTracks;
        }
        postUpdate();
    }

    /**
     * Both this and isCancelled read the single scanning flag.
     */
    public final boolean isAborted() {
        return !this.scanning;
    }

    /**
     * Queues the shared mode-1 task on the service handler. Repeated calls queue it repeatedly,
     * and run's finally removes any that are still pending. Nothing is posted once scanning is
     * false.
     */
    public final void postUpdate() {
        if (this.scanning) {
            this.service.handler.post(this.progressTask);
        }
    }

    /**
     * Recursive walk over a java.io.File tree. It returns at once for unreadable folders or after
     * an abort, passes over certain mount paths, applies the name filters, adds matching files,
     * then descends into each subfolder. service.currentPath is set before the filters, so it
     * names the last folder visited even when that folder is skipped.
     */
    public final void scanFolder(File directory) {
        if (!directory.canRead()) {
            return;
        }

        String folderName = directory.getName();

        String lowerCaseName = folderName.toLowerCase();
        if (!this.scanning) {
            return;
        }
        String absolutePath = directory.getAbsolutePath();
        ScannerService service = this.service;
        service.currentPath = absolutePath;
        // The rest runs only for paths outside /storage/emulated/legacy, and outside /mnt/sdcard0/
        // whenever /storage/sdcard0 is readable; those folders and everything under them are not
        // walked.
        if (!absolutePath.startsWith("/storage/emulated/legacy") && (!absolutePath.startsWith("/mnt/sdcard0/") || !new File("/storage/sdcard0").canRead())) {
            // Under /storage/sdcard0 the folder is dropped when /storage/emulated/0 is readable
            // and either /storage/sdcard1 is readable or isFolderUnchanged(directory,
            // /storage/emulated/0) is true.
            if (absolutePath.startsWith("/storage/sdcard0")) {
                File sdcard0 = new File("/storage/emulated/0");
                if (sdcard0.canRead() && (new File("/storage/sdcard1").canRead() || ScannerService.isFolderUnchanged(directory, sdcard0))) {
                    return;
                }
            }

            // For exactly /storage/sdcard0, the first /storage/ entry whose name has nine
            // characters with a dash at index 4 (ABCD-1234, say) is compared through
            // isFolderUnchanged. A null listing throws inside the loop, is reported, and leaves
            // sdcard null, so the folder is walked.
            if (absolutePath.equals("/storage/sdcard0")) {
                boolean atLeast22 = BPUtils.sdkAtLeast22;
                File sdcard = null;

                try {
                    File storageRoot = new File("/storage/");
                    for (File root : storageRoot.listFiles()) {
                        String rootName = root.getName();
                        if (rootName.length() == 9 && rootName.charAt(4) == '-') {
                            sdcard = root;
                            break;
                        }
                    }
                } catch (Throwable throwable) {
                    BPUtils.reportError(throwable);
                }

                if (sdcard != null && sdcard.canRead() && ScannerService.isFolderUnchanged(directory, sdcard)) {
                    return;
                }
            }

            // /sdcard is passed over only in auto-select mode and only when
            // isFolderUnchanged(/storage/emulated/0, directory) holds.
            if (this.autoSelectFolders && (absolutePath.equals("/sdcard") || absolutePath.equals("/sdcard/")) && ScannerService.isFolderUnchanged(new File("/storage/emulated/0"), directory)) {
                return;
            }

            // With skipHidden, dot-folders and any path containing /Android/data are dropped. The
            // skip lists compare the lower-cased folder name exactly, so "Ringtones" is dropped
            // but "Ringtones old" is walked.
            if (!this.skipHidden || !folderName.startsWith(".")) {
                if (!this.skipHidden || !absolutePath.contains("/Android/data")) {
                    if (!this.skipWhatsapp || (!lowerCaseName.equals("whatsapp") && !lowerCaseName.equals("gbwhatsapp"))) {
                        if (!this.skipRingtones || (!lowerCaseName.equals("notifications") && !lowerCaseName.equals("notification") && !lowerCaseName.equals("ringtones") && !lowerCaseName.equals("ringtone") && !lowerCaseName.equals("notification_sound") && !lowerCaseName.equals("zedge") && !lowerCaseName.equals("waze"))) {
                            // When ignoreNoMedia is true, a folder containing an entry named
                            // exactly .nomedia (case-sensitive here) is skipped along with all its
                            // subfolders.
                            if (this.ignoreNoMedia) {
                                String[] subDirs = directory.list();
                                if (subDirs != null) {
                                    for (String subDir : subDirs) {
                                        if (subDir.equals(".nomedia")) {
                                            return;
                                        }
                                    }
                                }
                            }

                            // At most one mode-2 progress task is posted per progressIntervalMs;
                            // it refreshes the notification and may refresh the library as
                            // newTracksFound grows.
                            if (System.currentTimeMillis() > this.lastProgressTime + this.progressIntervalMs) {
                                this.lastProgressTime = System.currentTimeMillis();
                                service.handler.post(new ScannerTask(this, 2));
                            }

                            if (this.scanning) {
                                // skipVideos picks audioTypeFilterB, otherwise audioTypeFilterA.
                                // The filtered list holds only candidate files, and they are
                                // walked from last to first.
                                File[] files = directory.listFiles(this.skipVideos ? ScannerService.audioTypeFilterB : ScannerService.audioTypeFilterA);
                                if (files != null) {
                                    int i = files.length - 1;
                                    while (i >= 0) {
                                        File currentFile = files[i];
                                        // With skipKnown, a path whose hash is already in
                                        // scannedHashes is not offered to the database again.
                                        if (!this.skipKnown || !this.scannedHashes.get(currentFile.getAbsolutePath().hashCode(), false)) {
                                            try {
                                                if (!this.skipHidden || !currentFile.getName().startsWith(".")) {
                                                    // addFile returning true counts as a new track; a
                                                    // throw on one file is reported and the loop moves
                                                    // on to the next.
                                                    if (service.libraryDb.addFile(service, currentFile, this.useFileTimestamp)) {
                                                        ++service.newTracksFound;
                                                        currentFile.getName();
                                                    } else {
                                                        currentFile.getName();
                                                    }
                                                }
                                            } catch (Throwable throwable) {
                                                BPUtils.reportError(throwable);
                                            }
                                        }
                                        --i;
                                    }
                                }

                                if (this.scanning) {
                                    // A second, unfiltered listing finds the subfolders. A
                                    // StackOverflowError from one deep branch is caught per child,
                                    // so its siblings are still walked.
                                    files = directory.listFiles();
                                    if (files != null) {
                                        int childrenLength = files.length;
                                        for (int i = 0; i < childrenLength; ++i) {
                                            File child = files[i];
                                            if (child.isDirectory()) {
                                                try {
                                                    this.scanFolder(child);
                                                } catch (StackOverflowError error) {
                                                    // folder trees nested too deep are skipped
                                                    boolean atLeast22 = BPUtils.sdkAtLeast22;
                                                } catch (Exception e) {
                                                    BPUtils.reportError(e);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Same walk over a DocumentFile tree, using the URI path in place of a file path. The
     * mount-path checks are absent, .nomedia matches case-insensitively, and file types are
     * checked by name with isAudioFileName or isMediaFileName rather than by a listing filter.
     */
    public final void scanDocumentFolder(DocumentFile directory) {
        if (!directory.canRead()) {
            return;
        }

        String folderName = directory.getName();
        String lowerCaseName = folderName.toLowerCase();
        if (!this.scanning) {
            return;
        }
        String uriPath = directory.getUri().getPath();

        ScannerService service = this.service;
        service.currentPath = uriPath;
        if ((!this.skipHidden || !folderName.startsWith(".")) && (!this.skipHidden || !uriPath.contains("/Android/data")) && (!this.skipWhatsapp || (!lowerCaseName.equals("whatsapp") && !lowerCaseName.equals("gbwhatsapp"))) && (!this.skipRingtones || (!lowerCaseName.equals("notifications") && !lowerCaseName.equals("notification") && !lowerCaseName.equals("ringtones") && !lowerCaseName.equals("ringtone") && !lowerCaseName.equals("notification_sound") && !lowerCaseName.equals("zedge") && !lowerCaseName.equals("waze")))) {
            if (System.currentTimeMillis() > this.lastProgressTime + this.progressIntervalMs) {
                this.lastProgressTime = System.currentTimeMillis();
                // Posts a mode-3 progress task, whose ScannerTask branch uses lower track-count
                // milestones than mode 2.
                service.handler.post(new ScannerTask(this, 3));
            }

            if (this.scanning) {
                DocumentFile[] files = directory.listFiles();
                // The .nomedia check reuses the listing before any file is added, so a match skips
                // the whole folder and its subtree.
                if (this.ignoreNoMedia && files != null) {
                    for (DocumentFile file : files) {
                        if (file.getName().equalsIgnoreCase(".nomedia")) {
                            return;
                        }
                    }
                }

                if (!this.scanning) {
                    return;
                }

                if (files != null) {
                    // Files are handled from last to first, and the abort flag is rechecked before
                    // each one; directories are left for the second listing below.
                    for (int i = files.length - 1; i >= 0; --i) {
                        if (!this.scanning) {
                            return;
                        }
                        DocumentFile file = files[i];
                        // Known files are matched here by the hash of the document URI.
                        if (!file.isDirectory() && (!this.skipKnown || !this.scannedHashes.get(file.getUri().hashCode(), false))) {
                            try {
                                String fileName = file.getName();
                                // Null names are skipped. A file counts only when it passes the
                                // hidden and type checks and addDocumentFile returns true; a throw
                                // is reported and the loop continues.
                                if (fileName != null && (!this.skipHidden || !fileName.startsWith(".")) && (this.skipVideos ? ScannerService.isAudioFileName(fileName) : ScannerService.isMediaFileName(fileName)) && service.libraryDb.addDocumentFile(service, file, this.useFileTimestamp)) {
                                    ++service.newTracksFound;
                                }
                            } catch (Throwable throwable) {
                                BPUtils.reportError(throwable);
                            }
                        }
                    }
                }

                // The folder is listed again for the recursion, and as in scanFolder a too-deep
                // branch is caught per child.
                DocumentFile[] subFiles = directory.listFiles();
                if (subFiles != null) {
                    for (DocumentFile child : subFiles) {
                        if (child.isDirectory()) {
                            try {
                                this.scanDocumentFolder(child);
                            } catch (StackOverflowError error) {
                                // folder trees nested too deep are skipped
                                boolean atLeast22 = BPUtils.sdkAtLeast22;
                            } catch (Exception e) {
                                BPUtils.reportError(e);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public final boolean isCancelled() {
        return !this.scanning;
    }

    /**
     * Runs the whole scan on the calling thread. checkMissingOnly replaces the walk with a removal
     * of vanished tracks. Otherwise the roots are walked and firstRun chooses the follow-up
     * passes. Any Exception ends the scan without a report, and finally always posts the mode-0
     * finish task.
     */
    @Override
    public final void run() {
        ScannerTask progressTask = this.progressTask;
        this.state = 1;
        ScannerService service = this.service;
        service.scanMode = 0;
        System.currentTimeMillis();

        try {
            // Read once here and reused by the existence checks in both removal passes.
            boolean useSaf = Prefs.useSaf(service.appContext);

            // This branch only prunes: each stored track that no longer exists is removed.
            // newTracksFound counts those removals, and that count is what the finish notification
            // reports.
            if (this.checkMissingOnly) {
                ArrayList<Track> tracks = LibraryDatabase.getAllTracks(service.appContext);
                if (tracks != null) {
                    ArrayList<Track> missingTracks = new ArrayList<>();
                    for (Track track : tracks) {
                        if (!track.exists(service.appContext, useSaf)) {
                            missingTracks.add(track);
                            ++service.newTracksFound;
                        }
                    }
                    if (!missingTracks.isEmpty()) {
                        missingTracks.size();
                        Track[] trackArray = missingTracks.toArray(new Track[missingTracks.size()]);
                        LibraryDatabase.removeTracks(service.appContext, trackArray);
                        LongSparseArray missingIds = LibraryHelper.missingIds;
                    }
                }
            } else {
                // The database handle must exist before the walk, because both folder walkers call
                // service.libraryDb.
                if (service.libraryDb == null) {
                    service.libraryDb = LibraryDatabase.getInstance(service.appContext);
                }
                // Preloads the hash of every stored track path so the walk can pass over them; an
                // entry that throws is dropped silently.
                if (this.skipKnown) {
                    ArrayList<Track> tracks = LibraryDatabase.getAllTracks(service.appContext);
                    if (tracks != null) {
                        for (Track track : tracks) {
                            try {
                                this.scannedHashes.append(track.path.hashCode(), true);
                            } catch (Throwable t) {
                                boolean atLeast22 = BPUtils.sdkAtLeast22;
                            }
                        }
                    }
                }

                boolean safRoots = Prefs.useSaf(service.appContext);
                boolean autoSelect = this.autoSelectFolders;

                // Roots come from exactly one source: document-tree roots when SAF is on,
                // automatic storage paths when autoSelectFolders holds, otherwise the saved folder
                // list.
                if (safRoots) {
                    ArrayList<DocumentFile> documentRoots = TagEditorFragment.getSdCardRoots(service.appContext);
                    if (!BPUtils.isCollectionEmpty(documentRoots)) {
                        for (DocumentFile documentFile : documentRoots) {
                            this.scanDocumentFolder(documentFile);
                        }
                    }
                } else if (autoSelect) {
                    // Auto mode walks primary external storage, then each storage volume when
                    // useStorageVolumes holds, then either the secondary storage or all of
                    // /storage/, then fixed mount points. Paths that do not exist fail canRead and
                    // return at once.
                    File primaryExternalStorage = Environment.getExternalStorageDirectory();
                    if (primaryExternalStorage != null && primaryExternalStorage.exists() && primaryExternalStorage.canRead()) {
                        this.scanFolder(primaryExternalStorage);
                    }

                    File secondaryStorage = LibraryQueries.getSecondaryStorage();
                    if (BPUtils.useStorageVolumes) {
                        for (String storageDir : ScannerFolderSelectActivity.getStorageDirectories(service.appContext)) {
                            this.scanFolder(new File(storageDir));
                        }
                    }

                    if (secondaryStorage != null) {
                        secondaryStorage.getAbsolutePath();
                    }

                    if (secondaryStorage != null) {
                        this.scanFolder(secondaryStorage);
                    } else {
                        this.scanFolder(new File("/storage/"));
                    }

                    // These calls share one try, so a throw from one stops the rest of the list.
                    try {
                        this.scanFolder(new File("/mnt/sdcard/sdcard2/"));
                        this.scanFolder(new File("/storage/sdcard2/"));
                        this.scanFolder(new File("/mnt/sdcard/sdc2/"));
                        this.scanFolder(new File("/mnt/external_sd2/"));
                        this.scanFolder(new File("/mnt/extsd"));
                        this.scanFolder(new File("/mnt/usbdrive2/"));
                        this.scanFolder(new File("/storage/UsbDriveA"));
                        this.scanFolder(new File("/mnt/usb7"));
                    } catch (Throwable throwable) {
                        BPUtils.reportError(throwable);
                    }
                } else {
                    // In manual mode each saved folder gets its own try, so one failure does not
                    // end the others.
                    HashSet<File> scanFolders = ScannerService.getScanFolders(service.appContext);

                    // skip folders that lie inside an excluded folder
                    folders:
                    for (File currentFolder : scanFolders) {
                        // Climbs from the folder through every parent. With /sdcard/Music
                        // excluded, /sdcard/Music/Rock matches on its first parent and is skipped.
                        for (File checkFolder = currentFolder; checkFolder != null; checkFolder = checkFolder.getParentFile()) {
                            if (this.excludedFiles.contains(checkFolder)) {
                                continue folders;
                            }
                        }
                        try {
                            this.scanFolder(currentFolder);
                        } catch (Throwable throwable) {
                            BPUtils.reportError(throwable);
                        }
                    }
                }

                // While the first-run preference is unset, this turns scanned files into tracks
                // (mode 1), imports playlist files (mode 4), drops duplicate playlists and clears
                // the cover flags. The preference is written only if no abort happened, so an
                // aborted pass runs this branch again next time.
                if (!this.firstRun) {
                    if (this.scanning) {
                        service.scanMode = 1;
                        this.postUpdate();

                        LibraryDatabase.processScannedTracks(service.appContext, true, this);
                        if (this.scanning) {
                            service.scanMode = 4;
                            LibraryQueries.importPlaylistFiles(service.appContext, this);
                        }
                        // Runs even when processing was aborted midway, since only the outer check
                        // guards it.
                        LibraryQueries.deleteDuplicatePlaylists(service.appContext);
                        AlbumArtHelper.coverFlags.clear();
                        if (this.scanning && service.appContext != null) {
                            PreferenceManager.getDefaultSharedPreferences(service.appContext).edit().putBoolean("music_scanner_first", true).commit();
                        }
                    }
                } else {
                    // Refreshes every stored track in mode 3, posting a notification refresh after
                    // each 101 tracks (updateCount must pass 100). The library caches are cleared
                    // if any updateTrack call returned true.
                    if (this.updateExisting) {
                        ArrayList<Track> allTracks = LibraryDatabase.getAllTracks(service.appContext);
                        if (allTracks != null) {
                            service.totalCount = allTracks.size();
                            service.processedCount = 0;
                            service.scanMode = 3;
                            this.postUpdate();

                            int trackCount = allTracks.size();
                            boolean batchComplete = false;
                            int updateCount = 0;
                            for (int i = 0; i < trackCount; ++i) {
                                if (!this.scanning) break;

                                Track track = allTracks.get(i);
                                ++service.processedCount;

                                ++updateCount;
                                if (LibraryDatabase.updateTrack(service.appContext, track)) {
                                    batchComplete = true;
                                }

                                if (updateCount > 100) {
                                    this.postUpdate();
                                    updateCount = 0;
                                }
                            }

                            if (batchComplete) {
                                LibraryHelper.clearCaches();
                            }
                        }
                        service.scanMode = 0;
                    }

                    // Auto-remove (mode 2) runs unless scan_auto_remove is false and drops tracks
                    // whose files are gone.
                    if (this.scanning &&
                            PreferenceManager.getDefaultSharedPreferences(service.appContext)
                                    .getBoolean("scan_auto_remove", true)) {
                        ArrayList<Track> tracks = LibraryDatabase.getAllTracks(service.appContext);
                        if (this.scanning && tracks != null) {
                            service.scanMode = 2;
                            this.postUpdate();

                            ArrayList<Track> missingTracks = new ArrayList<>();
                            boolean dirtyFolders = false;
                            // Folder pruning applies only in manual-folder mode, and only after
                            // the folder list was marked dirty.
                            if (!useSaf && !autoSelect) {
                                dirtyFolders = PreferenceManager.getDefaultSharedPreferences(service.appContext)
                                        .getBoolean("scanner_folders_dirty", false);
                            }
                            Set<String> scannerFolders = null;
                            if (dirtyFolders) {
                                if (service.appContext == null) {
                                    scannerFolders = new HashSet<>();
                                } else {
                                    scannerFolders = PreferenceManager.getDefaultSharedPreferences(service.appContext)
                                            .getStringSet("scanner_folders", null);
                                }
                            }

                            Iterator iterator = tracks.iterator();
                            while (iterator.hasNext() && this.scanning) {
                                Track track = (Track)iterator.next();
                                if (!track.exists(service.appContext, useSaf)) {
                                    missingTracks.add(track);
                                    ++service.newTracksFound;
                                } else if (dirtyFolders && scannerFolders != null && !scannerFolders.isEmpty()) {
                                    // tracks outside every selected folder are removed too
                                    boolean inFolder = false;
                                    Iterator folderIterator = scannerFolders.iterator();
                                    while (folderIterator.hasNext()) {
                                        String folder = (String)folderIterator.next();
                                        // A track is kept when its path starts with any saved
                                        // folder string; a null or empty saved set turns this
                                        // check off.
                                        if (track.path.startsWith(folder)) {
                                            inFolder = true;
                                            break;
                                        }
                                    }
                                    if (!inFolder) {
                                        missingTracks.add(track);
                                        ++service.newTracksFound;
                                    }
                                }
                            }

                            // The dirty mark is cleared only when the loop ran to the end without
                            // an abort.
                            if (this.scanning && dirtyFolders) {
                                ScannerService.setFoldersDirty(service.appContext, false);
                            }

                            // Tracks collected before an abort are still removed.
                            if (!missingTracks.isEmpty()) {
                                missingTracks.size();
                                LibraryDatabase.removeTracks(service.appContext, (Track[])missingTracks.toArray(new Track[missingTracks.size()]));
                                LongSparseArray missingIds = LibraryHelper.missingIds;
                            }
                            service.scanMode = 0;
                        }
                    }

                    // Cover repair (mode 5) and the artwork update (mode 6) both report through
                    // this object, but onProgress copies counts only for mode 6.
                    if (this.scanning && ScannerService.shouldRepairCovers(service)) {
                        service.scanMode = 5;
                        this.postUpdate();

                        LibraryDatabase.repairCovers(service.appContext, this);
                    }

                    if (this.scanning) {
                        service.scanMode = 6;
                        this.postUpdate();

                        LibraryDatabase.updateArtwork(service.appContext, this);
                    }
                }
            }

            service.scanMode = 0;
            ScannerState filter = ScannerService.audioTypeFilterA;
            service.stopForeground(true);
        } catch (Exception e) {
            boolean atLeast22 = BPUtils.sdkAtLeast22;
        } finally {
            // Releases the hash set and marks state 3. It then removes pending mode-1 refreshes so
            // none runs after the finish, and posts the mode-0 finish task.
            this.scannedHashes = null;
            service.scanMode = 0;
            this.state = 3;
            boolean atLeast22 = BPUtils.sdkAtLeast22;
            service.handler.removeCallbacks(progressTask);
            service.handler.post(new ScannerTask(this, 0));
        }
    }
}
