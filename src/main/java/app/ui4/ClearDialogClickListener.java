/*
 * Runs one of three destructive settings actions when a confirmation dialog's button is clicked.
 * The choice comes from the action type given at construction. Type 0 resets the library. Type 1
 * wipes play history. Any other value empties the artist image cache on disk, in its database and
 * in the shared artwork memory cache. Types 0 and 1 set the activity result to RESULT_OK (-1), and
 * types 1 and other values report to the user with a toast.
 */
package app.ui4;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import androidx.collection.LruCache;

import app.data.ArtistImageCache;
import app.data.LibraryDatabase;
import app.data.ScrobbleDatabase;
import app.library.ArtworkLoader;
import app.library.CachedImage;
import app.ui5.AudioLibraryTestFragment;

import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import java.util.ArrayList;
import java.util.Iterator;

public final class ClearDialogClickListener implements
		DialogInterface.OnClickListener {
	/**
	 * 0 resets the library, 1 clears play history, and any other value clears cached artist
	 * images.
	 */
	public final int actionType;
	public final BaseSettingsActivity activity;

	public ClearDialogClickListener(int clearActionType, BaseSettingsActivity baseActivity2) {
		this.actionType = clearActionType;
		this.activity = baseActivity2;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		BaseSettingsActivity activity = this.activity;
		switch (this.actionType) {
		default:
			ArtistImageCache imageCache = ArtistImageCache
					.getInstance(activity);
			ArrayList<CachedImage> allImages = imageCache.getAllImages();
			// The count is taken before anything is deleted, so the toast reports how many entries
			// were listed. For example, 12 images gives "12".
			int totalCount = allImages.size();
			Iterator<CachedImage> iterator = allImages.iterator();
			while (iterator.hasNext()) {
				CachedImage image = iterator.next();
				image.deleteFiles();
			}
			// The fetched list is the only record of which files exist, so the files are deleted
			// first and the table is then emptied in one statement.
			imageCache.getWritableDatabase().execSQL("DELETE FROM images");
			dialog.cancel();
			// Eviction keeps in-memory copies of the deleted images from being served. The cache
			// field can be null, so it is checked first.
			LruCache imgCache = ArtworkLoader.memoryCache;
			if (imgCache != null) {
				imgCache.evictAll();
			}
			Toast.makeText(activity,
					activity.getString(R.string.X_Deleted,
							String.valueOf(totalCount)), Toast.LENGTH_SHORT).show();
			return;
		case 0: // Reset
			activity.setResult(-1);
			AudioLibraryTestFragment.resetLibrary(activity);
			return;
		case 1: // Clear.
			try {
				// A custom library keeps play statistics in its own audio table, so they are
				// zeroed there. Otherwise, history lives in the scrobble database's tracks table,
				// which is emptied.
				if (LibraryDatabase.isCustomLibrary(activity)) {
					try {
						LibraryDatabase libraryDatabase = LibraryDatabase
								.getInstance(activity);
						SQLiteDatabase writableDatabase = libraryDatabase
								.getWritableDatabase();
						if (writableDatabase.isOpen()) {
							StringBuilder sb = new StringBuilder(
									"UPDATE audio SET last_played = 0, play_count_total = 0, segment_value = ");
							StringBuilder sb2 = sb.append(libraryDatabase.segmentValue);
							StringBuilder sb3 = sb2.append(", play_count_segment = 0");
							sb = sb3;
							writableDatabase.execSQL(sb.toString());
						}
					} catch (Exception e) {
						BPUtils.reportError(e);
					}
				} else {
					ScrobbleDatabase sdbInstance = ScrobbleDatabase.getInstance(activity);
					SQLiteDatabase writableDatabase = sdbInstance.getWritableDatabase();
					writableDatabase.execSQL("DELETE FROM tracks");
				}
				Toast.makeText(activity,
						R.string.clear_history_success, Toast.LENGTH_SHORT).show();
				activity.setResult(-1);
			} catch (Throwable e) {
				BPUtils.reportError(e);
				Toast.makeText(activity,
						R.string.clear_history_fail, Toast.LENGTH_SHORT).show();
			}

			dialog.cancel();
			return;
		}
	}
}
