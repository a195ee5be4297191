/*
 * Turns a list of media ids into the bitmaps drawn in a folder row, looking up a cover once per
 * distinct id and substituting placeholders where art is missing. The constructor loads every
 * shared drawable and bitmap once, so loadBitmaps only reads these fields.
 */
package app.ui2;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Parcelable;

import androidx.fragment.app.FragmentActivity;

import app.drawable.FilteredBitmapDrawable;
import app.library.AlbumArtHelper;
import app.library.Prefs;
import app.util.LongList;

import java.util.ArrayList;

/**
 * Loads the album covers shown in folder rows: the application context in `context`, the small
 * album placeholder in `imageCache`, the folder icon in `fallbackBitmap`, the placeholder bitmap in
 * `placeholderBitmap`, a main-thread Handler in `shapeModel` and the cover count in `spanCount`.
 */
public final class CalendarItemStyle {
  public final Object context;
  public final Object imageCache;
  public int spanCount;
  public final Object shapeModel;
  public final Parcelable fallbackBitmap;
  public final Parcelable placeholderBitmap;

  public CalendarItemStyle(FragmentActivity activity) {
    shapeModel = new Handler();
    context = activity.getApplicationContext();
    imageCache = DefaultArtCache.loadAlbumSmallArt(activity);
    fallbackBitmap = DefaultArtCache.getFolderIcon(activity).bitmap;
    placeholderBitmap = ((FilteredBitmapDrawable)imageCache).bitmap;

    // Tablets get six covers, other devices five.
    if(Prefs.isTablet((Context) context)) {
      spanCount = 6;
    } else {
      spanCount = 5;
    }
  }

  // Collects at most one bitmap per distinct album id, falling back to the placeholder.
  public ArrayList loadBitmaps(int maxImages, LongList mediaIds) {
    Bitmap bmPlaceHolder = (Bitmap) placeholderBitmap;
    FilteredBitmapDrawable defaultArt = (FilteredBitmapDrawable) imageCache;

    // Null or empty ids, or a missing default drawable, skip the loop and return a one-item list
    // holding the folder icon.
    if (mediaIds != null && defaultArt != null && mediaIds.size != 0) {
      ArrayList artBitmaps = new ArrayList<>(mediaIds.size);
      long[] processedIds = new long[mediaIds.size];
      int processedCount = 0;
      for (int i = 0; i < mediaIds.size; i++) {
        long currentId = mediaIds.get(i);
        if (artBitmaps.size() > maxImages) {
          break;
        }

        int found = -1;
        // Scans the ids already seen, one by one: for ids 7, 7, 9 the second 7 is found and
        // skipped, so only two cover lookups run.
        for (int j = processedCount - 1; j >= 0; j--) {
          if (processedIds[j] == currentId) {
            found = j;
            break;
          }
        }

        if (found < 0) {
          int newCount = processedCount + 1;
          if (newCount > processedIds.length) {
            long[] newArr = new long[Math.max(processedIds.length << 1, newCount)];
            System.arraycopy(processedIds, 0, newArr, 0, processedIds.length);
            processedIds = newArr;
          }
          processedIds[processedCount] = currentId;
          FilteredBitmapDrawable art = AlbumArtHelper.getSmallCover((Context) context, currentId, defaultArt);
          if (art != null) {
            // Getting the default drawable back, compared by identity, means the album has no
            // cover, so the placeholder is added and the id is passed to setCoverFlag.
            if (art == defaultArt) {
              artBitmaps.add(bmPlaceHolder);
              AlbumArtHelper.setCoverFlag(currentId);
            } else {
              Bitmap bitmap = art.bitmap;
              if (bitmap != null) {
                artBitmaps.add(bitmap);
              }
            }
          }
          processedCount = newCount;
        }
      }
      // A non-empty id list thus always yields at least one bitmap, the placeholder when no cover
      // was usable.
      if (artBitmaps.isEmpty()) {
        artBitmaps.add(bmPlaceHolder);
      }
      return artBitmaps;
    }

    ArrayList result = new ArrayList<>(1);
    result.add((Bitmap) fallbackBitmap);
    return result;
  }
}
