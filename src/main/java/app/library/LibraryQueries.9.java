package app.library;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.FragmentActivity;
import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import app.core.MultiTaskCallable;
import app.data.LibraryDatabase;
import app.media.FileEntry;
import app.media.FolderItem;
import app.media.MediaItem2;
import app.media.Playlist;
import app.media.Track;
import app.sort.SortOption;
import app.task.Utils;
import app.ui2.ArtworkLoadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

import pl.polidea.treeview.demo.ScannerFolderSelectActivity;

public abstract class LibraryQueries {
    public static SharedPreferences sharedPreferences;
    public static final ModeCallback CALLBACK_20 = new ModeCallback(20);
    public static final ModeListener LISTENER_3 = new ModeListener(3);
    public static final ModeCallback CALLBACK_1 = new ModeCallback(1);
    public static final ModeCallback CALLBACK_2 = new ModeCallback(2);
    public static final ModeCallback CALLBACK_6 = new ModeCallback(6);
    public static final ModeCallback CALLBACK_9 = new ModeCallback(9);
    public static final ModeCallback CALLBACK_11 = new ModeCallback(11);
    public static final ModeCallback CALLBACK_13 = new ModeCallback(13);
    public static final ModeCallback CALLBACK_17 = new ModeCallback(17);
    public static final DefaultFileFilter DEFAULT_FILTER = new DefaultFileFilter(0);
    public static final Object LOCK = new Object();
    public static final SortOption SORT_TITLE_ASC = new SortOption(R.string.sort_Title_AZ, "title_key");
    public static final SortOption SORT_TITLE_DESC = new SortOption(R.string.sort_Title_ZA, "title_key DESC");
    public static final SortOption SORT_PLAY_ORDER = new SortOption(R.string.Standard, "play_order");
    public static final SortOption SORT_FILE_PATH = new SortOption(R.string.sort_filepath_ascending,
            "_data ASC");
    public static final SortOption SORT_NUMBER_OF_ALBUMS = new SortOption(R.string.sort_albums,
            "number_of_albums DESC");
    public static final SortOption SORT_NUMBER_OF_TRACKS = new SortOption(R.string.sort_tracks,
            "number_of_tracks DESC");
    public static final SortOption SORT_ALBUM_DESC = new SortOption(R.string.sort_Title_ZA, "album_key DESC");
    public static final SortOption SORT_ALBUM_MOST_PLAYED = new SortOption(R.string.sort_most_played_all_time,
            "play_count_total DESC, album_key");
    public static final SortOption SORT_ALBUM_MOST_PLAYED_MONTH = new SortOption(
            R.string.sort_most_played_this_month, "play_count_segment DESC, album_key");
    public static final SortOption SORT_ALBUM_TRACK_COUNT = new SortOption(R.string.sort_tracks,
            "numsongs DESC, album_key");
    public static final SortOption SORT_ARTIST_ASC = new SortOption(R.string.sort_Title_AZ, "artist_key ASC");
    public static final SortOption SORT_ARTIST_DESC = new SortOption(R.string.sort_Title_ZA,
            "artist_key DESC");
    public static final SortOption SORT_ARTIST_MOST_PLAYED_MONTH = new SortOption(
            R.string.sort_most_played_this_month, "play_count_segment DESC, artist_key");
    public static final SortOption SORT_COMPOSER_ASC = new SortOption(R.string.sort_Title_AZ,
            "composer COLLATE NOCASE COLLATE LOCALIZED ASC");

    /**
     * Returns false for a null context or an empty name. With the library database enabled, the
     * whole MediaStore path is bypassed.
     */
    public static boolean createPlaylist(Context context, String str, String str2, List list) {
        if (context == null || str == null || str.length() == 0) {
            return false;
        }
        if (LibraryDatabase.isDatabaseEnabled(context)) {
            return LibraryDatabase.insertPlaylistTracks(context, str, str2, list);
        }
        // File-name sanitizing only happens when playlist commit is on. Otherwise the raw name is
        // used, trimmed below.
        String sanitizeFileName = isPlaylistCommitEnabled(context) ? BPUtils.sanitizeFileName(str) : str;
        if (sanitizeFileName == null || sanitizeFileName.length() <= 0) {
            return false;
        }
        String trim = sanitizeFileName.trim();
        ContentResolver contentResolver = context.getContentResolver();
        // Remove existing playlists with the same name, giving up after 20 attempts
        Playlist playlistByName = getPlaylistByName(context, trim);
        int i = 20;
        while (playlistByName != null && i > 0) {
            deletePlaylist(context, playlistByName);
            playlistByName = getPlaylistByName(context, trim);
            i--;
        }
        try {
            ContentValues contentValues = new ContentValues(2);
            contentValues.put("name", trim);
            if (isPlaylistCommitEnabled(context)) {
                // An .m3u file is written only when no path was given and there are tracks. If the
                // write fails or throws, the row is inserted without "_data".
                if (str2 == null && list != null && !list.isEmpty()) {
                    String playlistsDirectory = BPUtils.getPlaylistsDirectory();
                    if (playlistsDirectory != null) {
                        String sanitizeFileName2 = BPUtils.sanitizeFileName(trim);
                        if (BPUtils.isStringEmpty(sanitizeFileName2)) {
                            // The name can sanitize to an empty string, so the placeholder string
                            // is used as the file name instead.
                            sanitizeFileName2 = context.getString(R.string.Playlist_placeholder_name);
                        }
                        File file = new File(playlistsDirectory, Utils.concatStrings(sanitizeFileName2.trim(), ".m3u"));
                        try {
                            if (writePlaylistFile(context, list, file, null, false)) {
                                str2 = file.getAbsolutePath();
                            } else {
                                str2 = null;
                            }
                        } catch (Throwable th) {
                            str2 = null;
                        }
                    } else {
                        str2 = null;
                    }
                }
                if (str2 != null) {
                    contentValues.put("_data", str2);
                }
            }
            Uri insert = contentResolver.insert(MediaStore.Audio.Playlists.getContentUri("external"), contentValues);
            if (list != null && !list.isEmpty()) {
                if (insert != null) {
                    insert.toString();
                }
                // Tracks are added to the playlist found again by name, not to the returned URI.
                // This relies on the duplicates having been removed above.
                return addSongListToPlaylist(context, list, getPlaylistByName(context, trim), false);
            }
            Objects.toString(insert);
            if (insert != null) {
                return true;
            }
        } catch (Exception e) {
            BPUtils.reportError(e);
        }
        return false;
    }

    public static ArrayList listDirectoryContents(String str, Context context, ArrayList arrayList) {
        if (str == null) {
            return null;
        }
        // Directories are listed before files, each group sorted separately. Files only need
        // sorting when there is more than one.
        File[] listFiles = new File(str).listFiles(new PlaylistFilter(arrayList));
        int i = 0;
        if (listFiles == null || listFiles.length == 0) {
            ArrayList arrayList2 = new ArrayList(0);
            if (str.equals("/storage/emulated")) {
                FolderItem folderItem = new FolderItem("/storage/emulated/0");
                try {
                    // The existence check can throw, in which case the volume is left out.
                    i = new File("/storage/emulated/0").exists() ? 1 : 0;
                } catch (Throwable th) {
                }
                if (i != 0) {
                    arrayList2.add(folderItem);
                }
            } else if ("/storage".equalsIgnoreCase(str)) {
                for (String storageDirectories : ScannerFolderSelectActivity.d0(context)) {
                    // A trailing slash is stripped so the path matches the form used for
                    // FolderItem paths and prefix checks.
                    if (storageDirectories.endsWith("/")) {
                        storageDirectories = storageDirectories.substring(0, storageDirectories.length() - 1);
                    }
                    if (storageDirectories.startsWith(str)) {
                        FolderItem folderItem2 = new FolderItem(storageDirectories);
                        folderItem2.numberOfTracks = countTracksInFolder(context, storageDirectories);
                        arrayList2.add(folderItem2);
                    }
                }
            } else if (str.equals("/")) {
                FolderItem folderItem3 = new FolderItem("/storage");
                folderItem3.numberOfTracks = countTracksInFolder(context, "/storage");
                arrayList2.add(folderItem3);
            }
            return arrayList2;
        }
        ArrayList arrayList3 = new ArrayList(listFiles.length);
        ArrayList arrayList4 = new ArrayList(listFiles.length);
        for (File file : listFiles) {
            if (file.isDirectory()) {
                arrayList3.add(new FolderItem(file.getPath()));
            } else {
                String path = file.getPath();
                FileEntry fileEntry = new FileEntry();
                fileEntry.path = path;
                int lastIndexOf = path.lastIndexOf(File.separator);
                if (lastIndexOf >= 0) {
                    path = path.substring(lastIndexOf + 1, path.length());
                }
                fileEntry.name = path;
                arrayList4.add(fileEntry);
            }
        }
        if (str.equals("/storage/emulated")) {
            FolderItem folderItem4 = new FolderItem("/storage/emulated/0");
            if (!arrayList3.contains(folderItem4)) {
                arrayList3.add(folderItem4);
            }
        }
        // A failed sort is reported and the unsorted order is kept, rather than failing the
        // listing.
        if (arrayList3.size() > 0) {
            try {
                Collections.sort(arrayList3, MediaItem2.comparator);
            } catch (Exception e2) {
                BPUtils.reportError(e2);
            }
        }
        if (arrayList4.size() > 1) {
            try {
                Collections.sort(arrayList4, MediaItem2.comparator);
            } catch (Exception e3) {
                BPUtils.reportError(e3);
            }
        }
        arrayList3.addAll(arrayList4);
        return arrayList3;
    }

    public static ArrayList listFolderEntries(String str, FragmentActivity fragmentActivity, boolean z, boolean z2, boolean z3) {
        if (str == null) {
            return null;
        }
        // With z3 set, the file system is always scanned even when the library database is
        // enabled. Database entries are still appended at the end.
        if (!z3 && LibraryDatabase.isDatabaseEnabled(fragmentActivity)) {
            return LibraryDatabase.queryFolderEntries(fragmentActivity, str);
        }
        System.currentTimeMillis();
        File[] listFiles = new File(str).listFiles(DEFAULT_FILTER);
        int i2 = 1;
        // An unreadable or empty directory returns synthetic roots for "/", "/storage" and
        // "/storage/emulated", because those listings are often blocked. Any other path gives an
        // empty list.
        if (listFiles == null || listFiles.length == 0) {
            ArrayList arrayList = new ArrayList(0);
            if (str.equals("/storage/emulated")) {
                // Under "/storage/emulated", the primary volume is listed only if it holds tracks.
                int countTracksInFolder = countTracksInFolder(fragmentActivity, "/storage/emulated/0");
                if (countTracksInFolder > 0) {
                    FolderItem folderItem = new FolderItem("/storage/emulated/0");
                    folderItem.numberOfTracks = countTracksInFolder;
                    arrayList.add(folderItem);
                    return arrayList;
                }
            } else if ("/storage".equalsIgnoreCase(str)) {
                for (String str2 : ScannerFolderSelectActivity.d0(fragmentActivity)) {
                    if (str2.endsWith("/")) {
                        str2 = str2.substring(0, str2.length() - 1);
                    }
                    if (str2.startsWith(str)) {
                        FolderItem folderItem2 = new FolderItem(str2);
                        folderItem2.numberOfTracks = countTracksInFolder(fragmentActivity, str2);
                        arrayList.add(folderItem2);
                    }
                }
            } else if (str.equals("/")) {
                FolderItem folderItem3 = new FolderItem("/storage");
                folderItem3.numberOfTracks = countTracksInFolder(fragmentActivity, "/storage");
                arrayList.add(folderItem3);
            }
            return arrayList;
        }
        ArrayList arrayList2 = new ArrayList(listFiles.length);
        ArrayList arrayList3 = new ArrayList();
        int availableProcessors = Runtime.getRuntime().availableProcessors();
        // The counting work goes to the background pool only with more than two cores and more
        // than two entries. Otherwise each subfolder is counted inline on the calling thread.
        boolean z4 = availableProcessors > 2 && listFiles.length > 2;
        ArrayList arrayList4 = z4 ? new ArrayList() : null;
        for (File file : listFiles) {
            String path = file.getPath();
            if (file.isDirectory()) {
                // With z2 set, folders are counted. Empty ones are kept only when z is false.
                // Without z2, folders are listed uncounted.
                if (z2) {
                    if (!z4) {
                        int countTracksInFolder2 = countTracksInFolder(fragmentActivity, path);
                        if (countTracksInFolder2 > 0) {
                            FolderItem folderItem4 = new FolderItem(path);
                            folderItem4.numberOfTracks = countTracksInFolder2;
                            arrayList2.add(folderItem4);
                        } else if (!z) {
                            FolderItem folderItem5 = new FolderItem(path);
                            folderItem5.numberOfTracks = countTracksInFolder2;
                            arrayList2.add(folderItem5);
                        }
                    } else {
                        arrayList4.add(path);
                    }
                } else {
                    arrayList2.add(new FolderItem(path));
                }
            } else {
                arrayList3.add(path);
            }
        }
        // The primary volume is added even when the listing omits it. contains() relies on
        // FolderItem equality.
        if (str.equals("/storage/emulated")) {
            int countTracksInFolder3 = countTracksInFolder(fragmentActivity, "/storage/emulated/0");
            if (countTracksInFolder3 > 0) {
                FolderItem folderItem6 = new FolderItem("/storage/emulated/0");
                folderItem6.numberOfTracks = countTracksInFolder3;
                if (!arrayList2.contains(folderItem6)) {
                    arrayList2.add(folderItem6);
                }
            }
        }
        // Count the tracks of the subfolders in parallel, a few folders per task
        if (z4 && arrayList4 != null && !arrayList4.isEmpty()) {
            ArrayList arrayList5 = new ArrayList(availableProcessors);
            // Batch size grows with the folder count: fewer folders than cores gives 1, more than
            // 25 gives 3, otherwise 2. A batch is submitted once it holds more than this size, so
            // real batches hold one more path, e.g. 2 paths when the size is 1, 4 when it is 3.
            int i3 = arrayList4.size() < availableProcessors ? 1 : arrayList4.size() > 25 ? 3 : 2;
            ArrayList arrayList6 = new ArrayList(i3);
            Iterator it = arrayList4.iterator();
            while (it.hasNext()) {
                arrayList6.add((String) it.next());
                // Strictly greater, so each full batch holds i3 + 1 paths. The list is replaced
                // rather than cleared because the submitted task keeps a reference to it.
                if (arrayList6.size() > i3) {
                    arrayList5.add(BPUtils.backgroundExecutor.submit(new MultiTaskCallable(fragmentActivity, arrayList6)));
                    arrayList6 = new ArrayList(i3);
                }
            }
            // Paths left over after the last full batch go into one final, smaller task.
            if (!arrayList6.isEmpty()) {
                arrayList5.add(BPUtils.backgroundExecutor.submit(new MultiTaskCallable(fragmentActivity, arrayList6)));
            }
            // Results are joined in submission order. A failed or interrupted batch is reported
            // and its folders are dropped, while the other batches still contribute.
            Iterator it2 = arrayList5.iterator();
            while (it2.hasNext()) {
                try {
                    arrayList2.addAll((Collection) ((Future) it2.next()).get());
                } catch (InterruptedException e) {
                    BPUtils.reportError(e);
                } catch (ExecutionException e2) {
                    BPUtils.reportError(e2);
                }
            }
        }
        // Only folders are sorted. Tracks are appended afterwards in the query's sort order, so
        // folders always come first.
        if (arrayList2.size() > 1) {
            try {
                Collections.sort(arrayList2, MediaItem2.comparator);
            } catch (Exception e3) {
                BPUtils.reportError(e3);
            }
        }
        if (LibraryDatabase.isDatabaseEnabled(fragmentActivity)) {
            ArrayList queryFolderEntries = LibraryDatabase.queryFolderEntries(fragmentActivity, str);
            if (queryFolderEntries != null) {
                arrayList2.addAll(queryFolderEntries);
            }
        } else if (arrayList3.size() > 999) {
            // Too many files for one IN (...) query
            return listFolderFromMediaStore(str, fragmentActivity, z);
        } else {
            if (arrayList3.size() > 0) {
                try {
                    String[] strArr = (String[]) arrayList3.toArray(new String[arrayList3.size()]);
                    int length2 = strArr.length;
                    String str3 = "";
                    if (length2 >= 1) {
                        // Capacity is two chars per placeholder plus the fixed text. For 3 files
                        // the selection becomes "_data IN (?,?,?)", with one bound argument per
                        // path.
                        StringBuilder sb = new StringBuilder((length2 * 2) + 9);
                        sb.append("_data IN (?");
                        while (i2 < length2) {
                            sb.append(",?");
                            i2++;
                        }
                        sb.append(")");
                        str3 = sb.toString();
                    }
                    // Only "_id" is fetched. Each row is then loaded again through getTrackById,
                    // so ids that no longer resolve are skipped.
                    Cursor query = fragmentActivity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, str3, strArr, getTrackSortOrder(fragmentActivity, "Folder", "_data ASC"));
                    if (query != null) {
                        if (query.getCount() == 0) {
                            query.close();
                        } else {
                            query.moveToFirst();
                            do {
                                Track trackById = LibraryHelper.getTrackById(fragmentActivity, query.getInt(0));
                                if (trackById != null) {
                                    arrayList2.add(trackById);
                                }
                            } while (query.moveToNext());
                            query.close();
                        }
                    }
                } catch (Throwable th2) {
                    boolean z6 = BPUtils.sdkAtLeast22;
                    return listFolderFromMediaStore(str, fragmentActivity, z);
                }
            }
        }
        boolean z5 = BPUtils.sdkAtLeast22;
        return arrayList2;
    }

    public static ArrayList listFolderFromMediaStore(String str, FragmentActivity fragmentActivity, boolean z) {
        if (str == null) {
            return null;
        }
        File[] listFiles = new File(str).listFiles(DEFAULT_FILTER);
        if (listFiles == null || listFiles.length == 0) {
            return new ArrayList<>(0);
        }
        ArrayList arrayList = new ArrayList(listFiles.length);
        for (File file : listFiles) {
            if (file.isDirectory()) {
                // With z set, folders without tracks are hidden here. This is the reverse of
                // listFolderEntries, where z hides only empty counted folders.
                if (z) {
                    int countTracksInFolder = countTracksInFolder(fragmentActivity, file.getPath());
                    if (countTracksInFolder > 0) {
                        FolderItem folderItem = new FolderItem(file.getPath());
                        folderItem.numberOfTracks = countTracksInFolder;
                        arrayList.add(folderItem);
                    }
                } else {
                    arrayList.add(new FolderItem(file.getPath()));
                }
            }
        }
        if (arrayList.size() > 1) {
            try {
                Collections.sort(arrayList, MediaItem2.comparator);
            } catch (Exception e) {
                BPUtils.reportError(e);
            }
        }
        String baseSelection = LibraryHelper.getBaseSelection(fragmentActivity);
        if (baseSelection != null) {
            baseSelection = baseSelection + " AND ";
        } else {
            baseSelection = "";
        }
        // The LIKE prefix also matches deeper subfolders and sibling folders sharing the prefix.
        // The loop below filters those out by exact parent path.
        StringBuilder builder = Utils.newBuilderWith(baseSelection, "_data LIKE ('").append(BPUtils.escapeQuotes(str)).append("%')");
        String sb = builder.toString();
        String trackSortOrder = getTrackSortOrder(fragmentActivity, "Folder", "_data");
        String[] strArr = new String[]{"_id", "_data"};
        Cursor safeQuery = safeQuery(fragmentActivity, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, strArr, sb, null, trackSortOrder);
        if (safeQuery != null) {
            if (safeQuery.getCount() == 0) {
                safeQuery.close();
            } else {
                safeQuery.moveToFirst();
                do {
                    String string = safeQuery.getString(1);
                    if (string == null) {
                        string = "";
                    } else {
                        // This keeps the parent directory of the file, e.g. "/a/b/song.mp3"
                        // becomes "/a/b". A path with no separator would make lastIndexOf return
                        // -1 and substring throw.
                        string = string.substring(0, string.lastIndexOf(File.separatorChar));
                    }
                    // Only tracks lying directly in this folder, not in its subfolders
                    if (string.equals(str)) {
                        Track trackById = LibraryHelper.getTrackById(fragmentActivity, safeQuery.getInt(0));
                        if (trackById != null) {
                            arrayList.add(trackById);
                        }
                    }
                } while (safeQuery.moveToNext());
                safeQuery.close();
            }
        }
        return arrayList;
    }

    public static boolean isTrackInPlaylist(long j, long j2, Context context) {
        boolean z = false;
        if (context == null || j2 == -1 || j == -1) {
            return false;
        }
        if (LibraryDatabase.isDatabaseEnabled(context)) {
            Cursor cursor = null;
            try {
                SQLiteOpenHelper helper = LibraryDatabase.getHelper(context);
                if (helper == null) {
                    return false;
                }
                // The ids are longs concatenated into the selection, so there is no quoting issue.
                // An id of -1 is rejected above as "no id".
                cursor = helper.getReadableDatabase().query("audio_playlists_map", new String[]{"track_id"}, "playlist_id = " + j + " AND track_id = " + j2, null, null, null, null);
                if (cursor == null) {
                    return false;
                } else if (cursor.getCount() > 0) {
                    z = true;
                }
            } catch (SQLiteException e) {
                try {
                    boolean z2 = BPUtils.sdkAtLeast22;
                    if (cursor != null) {
                        cursor.close();
                    }
                    return false;
                } catch (Throwable th) {
                    if (cursor != null) {
                        cursor.close();
                    }
                    throw th;
                }
            } catch (SecurityException e2) {
                boolean z3 = BPUtils.sdkAtLeast22;
                if (cursor != null) {
                    cursor.close();
                }
                return false;
            } catch (Throwable th3) {
                try {
                    BPUtils.reportError(th3);
                    if (cursor != null) {
                        cursor.close();
                    }
                    return false;
                } catch (Throwable th4) {
                    if (cursor == null) {
                        throw th4;
                    }
                    cursor.close();
                    throw th4;
                }
            }
            // Reached only with a non-null cursor, since a null cursor returns early.
            cursor.close();
            return z;
        }
        // On the MediaStore path, any exception or a null cursor counts as not present.
        String[] strArr = {String.valueOf(j2)};
        try {
            Uri contentUri = MediaStore.Audio.Playlists.Members.getContentUri("external", j);
            Cursor query = safeQuery(context, contentUri, new String[]{"audio_id"}, "audio_id=?", strArr, null);
            if (query != null) {
                if (query.getCount() > 0) {
                    z = true;
                }
                query.close();
                return z;
            }
        } catch (Exception e3) {
        }
        return false;
    }

    public static void removePlaylistTracks(Context context, long j) {
        if (j != -1 && context != null) {
            // Despite its name, this passes the playlist's songs to playTrackList with false.
            LibraryHelper.playTrackList(context, getPlaylistSongs(context, j), false);
        }
    }

    public static void scanFilesInBackground(FragmentActivity fragmentActivity, List list, Playlist playlist, boolean z) {
        // Work starts only when there are tracks, and either a target playlist or force is set.
        if (fragmentActivity != null && !BPUtils.isListEmpty(list) && (playlist != null || z)) {
            ThreadPoolExecutor executor = BPUtils.backgroundExecutor;
            ArtworkLoadTask task = new ArtworkLoadTask();
            // The application context is stored so the background task does not hold on to the
            // activity.
            task.context = fragmentActivity.getApplicationContext();
            task.tracks = list;
            task.playlist = playlist;
            task.force = z;
            executor.execute(task);
        }
    }

    public static void scanPathInBackground(Context context, String str, Playlist playlist) {
        if (context != null && !BPUtils.isStringEmpty(str) && playlist != null) {
            ThreadPoolExecutor executor = BPUtils.backgroundExecutor;
            ArtworkLoadTask task = new ArtworkLoadTask();
            task.context = context.getApplicationContext();
            task.path = str;
            task.playlist = playlist;
            task.force = false;
            executor.execute(task);
        }
    }

    /**
     * Returns null instead of throwing on any provider failure, such as a missing permission or
     * bad SQL. Callers must handle null.
     */
    public static final Cursor safeQuery(Context context, Uri uri, String[] strArr, String str, String[] strArr2, String str2) {
        try {
            return context.getContentResolver().query(uri, strArr, str, strArr2, str2);
        } catch (Exception unused) {
            return null;
        }
    }

    /**
     * Children are identified by their document URI string, which is also used as the folder key
     * for counting and database lookup.
     */
    public static ArrayList listDocumentFolder(DocumentFile documentFile, FragmentActivity fragmentActivity, boolean z, boolean z2) {
        if (documentFile == null) {
            return null;
        }
        System.currentTimeMillis();
        ArrayList arrayList = new ArrayList();
        for (DocumentFile documentFile2 : documentFile.listFiles()) {
            String uri = documentFile2.getUri().toString();
            if (documentFile2.isDirectory()) {
                if (z2) {
                    int countTracksInFolder = countTracksInFolder(fragmentActivity, uri);
                    if (countTracksInFolder > 0) {
                        arrayList.add(new FolderItem(countTracksInFolder, uri, documentFile2.getName()));
                    } else if (!z) {
                        arrayList.add(new FolderItem(uri, countTracksInFolder));
                    }
                } else {
                    arrayList.add(new FolderItem(uri));
                }
            }
        }
        // Database entries are always appended, whether or not the database is enabled.
        ArrayList queryFolderEntries = LibraryDatabase.queryFolderEntries(fragmentActivity, documentFile.getUri().toString());
        if (queryFolderEntries != null) {
            arrayList.addAll(queryFolderEntries);
        }
        boolean z3 = BPUtils.sdkAtLeast22;
        return arrayList;
    }
}
