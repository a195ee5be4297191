/*
 * Keeps a play-history table keyed by MediaStore id. addPlay writes one row per played track, and
 * getMostPlayed and getRecentlyPlayed read those rows back through query, which turns each row
 * into a library Track via LibraryHelper. All callers share one helper from getInstance.
 */
package app.data;

import android.content.ContentValues;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixvivio.bpcommon.util.BPUtils;

import java.util.ArrayList;

import app.library.LibraryHelper;
import app.media.Track;

/**
 * Play history kept while the Android (MediaStore) library is in use: one row per played track
 * with its MediaStore id, path, play count and last play time. Feeds the most played and recently
 * played cards of the Play Now page.
 */
public final class ScrobbleDatabase extends SQLiteOpenHelper {
	/**
	 * Volatile so a thread reading outside the lock sees a fully constructed helper.
	 */
	public static volatile ScrobbleDatabase instance;

	public ScrobbleDatabase(Context context) {
		// Version 1. onUpgrade just reruns onCreate, and its IF NOT EXISTS clauses leave existing
		// data in place.
		super(context, "Scrobbles.db", null, 1);
	}

	/** The shared helper on the application context, or null when it cannot be created. */
	public static ScrobbleDatabase getInstance(Context context) {
		// Double-checked locking: the lock is taken only while no instance exists. A null context
		// with no instance returns null.
		ScrobbleDatabase db = instance;
		if (db == null && context != null) {
			synchronized (ScrobbleDatabase.class) {
				if (instance == null) {
					try {
						// The application context keeps the long-lived singleton from holding a
						// short-lived Activity context.
						Context app = context.getApplicationContext();
						instance = new ScrobbleDatabase(app != null ? app : context);
					} catch (Throwable t) {
						BPUtils.reportError(t);
						// Instance stays null here, so a later call tries to create it again.
						return null;
					}
				}
				db = instance;
			}
		}
		return db;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS tracks (id INTEGER PRIMARY KEY AUTOINCREMENT, media_id INTEGER, data TEXT,"
				+ " title TEXT, artist TEXT, album TEXT, play_count INTEGER DEFAULT 0, last_played INTEGER DEFAULT 0)");
		// Lets addPlay's UPDATE find a track's row by media_id without scanning the table.
		db.execSQL("CREATE INDEX IF NOT EXISTS tracks_media_idx ON tracks(media_id)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}

	/** Tracks with the highest play counts. */
	public ArrayList<Track> getMostPlayed(Context context, int limit) {
		// Ties on play count go to the more recent play: of two tracks with 5 plays, the one
		// played last comes first.
		return query(context, "play_count > 0", "play_count DESC, last_played DESC", limit);
	}

	/** Tracks by last play time, newest first. */
	public ArrayList<Track> getRecentlyPlayed(int limit, Context context) {
		return query(context, "last_played > 0", "last_played DESC", limit);
	}

	/** Rows resolved to library tracks, by id and else by path; rows without a track are skipped. */
	private ArrayList<Track> query(Context context, String selection, String order, int limit) {
		ArrayList<Track> tracks = new ArrayList<Track>();
		Cursor cursor = null;
		try {
			// LIMIT applies to rows before they are resolved, so the list can hold fewer than
			// limit tracks when rows no longer match a library track.
			cursor = getReadableDatabase().query("tracks", new String[]{"media_id", "data"}, selection, null, null, null,
					order, String.valueOf(limit));
			while (cursor.moveToNext()) {
				Track track = LibraryHelper.getTrackById(context, cursor.getLong(0));
				String path = cursor.getString(1);
				// Falls back to a path lookup when the id no longer resolves, or resolves to a
				// track at a different path than the one recorded.
				if (track == null || (path != null && track.path != null && !path.equals(track.path))) {
					track = LibraryHelper.findTrack(context, path);
				}
				if (track != null) {
					tracks.add(track);
				}
			}
		} catch (SQLiteException ignored) {
		} catch (Throwable t) {
			BPUtils.reportError(t);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return tracks;
	}

	/** Counts one play of the track: its row's count and last play time, a new row the first time. */
	public void addPlay(Track track) {
		if (track == null) {
			return;
		}
		SQLiteDatabase db = getWritableDatabase();
		String[] id = {String.valueOf(track.id)};
		db.execSQL("UPDATE tracks SET play_count = play_count + 1, last_played = ? WHERE media_id = ?",
				new Object[]{System.currentTimeMillis(), track.id});
		// changes() counts rows touched by the UPDATE just run on this connection; 0 means the
		// track has no row yet, so a new row is inserted with count 1.
		Cursor cursor = db.rawQuery("SELECT changes()", null);
		try {
			if (cursor.moveToFirst() && cursor.getInt(0) > 0) {
				return;
			}
		} finally {
			cursor.close();
		}
		ContentValues values = new ContentValues();
		values.put("media_id", track.id);
		values.put("data", track.path);
		values.put("title", track.title);
		values.put("artist", track.artist);
		values.put("album", track.album);
		values.put("play_count", 1);
		values.put("last_played", System.currentTimeMillis());
		db.insert("tracks", null, values);
	}
}
