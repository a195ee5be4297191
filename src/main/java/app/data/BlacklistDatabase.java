/*
 * Keeps a blacklist in its own SQLite database, with one table each for the media-store ids of
 * tracks, artists and albums and one for folder paths. To blacklist an album or an artist, the
 * code looks up its tracks and writes each track id into table_ids inside one transaction. It also
 * flags those tracks in the custom library's audio table through setBlacklisted, and then records
 * the album or artist id itself. Folder blacklisting through setFolderBlacklisted only changes the
 * audio table's is_blacklisted flag, while addPath and removePath keep the path list. Callers get
 * the shared helper from getInstance.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import java.util.ArrayList;

import app.library.ActivityLauncher;
import app.library.LibraryHelper;
import app.library.LibraryQueries;
import app.media.Album;
import app.media.ArtistItem;
import app.media.Track;

public final class BlacklistDatabase extends SQLiteOpenHelper {
    /**
     * Shared helper that getInstance creates lazily, and sets back to null when creation or the
     * open check throws.
     */
    public static BlacklistDatabase instance;

    /**
     * Double-checked creation: the unlocked test skips the lock when an open helper exists, and
     * the locked test repeats the check before building a new helper. The new helper gets the
     * application context, so it does not keep the activity. If there is no helper yet and the
     * activity is null, the code ends in the catch and returns null after reporting the error.
     */
    public static BlacklistDatabase getInstance(FragmentActivity fragmentActivity) {
        try {
            SQLiteOpenHelper sQLiteOpenHelper = instance;
            if (sQLiteOpenHelper == null || !sQLiteOpenHelper.getReadableDatabase().isOpen()) {
                synchronized (BlacklistDatabase.class) {
                    if (instance == null || (!instance.getReadableDatabase().isOpen() && fragmentActivity != null && fragmentActivity.getApplicationContext() != null)) {
                        instance = new BlacklistDatabase(fragmentActivity.getApplicationContext(), "Blacklist", null, 3);
                    }
                }
            }
        } catch (Throwable th) {
            BPUtils.reportError(th);
            synchronized (BlacklistDatabase.class) {
                instance = null;
            }
        }
        return instance;
    }

    /**
     * Records an album's media-store id in table_albums. A negative id, a closed database or a
     * failed insert (insert returns -1) gives false. The schema has no unique constraint, so
     * adding the same id twice stores two rows.
     */
    public synchronized boolean addAlbum(long mediastoreId) {
        if (mediastoreId < 0) {
            return false;
        }
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (!db.isOpen()) {
                return false;
            }
            ContentValues contentValues = new ContentValues();
            contentValues.put("mediastoreId", mediastoreId);
            return db.insert("table_albums", null, contentValues) != -1;
        } catch (Exception e) {
            BPUtils.reportError(e);
            return false;
        }
    }

    /**
     * Same pattern as addAlbum, writing to table_artists.
     */
    public synchronized boolean addArtist(long mediastoreId) {
        if (mediastoreId < 0) {
            return false;
        }
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (!db.isOpen()) {
                return false;
            }
            ContentValues contentValues = new ContentValues();
            contentValues.put("mediastoreId", mediastoreId);
            return db.insert("table_artists", null, contentValues) != -1;
        } catch (Exception e) {
            BPUtils.reportError(e);
            return false;
        }
    }

    /**
     * Wraps insertId with this helper's writable database; if the database can't be opened, it
     * returns false without reporting.
     */
    public synchronized boolean addTrackId(long mediastoreId) {
        if (mediastoreId < 0) {
            return false;
        }
        try {
            return insertId(mediastoreId, getWritableDatabase());

        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Takes the database from the caller so the insert can join a transaction the caller already
     * opened, as blacklistAlbum and blacklistArtist do. Returns false for a negative id, a closed
     * database or an insert that returns -1.
     */
    public synchronized boolean insertId(long mediastoreId, SQLiteDatabase db) {
        if (mediastoreId < 0) {
            return false;
        }
        try {
            if (!db.isOpen()) {
                return false;
            }
            ContentValues contentValues = new ContentValues();
            contentValues.put("mediastoreId", mediastoreId);
            return db.insert("table_ids", null, contentValues) != -1;
        } catch (Exception e) {
            BPUtils.reportError(e);
            return false;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS table_ids(id INTEGER PRIMARY KEY,mediastoreId INTEGER )");

        db.execSQL(
                "CREATE TABLE IF NOT EXISTS table_paths(id INTEGER PRIMARY KEY,path TEXT )");

        db.execSQL(
                "CREATE TABLE IF NOT EXISTS table_artists(id INTEGER PRIMARY KEY,mediastoreId INTEGER )");

        db.execSQL(
                "CREATE TABLE IF NOT EXISTS table_albums(id INTEGER PRIMARY KEY,mediastoreId INTEGER )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only an upgrade to version 3 does anything here: it adds the artist and album tables, IF
        // NOT EXISTS skips them when present, and a SQL error is reported instead of thrown.
        if (newVersion == 3) {
            try {
                db.execSQL("CREATE TABLE IF NOT EXISTS table_artists(id INTEGER PRIMARY KEY,mediastoreId INTEGER )");
                db.execSQL("CREATE TABLE IF NOT EXISTS table_albums(id INTEGER PRIMARY KEY,mediastoreId INTEGER )");

            } catch (SQLException e) {
                BPUtils.reportError(e);
            }
        }
    }

    /**
     * Perform blacklist
     */
    public synchronized void blacklistAlbum(final FragmentActivity context, Album album) {
        try {
            // Tracks are fetched first; when there are none, only a toast is shown and nothing is
            // written.
            ArrayList<Track> songs = LibraryQueries.getTracksForItem(album, context);
            if (BPUtils.isEmpty(songs)) {
                BPUtils.showShortToast(context, R.string.No_Tracks_found);
            } else {
                SQLiteDatabase db = getWritableDatabase();
                // The transaction batches the table_ids inserts on this database; the
                // setBlacklisted updates go to the library database and are outside it.
                db.beginTransaction();
                for (Track song : songs) {
                    // The result of insertId is not checked, so one failed insert does not stop
                    // the loop.
                    insertId(song.id, db);
                    setBlacklisted(context, "id = ?", String.valueOf(song.id), 1);
                }
                db.setTransactionSuccessful();
                db.endTransaction();
                // The success toast, cache clearing and completeResult only follow when the album
                // row is stored; the track rows stay written either way.
                if (addAlbum(album.id)) {
                    BPUtils.showToast(context, context.getString(R.string.Blacklisting_X_added, album.title), Toast.LENGTH_SHORT);
                    LibraryHelper.clearCaches();
                    ActivityLauncher.completeResult(context);
                } else {
                    BPUtils.showShortToast(context, R.string.Error_unknown);
                }
            }
        } catch (Throwable e) {
            // Any failure, the track query included, ends in one generic error toast.
            BPUtils.showShortToast(context, R.string.Error_unknown);
        }
    }

    /**
     * Works like blacklistAlbum for all of an artist's tracks, and records the artist id in
     * table_artists at the end.
     */
    public synchronized void blacklistArtist(final FragmentActivity context, ArtistItem artist) {
        try {
            ArrayList<Track> songs = LibraryQueries.getArtistTracks(context, artist.id);
            if (BPUtils.isEmpty(songs)) {
                BPUtils.showShortToast(context, R.string.No_Tracks_found);
            } else {
                SQLiteDatabase db = getWritableDatabase();
                db.beginTransaction();
                for (Track song : songs) {
                    insertId(song.id, db);
                    setBlacklisted(context, "id = ?", String.valueOf(song.id), 1);
                }
                db.setTransactionSuccessful();
                db.endTransaction();
                if (addArtist(artist.id)) {
                    BPUtils.showToast(context, context.getString(R.string.Blacklisting_X_added, artist.title), Toast.LENGTH_SHORT);
                    LibraryHelper.clearCaches();
                    ActivityLauncher.completeResult(context);
                } else {
                    BPUtils.showShortToast(context, R.string.Error_unknown);
                }
            }
        } catch (Throwable e) {
            BPUtils.showShortToast(context, R.string.Error_unknown);
        }
    }

    /**
     * Stores a blacklisted folder path; removePath takes it out again. Duplicates are not checked.
     */
    public synchronized boolean addPath(String path) {
        // A null path returns false before the database is opened.
        if (path == null) {
            return false;
        }
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (!db.isOpen()) {
                return false;
            }
            ContentValues contentValues = new ContentValues();
            contentValues.put("path", path);
            return db.insert("table_paths", null, contentValues) != -1;
        } catch (Exception e) {
            BPUtils.reportError(e);
            return false;
        }
    }

    /**
     * With the custom library on, sets is_blacklisted on the tracks of the folder, as the track
     * blacklist does for one track, so the folder and its tracks leave or rejoin the lists. The
     * folder's rows are marked 2, so taking the folder off leaves tracks blacklisted one by one.
     */
    public static void setFolderBlacklisted(Context context, String path, boolean blacklisted) {
        // Example: a folder whose tracks hold 1, 0, 0 becomes 1, 2, 2 when blacklisted, and goes
        // back to 1, 0, 0 when taken off, because the first pass only changes rows at 0 and the
        // second only rows at 2. The path fills the subquery's placeholder.
        setBlacklisted(context, (blacklisted ? "is_blacklisted = 0" : "is_blacklisted = 2")
                + " AND folder_id IN (SELECT id FROM folders WHERE path = ?)", path, blacklisted ? 2 : 0);
    }

    /** Sets is_blacklisted to value on the custom library's track rows that match where (one argument). */
    public static void setBlacklisted(Context context, String where, String arg, int value) {
        // Returns at once when the argument is null or the custom library is off, so in those
        // cases the blacklist tables change without the audio table following.
        if (arg == null || !LibraryDatabase.isCustomLibraryEnabled(context)) {
            return;
        }
        try {
            SQLiteOpenHelper helper = LibraryDatabase.getDatabaseHelper(context);
            if (helper != null) {
                ContentValues contentValues = new ContentValues(1);
                contentValues.put("is_blacklisted", value);
                // The where clause must hold exactly one ? placeholder, which is filled with arg;
                // errors are reported and swallowed.
                helper.getWritableDatabase().update("audio", contentValues, where, new String[]{
                        arg
                });
            }
        } catch (Throwable e) {
            BPUtils.reportError(e);
        }
    }

    /**
     * Deletes every row whose path matches exactly, so duplicates stored by addPath are all
     * removed at once; errors are reported, not thrown.
     */
    public void removePath(String path) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.delete("table_paths", "path = ?",
                    new String[]{
                            path
                    });
        } catch (Exception e) {
            BPUtils.reportError(e);
        }
    }

    /**
     * SQLiteOpenHelper opens the database file only on the first getReadableDatabase or
     * getWritableDatabase call, not here.
     */
    public BlacklistDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }
}
