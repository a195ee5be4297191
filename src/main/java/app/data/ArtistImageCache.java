/*
 * Stores per-artist image records in a SQLite database named ArtistImages, one row per key in the
 * photo_title column, holding path and source strings taken from a CachedImage. saveImage replaces
 * a row by deleting any row with the same key and inserting a new one. The two update methods
 * change selected columns in place, and getImage and getAllImages rebuild CachedImage objects by
 * column position. markNoImage saves a sentinel row for an artist with no image and flags the name
 * in ArtworkLoader.pending. onUpgrade appends missing columns in the order onCreate declares them,
 * so those positions hold across versions.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.library.ArtworkLoader;
import app.library.CachedImage;

import com.ixvivio.bpcommon.util.BPUtils;

import java.util.ArrayList;

public final class ArtistImageCache extends SQLiteOpenHelper {

	private static final String TABLE_IMAGES = "images";
	private static final String KEY_ID = "id";
	private static final String KEY_PHOTO_TITLE = "photo_title";
	private static final String KEY_PHOTO_LOCAL_URL = "photo_local_url";
	private static final String KEY_PHOTO_URL = "photo_url";
	private static final String KEY_PHOTO_HIGH_RES_URL = "photo_high_res_url";
	private static final String KEY_SUMMARY = "summary";
	private static final String KEY_PHOTO_LOCAL_URL_SMALL = "photo_local_url_small";
	private static final String KEY_PHOTO_LOCAL_URL_GRID = "photo_local_url_grid";

	/**
	 * Order matches the table, so index 0 is id and index 7 is the grid column; getImage reads the
	 * cursor by these positions.
	 */
	private static final String[] COLUMNS = { KEY_ID,
			KEY_PHOTO_TITLE,
			KEY_PHOTO_LOCAL_URL, KEY_PHOTO_URL, KEY_PHOTO_HIGH_RES_URL, KEY_SUMMARY,
			KEY_PHOTO_LOCAL_URL_SMALL,
			KEY_PHOTO_LOCAL_URL_GRID };

	public static ArtistImageCache instance = null;

	/**
	 * Lets a caller choose name and version, but getInstance always passes ArtistImages and
	 * DB_VERSION.
	 */
	public ArtistImageCache(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	/**
	 * Returns the shared helper, building it from the application context when none exists or its
	 * database reports closed. A SQLException while opening is reported and clears the shared
	 * field, so null is returned.
	 */
	public static ArtistImageCache getInstance(Context context) {
		try {
			if (instance == null || !instance.getReadableDatabase().isOpen()) {
				synchronized (ArtistImageCache.class) {
					if (instance == null || (!instance.getReadableDatabase().isOpen() && context != null)) {
						instance = new ArtistImageCache(context.getApplicationContext(), "ArtistImages", null,
								DB_VERSION);
					}
				}
			}
		} catch (SQLException e) {
			instance = null;
			BPUtils.reportError(e);
		}
		return instance;
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		// Creates all eight columns at once, so new installs never go through onUpgrade.
		String CREATE_BOOK_TABLE = "CREATE TABLE IF NOT EXISTS images(" + KEY_ID + " INTEGER PRIMARY KEY,"
				+ KEY_PHOTO_TITLE + " TEXT," + KEY_PHOTO_LOCAL_URL + " TEXT," + KEY_PHOTO_URL + " TEXT,"
				+ KEY_PHOTO_HIGH_RES_URL + " TEXT," + KEY_SUMMARY
				+ " TEXT," + KEY_PHOTO_LOCAL_URL_SMALL + " TEXT," + KEY_PHOTO_LOCAL_URL_GRID + " TEXT)";
		db.execSQL(CREATE_BOOK_TABLE);
	}

	/**
	 * Raising this needs matching ALTER steps in onUpgrade, which covers old versions 1 to 3
	 * moving to 4.
	 */
	private static final int DB_VERSION = 4;
	
	/**
	 * Makes the entry the only row for its key: delete, then insert, so duplicates cannot build
	 * up. Column names differ from field names: filePath goes to photo_local_url, sourceUri to
	 * photo_url, sourceName to photo_high_res_url, thumbUrl to summary, cachePath to the small
	 * column and externalPath to the grid column. Returns false on any exception or a failed
	 * insert; by then the old row may already be gone.
	 */
	public final boolean saveImage(CachedImage entry) {
		try {
			SQLiteDatabase db = getWritableDatabase();

			ContentValues values = new ContentValues(6);
			values.put(KEY_PHOTO_TITLE, entry.key);
			values.put(KEY_PHOTO_LOCAL_URL, entry.filePath);
			values.put(KEY_PHOTO_URL, entry.sourceUri);
			values.put(KEY_PHOTO_HIGH_RES_URL, entry.sourceName);
			final String thumbUrl = entry.thumbUrl;
			// An empty or null thumbUrl leaves summary unset, so the new row stores NULL there.
			if (!BPUtils.isStringEmpty(thumbUrl))
				values.put(KEY_SUMMARY, thumbUrl);
			values.put(KEY_PHOTO_LOCAL_URL_SMALL, entry.cachePath);
			values.put(KEY_PHOTO_LOCAL_URL_GRID, entry.externalPath);
			db.delete(ArtistImageCache.TABLE_IMAGES, ArtistImageCache.KEY_PHOTO_TITLE + " =?",
					new String[] { entry.key });
			long id = db.insert(TABLE_IMAGES, null, values);
			if (id < 0)
				return false;
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * True only if at least one row for the key was removed; any throwable gives false. A null key
	 * is bound as the text null.
	 */
	public final boolean deleteImage(CachedImage entry) {
		try {
			SQLiteDatabase db = getWritableDatabase();
			if (db.delete(ArtistImageCache.TABLE_IMAGES, ArtistImageCache.KEY_PHOTO_TITLE + " =?",
					new String[] { String.valueOf(entry.key) }) > 0)
				return true;
		} catch (Throwable t) {}
		return false;
	}

	/**
	 * Returns every row as a CachedImage, reading columns by position from SELECT *, which relies
	 * on the table's column order matching onCreate. Returns null if the query gives no cursor,
	 * and an empty list after reporting any exception.
	 */
	public final ArrayList getAllImages() {
		ArrayList list = null;
		try {
			// 1. Select ALL Query
			String query = "SELECT  * FROM " + TABLE_IMAGES;

			// 2. Get refrence to writable db
			SQLiteDatabase db = getWritableDatabase();
			Cursor cursor = db.rawQuery(query, null);
			// 3. go over each row, build an entry and add it to list
			if (cursor == null)
				return null;
			int count = cursor.getCount();
			list = new ArrayList(count);
			CachedImage entry = null;
			if (cursor.moveToFirst()) {
				do {
					final Object decodeOptions = CachedImage.decodeOptions;
					final int id = cursor.getInt(0);
					final String key = cursor.getString(1);
					final String localUrl = cursor.getString(2);
					final String externalUrl = cursor.getString(3);
					final String sourceName = cursor.getString(4);
					final String thumbUrl = cursor.getString(5);

					final String cacheUrl = cursor.getString(6);
					final String prevArt = cursor.getString(7);

					// Columns 1 to 7 are passed to the constructor in table order.
					entry = new CachedImage(key, localUrl, externalUrl, sourceName, thumbUrl, cacheUrl,
							prevArt);
					list.add(entry);
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (Exception e) {
			BPUtils.reportError(e);
			return new ArrayList(0);
		}
		return list;
	}

	/**
	 * Looks up the row for one key. saveImage keeps at most one, so the first row is the match.
	 * Returns null for a null key, no row, or any exception.
	 */
	public final CachedImage getImage(final String photoTitle) {
		if (photoTitle == null)
			return null;
		try {
			// 2. build query
			SQLiteDatabase db = getReadableDatabase();
			Cursor cursor = db.query(TABLE_IMAGES, // a. table
					COLUMNS, // b. column names
					"photo_title=?", // c. selections
					new String[] { photoTitle }, // d. selections args
					null, // e. group by
					null, // f. having
					null, // g. order by
					null); // h. limit

			// 3. if we got results get the first one
			if (cursor != null)
				cursor.moveToFirst();

			// 4. build entry object
			CachedImage entry = null;

			if (cursor != null && cursor.getCount() != 0) {
				final Object decodeOptions = CachedImage.decodeOptions;
				final int id = cursor.getInt(0);
				final String key = cursor.getString(1);
				final String localUrl = cursor.getString(2);
				final String externalUrl = cursor.getString(3);
				final String sourceName = cursor.getString(4);
				final String thumbUrl = cursor.getString(5);

				final String cacheUrl = cursor.getString(6);
				final String prevArt = cursor.getString(7);

				entry = new CachedImage(key, localUrl, externalUrl, sourceName, thumbUrl,
						cacheUrl, prevArt);
			}
			if (cursor != null)
				cursor.close(); 
			return entry;
		} catch (Exception e) {}
		return null;
	}

	/**
	 * Handles only the listed version pairs, and SQL errors are swallowed.
	 */
	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Each branch adds exactly the columns the old version lacks, in onCreate order, so
		// positional reads in getImage and getAllImages still line up; e.g. 2 to 4 adds the small
		// column, then the grid column.
		try {
			if (oldVersion == 1 && newVersion == 2) {
				db.execSQL("ALTER TABLE " + TABLE_IMAGES + " ADD COLUMN " + KEY_PHOTO_HIGH_RES_URL + " TEXT;");
				db.execSQL("ALTER TABLE " + TABLE_IMAGES + " ADD COLUMN " + KEY_SUMMARY + " TEXT;");
			}
			if (oldVersion == 1 && newVersion == 3) {
				db.execSQL("ALTER TABLE " + TABLE_IMAGES + " ADD COLUMN " + KEY_PHOTO_HIGH_RES_URL + " TEXT;");
				db.execSQL("ALTER TABLE " + TABLE_IMAGES + " ADD COLUMN " + KEY_SUMMARY + " TEXT;");
				db.execSQL("ALTER TABLE " + TABLE_IMAGES + " ADD COLUMN " + KEY_PHOTO_LOCAL_URL_SMALL + " TEXT;");
			}
			if (oldVersion == 1 && newVersion == 4) {
				db.execSQL("ALTER TABLE " + TABLE_IMAGES + " ADD COLUMN " + KEY_PHOTO_HIGH_RES_URL + " TEXT;");
				db.execSQL("ALTER TABLE " + TABLE_IMAGES + " ADD COLUMN " + KEY_SUMMARY + " TEXT;");
				db.execSQL("ALTER TABLE " + TABLE_IMAGES + " ADD COLUMN " + KEY_PHOTO_LOCAL_URL_SMALL + " TEXT;");
				db.execSQL("ALTER TABLE " + TABLE_IMAGES + " ADD COLUMN " + KEY_PHOTO_LOCAL_URL_GRID + " TEXT;");
			}
			if (oldVersion == 2 && newVersion == 3) {
				db.execSQL("ALTER TABLE " + TABLE_IMAGES + " ADD COLUMN " + KEY_PHOTO_LOCAL_URL_SMALL + " TEXT;");
			}
			if (oldVersion == 2 && newVersion == 4) {
				db.execSQL("ALTER TABLE " + TABLE_IMAGES + " ADD COLUMN " + KEY_PHOTO_LOCAL_URL_SMALL + " TEXT;");
				db.execSQL("ALTER TABLE " + TABLE_IMAGES + " ADD COLUMN " + KEY_PHOTO_LOCAL_URL_GRID + " TEXT;");
			}
			if (oldVersion == 3 && newVersion == 4) {
				db.execSQL("ALTER TABLE " + TABLE_IMAGES + " ADD COLUMN " + KEY_PHOTO_LOCAL_URL_GRID + " TEXT;");
			}
		} catch (SQLException s) {
		}
	}

	/**
	 * Marks the name in ArtworkLoader.pending, then saves a row whose photo_local_url is NO_IMAGE,
	 * replacing any earlier row for this artist. A null name does nothing.
	 */
	public final void markNoImage(String artistName) {
		if (artistName != null) {
			ArtworkLoader.pending.put(artistName, Boolean.TRUE);
			CachedImage entry = new CachedImage();
			entry.key = artistName;
			entry.filePath = "NO_IMAGE";
			saveImage(entry);
		}
	}

	/**
	 * Changes only the grid column of the row with this key; with no such row nothing changes.
	 * Exceptions from opening or updating reach the caller.
	 */
	public final void updateGridUrl(CachedImage entry) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues args = new ContentValues();
		args.put(KEY_PHOTO_LOCAL_URL_GRID, entry.externalPath);
		db.update(TABLE_IMAGES, args, ArtistImageCache.KEY_PHOTO_TITLE + " =?",
				new String[] { String.valueOf(entry.key) });
	}

	/**
	 * Rewrites photo_local_url, photo_url and the small column from filePath, sourceUri and
	 * cachePath, leaving the other columns as they are.
	 */
	public final void updateSmallUrls(CachedImage entry) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues args = new ContentValues();
		args.put(KEY_PHOTO_LOCAL_URL, entry.filePath);
		args.put(KEY_PHOTO_URL, entry.sourceUri);
		args.put(KEY_PHOTO_LOCAL_URL_SMALL, entry.cachePath);
		db.update(TABLE_IMAGES, args, ArtistImageCache.KEY_PHOTO_TITLE + " =?",
				new String[] { String.valueOf(entry.key) });
	}
}
