/*
 * A ContentProvider registered under MediaStore's authority that keeps audio rows in an in-memory
 * SQLite database, with albums and artists as grouping views over that one table. tableFor maps
 * paths of the form external/audio/{media,albums,artists}[/id] to a table, and byId turns an
 * optional trailing id into an extra _id condition. Inserts fill in the key and group id columns
 * that the views group on and that callers can sort by. Only the audio table can be written; the
 * views are read-only.
 */
package app.library;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.util.List;

/**
 * Test stand-in for the device media provider (authority "media"): audio rows in an in-memory
 * SQLite table, with albums and artists as views over it, named like MediaStore's columns.
 */
public final class FakeMediaStore extends ContentProvider {

	private SQLiteDatabase db;

	public static FakeMediaStore register() {
		// Robolectric creates the provider, calls onCreate and registers it under
		// MediaStore.AUTHORITY, so resolver calls on media uris reach this class.
		return Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
	}

	/** Inserts one track through the resolver, as the device scanner would have. */
	public static Uri addTrack(android.content.Context context, String path, String title, String artist, String album,
							   int track, int year, int duration, long dateAdded) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Audio.Media.DATA, path);
		values.put(MediaStore.Audio.Media.TITLE, title);
		values.put(MediaStore.Audio.Media.ARTIST, artist);
		values.put(MediaStore.Audio.Media.ALBUM, album);
		values.put(MediaStore.Audio.Media.TRACK, track);
		values.put(MediaStore.Audio.Media.YEAR, year);
		values.put(MediaStore.Audio.Media.DURATION, duration);
		values.put(MediaStore.Audio.Media.DATE_ADDED, dateAdded);
		values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
		// Going through the resolver runs insert below, which adds the derived columns. The
		// returned uri ends in the new row id.
		return context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
	}

	@Override
	public boolean onCreate() {
		// create(null) opens a database held only in memory, so its rows live only as long as this
		// provider.
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT, title_key TEXT,"
				+ " artist TEXT, artist_key TEXT, artist_id INTEGER, album TEXT, album_key TEXT, album_id INTEGER,"
				+ " track INTEGER DEFAULT 0, year INTEGER DEFAULT 0, duration INTEGER DEFAULT 0,"
				+ " date_added INTEGER DEFAULT 0, is_music INTEGER DEFAULT 1, is_podcast INTEGER DEFAULT 0,"
				+ " is_ringtone INTEGER DEFAULT 0, is_notification INTEGER DEFAULT 0, is_alarm INTEGER DEFAULT 0)");
		// albums groups rows by album_id: numsongs counts them, and minyear and maxyear span their
		// years. For example, two tracks of album_id 1 from 2001 and 2003 give one row with
		// numsongs 2, minyear 2001 and maxyear 2003.
		db.execSQL("CREATE VIEW albums AS SELECT album_id AS _id, album_id, album, album_key, artist,"
				+ " COUNT(*) AS numsongs, MIN(year) AS minyear, MAX(year) AS maxyear FROM audio GROUP BY album_id");
		// For each artist_id, number_of_albums counts distinct album ids and number_of_tracks
		// counts all rows.
		db.execSQL("CREATE VIEW artists AS SELECT artist_id AS _id, artist, artist_key,"
				+ " COUNT(DISTINCT album_id) AS number_of_albums, COUNT(*) AS number_of_tracks FROM audio GROUP BY artist_id");
		return true;
	}

	/** Table or view for external/audio/{media,albums,artists}[/id]; null for anything else. */
	private static String tableFor(Uri uri) {
		List<String> parts = uri.getPathSegments();
		if (parts.size() < 3 || !"audio".equals(parts.get(1))) {
			return null;
		}
		String kind = parts.get(2);
		// media maps to the audio table, albums and artists map to the views of the same name, and
		// any other kind maps to null.
		return "media".equals(kind) ? "audio" : "albums".equals(kind) || "artists".equals(kind) ? kind : null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String table = tableFor(uri);
		if (table == null) {
			// An unknown uri yields a null cursor rather than an exception.
			return null;
		}
		return db.query(table, projection, byId(uri, selection), selectionArgs, null, null, sortOrder);
	}

	/** The selection narrowed to the row id a .../id uri names. */
	private static String byId(Uri uri, String selection) {
		List<String> parts = uri.getPathSegments();
		if (parts.size() > 3) {
			// The id segment is parsed as a long, so a non-numeric segment throws
			// NumberFormatException. For example, the selection "artist = ?" on .../media/7
			// becomes "(artist = ?) AND _id = 7".
			String byId = "_id = " + Long.parseLong(parts.get(3));
			// The parentheses stop an OR in the caller's selection from binding more loosely than
			// the id condition.
			selection = selection == null ? byId : "(" + selection + ") AND " + byId;
		}
		return selection;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (!"audio".equals(tableFor(uri))) {
			return null;
		}
		// Working on a copy leaves the caller's values unchanged.
		ContentValues row = new ContentValues(values);
		// Keys are the trimmed, lower-cased name, so " Zed " becomes "zed". A null name gives a
		// null key.
		row.put("title_key", key(values.getAsString("title")));
		row.put("artist_key", key(values.getAsString("artist")));
		row.put("album_key", key(values.getAsString("album")));
		// Rows with exactly the same artist text share an artist_id, and the same holds for album
		// text and album_id. Grouping uses the exact text, while the keys ignore case and
		// surrounding spaces.
		row.put("artist_id", groupId("artist", values.getAsString("artist"), "artist_id"));
		row.put("album_id", groupId("album", values.getAsString("album"), "album_id"));
		// The new row id is appended to the insert uri. Because _id autoincrements from 1, the
		// first insert to .../audio/media returns .../audio/media/1.
		return ContentUris.withAppendedId(uri, db.insert("audio", null, row));
	}

	private static String key(String name) {
		return name == null ? null : name.trim().toLowerCase();
	}

	/** Id already given to rows with this name, or the next free one. */
	private long groupId(String column, String name, String idColumn) {
		// The first id already stored for this exact name is reused.
		Cursor c = db.rawQuery("SELECT " + idColumn + " FROM audio WHERE " + column + " = ?", new String[]{name});
		try {
			if (c.moveToFirst()) {
				return c.getLong(0);
			}
		} finally {
			c.close();
		}
		// Otherwise the id is one past the highest in use. On an empty table MAX is NULL, so
		// IFNULL makes the first name get 0 + 1 = 1, and the next distinct name gets 2.
		c = db.rawQuery("SELECT IFNULL(MAX(" + idColumn + "), 0) + 1 FROM audio", null);
		try {
			c.moveToFirst();
			return c.getLong(0);
		} finally {
			c.close();
		}
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		String table = tableFor(uri);
		// Only audio rows can change. A uri for a view or an unknown path changes nothing and
		// returns 0.
		return "audio".equals(table) ? db.update(table, values, byId(uri, selection), selectionArgs) : 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String table = tableFor(uri);
		return "audio".equals(table) ? db.delete(table, byId(uri, selection), selectionArgs) : 0;
	}

	@Override
	public String getType(Uri uri) {
		// No MIME type is reported for any uri.
		return null;
	}
}
