/*
 * Keeps album cover bitmaps as JPEG files in the app's external cache directory and records their
 * paths in a SQLite table keyed by media-store album id, with one grid path and one small path per
 * album. Callers get the shared helper from getInstance. storeGridArtwork and storeSmallArtwork
 * write the file through saveArtwork, then insert or update the row and delete the file the row
 * pointed to before. getGridPath reads a path back. The delete methods remove files before their
 * rows because the paths are known only from those rows. cacheDir is fixed in the constructor and
 * used by every write.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.ui2.DefaultArtCache;

import com.ixvivio.bpcommon.util.BPUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import app.media.Album;

public final class AlbumArtworkCache extends SQLiteOpenHelper {

	/**
	 * Empty because DB_VERSION is 1; raising the version without adding steps here leaves the
	 * existing table unchanged.
	 */
	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {


	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS keeps a repeated create from failing. Neither path column is required, so
		// a row may hold only one of the two sizes. mediastorealbumId has no unique constraint,
		// and the store methods update only the first matching row.
		String CREATE_ART_TABLE = "CREATE TABLE IF NOT EXISTS artworkimages(" 
				+ "id INTEGER PRIMARY KEY," + "mediastorealbumId INTEGER," 
				+ "gridpath TEXT,"
				+ "smallpath TEXT)";
		db.execSQL(CREATE_ART_TABLE);
	}

	/**
	 * Opens the database named AlbumArtworkImages. The two DefaultArtCache calls run once per new
	 * helper, before the cache directory is looked up.
	 */
	public AlbumArtworkCache(Context context) {
		super(context, "AlbumArtworkImages", null, DB_VERSION);
		DefaultArtCache.getAlbumSmallArt(context);
		DefaultArtCache.getAlbumGridArt(context);
		File exDir = null;
		try {
			// A throw here, or a null result when external storage is unavailable, leaves cacheDir
			// null, and saveArtwork then stores nothing.
			exDir = context.getExternalCacheDir();
		} catch (Throwable e) {}
		String dir = null;
		if (exDir != null) {
			exDir.mkdirs();
			// The trailing separator lets saveArtwork append a bare file name, e.g. /cache/ + 1000
			// + 42 + G.
			dir = exDir + File.separator;
		}
		cacheDir = dir;
	}

	private static final int DB_VERSION = 1;
	/**
	 * Shared helper, set by getInstance and reset to null when opening the database fails.
	 */
	public static AlbumArtworkCache instance = null;

	/**
	 * Returns the shared helper, built from the application context so no Activity is held. A null
	 * context returns null only while no helper exists. The isOpen test inside the lock matters
	 * only when another thread created the helper after the outer null check. If opening throws
	 * SQLException, the error is reported, the helper is cleared and null is returned, so callers
	 * must handle null.
	 */
	public static AlbumArtworkCache getInstance(Context context) {
		if (instance == null) {
			synchronized (AlbumArtworkCache.class) {
				if (context == null) {
					return null;
				}
				try {
					if (instance == null || !instance.getReadableDatabase().isOpen()) {
						instance = new AlbumArtworkCache(context.getApplicationContext());
					}
				} catch (SQLException e) {
					BPUtils.reportError(e);
					instance = null;
					return null;
				}
			}
		}
		return instance;
	}

	/**
	 * Deletes both cached files named in this album's rows, then the rows themselves. Every
	 * exception is swallowed, so the caller gets no sign of failure.
	 */
	public final void deleteAlbumArtwork(long mediastorealbumId) {
		try {
			SQLiteDatabase readableDb = this.getReadableDatabase();
			Cursor cur = readableDb.query("artworkimages", new String[] { "gridpath", "smallpath" }, 
					"mediastorealbumId=?", new String[] { String.valueOf(mediastorealbumId) }, null, null, null,
					null);
			String path;
			if (cur != null) {
				cur.moveToFirst();
				if (cur.getCount() != 0) {
					do {
						path = cur.getString(0);
						if (path != null)
							new File(path).delete();
						path = cur.getString(1);
						if (path != null)
							new File(path).delete();
						cur.close();
					} while (cur.moveToNext());
				}
			}
			readableDb.delete("artworkimages", "mediastorealbumId=?", new String[] { String.valueOf(mediastorealbumId) });
		} catch (Exception e) {}
	}

	/**
	 * Clears artwork for the album and for each album in its mergedAlbums list, one level deep. A
	 * null album or a null list is ignored.
	 */
	public final void deleteAlbumArtworkTree(Album album) {
		if (album != null) {
			deleteAlbumArtwork(album.id);
			List children = album.mergedAlbums;
			if (children != null) {
				for (Album child : (List<Album>) children) {
					deleteAlbumArtwork(child.id);
				}
			}
		}
	}

	/**
	 * Deletes every cached file the table points to, then empties the table. Returns true only
	 * when all of that completes. Any exception, for example from the query, gives false, possibly
	 * after some files are already gone.
	 */
	public final boolean deleteAllArtwork() {
		try {
			SQLiteDatabase readableDb = this.getReadableDatabase();
			Cursor cur = readableDb.query("artworkimages", new String[] { "gridpath", "smallpath" }, 
					null, null, null, null, null, null);
			if (cur != null) {
				cur.moveToFirst();
			}
			if (cur.getCount() != 0) {
				String path;
				do {
					path = cur.getString(0);
					if(path != null)
						new File(path).delete();
					path = cur.getString(1);
					if(path != null)
						new File(path).delete();
				} while (cur.moveToNext());
				cur.close();
			}
			readableDb.execSQL("DELETE FROM artworkimages");
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Writes the bitmap as JPEG at quality 80 and returns the file path. Returns null when the
	 * bitmap is null or recycled, there is no cache directory, opening the file throws, or
	 * compress reports failure. The name has no extension: time in ms, album id, then G for grid
	 * or L for small; e.g. time 1000, id 42, grid gives cacheDir + 100042G.
	 */
	public final String saveArtwork(Bitmap bmp, long mediastorealbumId, boolean isGrid) {
		if (bmp == null || bmp.isRecycled() || cacheDir == null) {
			return null;
		}

		// Write the bitmap as a JPEG file into the cache directory
		String fullPath = cacheDir + System.currentTimeMillis() 
				+ String.valueOf(mediastorealbumId) + (isGrid ? "G" : "L");
		FileOutputStream out = null;
		boolean successfulWrite = false;
		try {
			File dest = new File(fullPath);
			// A name already taken, such as two saves for one album in the same millisecond, falls
			// back to time + COL. That name is not checked again, and the false append flag
			// overwrites any file with it.
			if (dest.exists()) {
				fullPath = cacheDir + System.currentTimeMillis() + "COL";
				dest = new File(fullPath);
			}
			out = new FileOutputStream(dest, false);
			successfulWrite = bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);

		} catch (Exception e) {
			return null;
		} finally {
			// Closed in finally so the descriptor is released on every path, including a failed
			// compress and exceptions.
			if (out != null) {
				try {
					out.close();
				} catch (Throwable t) {}
			}
		}
		if (successfulWrite) {
			return fullPath;
		} else {
			return null;
		}
	}

	/**
	 * Shared decode settings. RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888 and has
	 * no alpha channel.
	 */
	public static final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
	public static final BitmapFactory.Options mutableDecodeOptions = new BitmapFactory.Options();
	static {
		decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		mutableDecodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		// Sample size 1 decodes at full resolution. inMutable yields a bitmap that can be changed
		// after decoding, and dithering softens 565 banding.
		mutableDecodeOptions.inSampleSize = 1;
		mutableDecodeOptions.inDither = true;
		mutableDecodeOptions.inMutable = true;
	}

	/**
	 * Absolute directory ending in a separator, or null when no external cache directory was
	 * available. Set once in the constructor.
	 */
	public final String cacheDir;
	
	/**
	 * Returns the grid path of the first row for this album. Returns null when there is no row or
	 * the row holds only a small path. Unlike the store methods, a database error here reaches the
	 * caller.
	 */
	public final String getGridPath(long mediastorealbumId) {
		SQLiteDatabase readableDb = this.getReadableDatabase();
		Cursor cur = readableDb.query("artworkimages", new String[] { "gridpath" }, 
				"mediastorealbumId=?", new String[] { String.valueOf(mediastorealbumId) }, null, null, null,
				null);
		if (cur != null) {
			cur.moveToFirst();
			if (cur.getCount() != 0) {
				String path = cur.getString(0);
				cur.close();
				return path;
			}
			cur.close();
		}
		return null;
	}
	
	/**
	 * Ignores id -1 and unusable bitmaps. The file is written before the database is touched, so a
	 * failed write leaves the table unchanged.
	 */
	public final void storeGridArtwork(long mediastorealbumId, Bitmap outBmp) {
		if (mediastorealbumId == -1 || outBmp == null || outBmp.isRecycled()) {
			return;
		}
		String path = saveArtwork(outBmp, mediastorealbumId, true);
		if (path == null)
			return;
		Cursor cur = null;
		try {
			SQLiteDatabase writableDb = this.getWritableDatabase();
			cur = writableDb.query("artworkimages", new String[] { "id", "gridpath" }, 
					"mediastorealbumId=?", new String[] { String.valueOf(mediastorealbumId) },
					null, null, null, null);
			if (cur != null) {
				cur.moveToFirst();
			}
			

			// With no row yet, inserts one with only gridpath set, leaving smallpath null until
			// storeSmallArtwork runs.
			if (cur == null || cur.getCount() == 0) {
				ContentValues artValues = new ContentValues();
				artValues.put("mediastorealbumId", mediastorealbumId);
				artValues.put("gridpath", path);
				long insertId = writableDb.insert("artworkimages", null, artValues);
				if (insertId == -1) {
					return;
				}
			} else {
				// For an existing row, the previous grid file is deleted before the row is pointed
				// at the new one, so replacing art leaves no old file behind.
				int keyId = cur.getInt(0);
				String oldPath = cur.getString(1);

				if (oldPath != null) {
					new File(oldPath).delete();
				}
				ContentValues args = new ContentValues();
				args.put("gridpath", path);
				writableDb.update("artworkimages", args, "id =?", new String[] { String.valueOf(keyId) });
			}
		} catch (SQLException e) {} 
		catch (Exception e) {
			// A SQLException is dropped silently by the catch above; only other exceptions are
			// reported.
			BPUtils.reportError(e);
		} 
		finally {
			if (cur != null)
				cur.close();
		}
	}
	
	/**
	 * Same flow as storeGridArtwork but for the smallpath column, except that a SQLException here
	 * is reported too.
	 */
	public final void storeSmallArtwork(long mediastorealbumId, Bitmap outBmp) {
		if (mediastorealbumId == -1 || outBmp == null || outBmp.isRecycled()) {
			return;
		}
		String path = saveArtwork(outBmp, mediastorealbumId, false);
		if (path == null)
			return;
		Cursor cur = null;
		try {
			SQLiteDatabase writableDb = this.getWritableDatabase();
			cur = writableDb.query("artworkimages", new String[] { "id", "smallpath" }, 
					"mediastorealbumId=?", new String[] { String.valueOf(mediastorealbumId) },
					null, null, null, null);
			if (cur != null) {
				cur.moveToFirst();
			}
			// An insert here leaves gridpath null in the new row.
			if (cur.getCount() == 0) {
				ContentValues artValues = new ContentValues();
				artValues.put("mediastorealbumId", mediastorealbumId);
				artValues.put("smallpath", path);
				long insertId = writableDb.insert("artworkimages", null, artValues);
				if (insertId == -1) {
					return;
				}
			} else {
				int keyId = cur.getInt(0);
				String oldPath = cur.getString(1);

				if (oldPath != null) {
					new File(oldPath).delete();
				}
				cur.close();
				ContentValues args = new ContentValues();
				args.put("smallpath", path);
				writableDb.update("artworkimages", args, "id =?", new String[] { String.valueOf(keyId) });
			}
		} catch (Exception e) {
			BPUtils.reportError(e);
		} finally {
			if (cur != null)
				cur.close();
		}
	}
}
