/*
 * Frees storage by deleting cached images that no longer match anything in the music library,
 * running as a background task behind a progress dialog. onPreExecute shows the dialog on the UI
 * thread. doInBackground calls the static cleaners in turn and adds what they return to
 * freedBytes, and onPostExecute reports that total and cancels the dialog. deleteArtwork removes
 * album artwork for albums missing from the library's album list, and deleteTrackFiles removes
 * cached artist images whose key matches no artist title. When includePlaylists is set,
 * deletePlaylistImages and deleteOrphanImages also delete files in the artists and thumbnails
 * directories that no database row lists.
 */
package app.data;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;

import app.ui2.DialogClickListener;

import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import app.library.SparseArrayHolder;
import app.library.LibraryQueries;
import app.cleaner.CleanRequest;
import app.media.ArtistItem;
import app.media.Album;
import app.library.CachedImage;

public final class CacheCleaner extends AsyncTask<Void, Void, Void> {
    public final boolean includePlaylists;
    /**
     * Running total written in doInBackground and read in onPostExecute, which AsyncTask runs
     * after the background step finishes.
     */
    public long freedBytes = 0;
    public final CleanRequest request;
    /**
     * Created in onPreExecute and cancelled in onPostExecute.
     */
    public ProgressDialog progressDialog;


    public CacheCleaner(CleanRequest request, boolean includePlaylists) {
        this.request = request;
        this.includePlaylists = includePlaylists;
    }

    /**
     * Returns 0 in these cases: a null or empty album list, no cache helper, or a read of the
     * stored ids that fails or finds none. A failed read is ignored without a report.
     */
    public static long deleteArtwork(Context context, ArrayList<Album> allAlbums) {
        if (allAlbums == null || allAlbums.isEmpty()) {
            return 0;
        }
        SQLiteOpenHelper database = AlbumArtworkCache.getInstance(context);
        if (database == null) {
            return 0;
        }
        int[] idsInDatabase = null;
        try {
            Cursor c = database.getReadableDatabase()
                    .query("artworkimages", new String[]{
                            "mediastorealbumId"
                    }, null, null, null, null, null, null);
            if (c != null) {
                c.moveToFirst();
                // With an empty result the cursor is closed and the ids stay null, which leads to
                // the early return below.
                if (c.getCount() == 0) {
                    c.close();
                } else {
                    idsInDatabase = new int[c.getCount()];
                    int i = 0;
                    do {
                        idsInDatabase[i] = c.getInt(0);
                        i++;
                    } while (c.moveToNext());
                    c.close();
                }
            }
        } catch (Exception ignored) {
        }
        if (idsInDatabase == null || idsInDatabase.length == 0) {
            return 0;
        }
        long bytesFreed = 0;
        // A stored id is kept if it equals any album's id or the id of any album merged into one.
        // Example: albums 5 (merged with 7) and 8, checked against stored ids 5, 7 and 9, keep 5
        // and 7, so only 9 is cleaned. Each id is compared against every album, so the work grows
        // with ids times albums.
        outerLoop:
        for (int id : idsInDatabase) {
            for (Album album : allAlbums) {
                if (album.id == id) {
                    continue outerLoop;
                }
                List<Album> albums = album.mergedAlbums;
                if (albums != null) {
                    for (Album albumSub : albums) {
                        if (albumSub.id == id) {
                            continue outerLoop;
                        }
                    }
                }
            }
            try { // Found orphan image
                SQLiteDatabase db2 = database.getReadableDatabase();
                Cursor cursor = db2.query("artworkimages", new String[]{
                        "gridpath", "smallpath"
                }, "mediastorealbumId=?", new String[]{
                        String.valueOf(id)
                }, null, null, null, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                }
                // Only counted once the whole entry is removed
                long imageBytes = 0;
                if (cursor.getCount() != 0) // Got path
                {
                    // Every matching row may carry both a grid and a small image path; each
                    // non-null one is measured, then its file is deleted.
                    do {
                        String path = cursor.getString(0);
                        if (path != null) {
                            File file = new File(path);
                            imageBytes += file.length();
                            file.delete();
                        }
                        path = cursor.getString(1);
                        if (path != null) {
                            File file = new File(path);
                            imageBytes += file.length();
                            file.delete();
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();

                // Delete from database
                bytesFreed += imageBytes + db2.delete("artworkimages", "mediastorealbumId =?", new String[]{
                        String.valueOf(id)
                });
            } catch (Exception ignored) {
                if (BPUtils.sdkAtLeast22) {
                }
            }
        }
        return bytesFreed;
    }

    // Remove cached artist images that match none of the given artists
    public static long deleteTrackFiles(ArtistItem[] items, final Context context) {
        // Returns 0 without touching anything when there are no artists, no cache helper or no
        // cached images.
        if (items == null || items.length == 0) {
            return 0;
        }

        final ArtistImageCache artistImageCache = ArtistImageCache.getInstance(context);
        if (artistImageCache == null) {
            return 0;
        }
        ArrayList<CachedImage> cachedImages = artistImageCache.getAllImages();
        if (cachedImages == null || cachedImages.size() == 0) {
            return 0;
        }
        long bytesFreed = 0;
        outerLoop:
        for (CachedImage cachedImage : cachedImages) {
            if (cachedImage == null) {
                continue;
            }
            String imageKey = cachedImage.key;
            // Matching is exact and case-sensitive between the image key and the artist title; an
            // artist with a null title protects no image.
            for (ArtistItem item : items) {
                String artistKey = item.title;
                if (artistKey != null && artistKey.equals(imageKey)) {
                    continue outerLoop;
                }
            }
            // When the source name equals filePath, only the cache copy is deleted and the file at
            // filePath stays; otherwise both files are deleted.
            if (cachedImage.sourceName != null && cachedImage.filePath != null && cachedImage.sourceName.equals(cachedImage.filePath)) {
                try {
                    if (cachedImage.cachePath != null) {
                        File file = new File(cachedImage.cachePath);
                        bytesFreed += file.length();
                        file.delete();
                    }
                } catch (Exception ignored) {
                }

            } else {
                try {
                    if (cachedImage.filePath != null) {
                        File file = new File(cachedImage.filePath);
                        bytesFreed += file.length();
                        file.delete();
                    }
                } catch (Exception ignored) {
                }
                try {
                    if (cachedImage.cachePath != null) {
                        File file = new File(cachedImage.cachePath);
                        bytesFreed += file.length();
                        file.delete();
                    }
                } catch (Exception ignored) {
                }
            }
            // The cache entry itself is removed last, after its files.
            if (artistImageCache.deleteImage(cachedImage)) {
                bytesFreed++;
            }
        }
        return bytesFreed;
    }

    /**
     * Builds a keep set from column 2 of every images row plus every full, grid and small playlist
     * image, then deletes each file in the artists directory that is not in the set. Returns the
     * bytes of the files actually deleted.
     */
    public static long deletePlaylistImages(Context context) {
        SQLiteOpenHelper imageDatabase = ArtistImageCache.getInstance(context);
        if (imageDatabase == null) {
            return 0;
        }
        TreeSet<String> existingFiles = null;

        try {
            SQLiteDatabase db = imageDatabase.getWritableDatabase();
            Cursor c = db.rawQuery("SELECT  * FROM images", null);
            if (c != null) {
                existingFiles = new TreeSet<String>();
                if (c.moveToFirst()) {
                    do {
                        String path = c.getString(2);
                        if (path != null) {
                            existingFiles.add(path);
                        }
                    } while (c.moveToNext());
                }
                c.close();
            }
        } catch (Exception e) {
            BPUtils.reportError(e);
            // A failed read leaves the keep set null, which turns off deletion below instead of
            // treating every file as an orphan.
            existingFiles = null;
        }
        boolean hasPlaylists = LibraryDatabase.hasPlaylists(context);
        if (hasPlaylists) {
            TreeSet<String> paths = null;
            Cursor cursor = null;
            try {
                cursor = LibraryDatabase.getInstance(context).getReadableDatabase()
                        .query("audio_playlists", new String[]{
                                "image_full",
                                "image_grid",
                                "image_small"
                        }, null, null, null, null, null);
                if (cursor != null) {
                    paths = new TreeSet<String>();
                    if (cursor.moveToFirst()) {
                        do {
                            String path = cursor.getString(0);
                            if (path != null) {
                                paths.add(path);
                            }
                            path = cursor.getString(1);
                            if (path != null) {
                                paths.add(path);
                            }
                            path = cursor.getString(2);
                            if (path != null) {
                                paths.add(path);
                            }
                        } while (cursor.moveToNext());
                    }
                }
            } catch (Exception e) {
                BPUtils.reportError(e);
                paths = null;
                // A failed playlist read also clears the keep set, so no file is deleted based on
                // a partial list.
                existingFiles = null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            if (paths != null) {
                existingFiles.addAll(paths);
            }
        }
        long bytesFreed = 0;
        // Clean up files
        File myImageFiles = BPUtils.getArtistsDirectory();
        // Files are matched by absolute path against the stored strings, and .nomedia is never
        // deleted. A null directory listing throws inside the try and is reported.
        if (existingFiles != null && myImageFiles != null && myImageFiles.canRead()) {
            try {
                for (File file : myImageFiles.listFiles()) {
                    if (file != null && !file.getName().equalsIgnoreCase(".nomedia") && !existingFiles.contains(file.getAbsolutePath())) { // not referenced in the database - therefore it's an orphan
                        // The size is read before the delete, since length gives 0 once the file
                        // is gone, and it is only added when the delete succeeds.
                        long fileSize = file.length();
                        if (file.delete()) {
                            bytesFreed += fileSize;
                        }
                    }
                }
            } catch (Throwable ignored) {
                BPUtils.reportError(ignored);
            }
        }
        return bytesFreed;

    }

    /**
     * Same scan as deletePlaylistImages, but the keep set comes from column 6 of the images table,
     * the directory is the thumbnails directory, and playlists are not read.
     */
    public static long deleteOrphanImages(Context context) {
        SQLiteOpenHelper imageDatabase = ArtistImageCache.getInstance(context);
        if (imageDatabase == null) {
            return 0;
        }
        TreeSet<String> existingFiles = null;

        try {
            SQLiteDatabase db = imageDatabase.getWritableDatabase();
            Cursor c = db.rawQuery("SELECT  * FROM images", null);
            if (c != null) {
                existingFiles = new TreeSet<String>();
                if (c.moveToFirst()) {
                    do {
                        String path = c.getString(6);
                        if (path != null) {
                            existingFiles.add(path);
                        }
                    } while (c.moveToNext());
                }
                c.close();
            }
        } catch (Exception e) {
            BPUtils.reportError(e);
            existingFiles = null;
        }
        long bytesFreed = 0;
        // Clean up files
        File myImageFiles = BPUtils.getThumbnailsDirectory(context);
        if (existingFiles != null && myImageFiles != null && myImageFiles.canRead()) {
            try {
                for (File file : myImageFiles.listFiles()) {
                    if (file != null && !file.getName().equalsIgnoreCase(".nomedia") && !existingFiles.contains(file.getAbsolutePath())) { // not referenced in the database - therefore it's an orphan
                        long fileSize = file.length();
                        if (file.delete()) {
                            bytesFreed += fileSize;
                        }
                    }
                }
            } catch (Throwable ignored) {
                BPUtils.reportError(ignored);
            }
        }
        return bytesFreed;
    }

    @Override
    public final Void doInBackground(Void[] params) {
        CleanRequest r = request;

        try {
            // The request's activity serves as the context for every query and cleaner below.
            Context context = (Context) r.activity;
            SparseArrayHolder albumList = LibraryQueries.getAlbumsWithOptions(context, false, false);
            // The cleaners run in this order; a throw stops the rest but keeps whatever was
            // already added to freedBytes.
            freedBytes += deleteArtwork(context, albumList != null ? albumList.items : null);
            freedBytes += deleteTrackFiles(LibraryQueries.getArtistsArray(context, false), context);
            // Playlist and thumbnail cleaning only run when includePlaylists is set.
            if (includePlaylists) {
                freedBytes += deletePlaylistImages(context);
                freedBytes += deleteOrphanImages(context);
            }
        } catch (Throwable e) {
            BPUtils.reportError(e);
        }
        return null;
    }

    @Override
    public final void onPostExecute(Void result) {
        try {
            // Runs on the UI thread after doInBackground, so freedBytes holds the final total
            // here.
            AlertDialog.Builder alert = new AlertDialog.Builder((Context) request.activity);
            alert.setTitle("Clean finished");
            alert.setMessage("Freed up space: " + BPUtils.formatFileSize(freedBytes));
            alert.setPositiveButton(android.R.string.ok, null);
            alert.show();
            progressDialog.cancel();
        } catch (Throwable e) {
            BPUtils.reportError(e);
        }
        super.onPostExecute(result);
    }

    @Override
    public final void onPreExecute() {
        Context context = (Context) request.activity;
        progressDialog = ProgressDialog.show(context, context.getString(R.string.cleaning), "Please wait...");
        // The Cancel button is wired to DialogClickListener with this task and code 25.
        progressDialog.setButton("Cancel", new DialogClickListener(this, 25));
        super.onPreExecute();
    }

}
