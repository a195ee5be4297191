/*
 * Gathers album covers for a genre or year group into a list of drawables for display.
 * queryAlbumIds reads the album id of every member, either from the app's library database or from
 * the MediaStore genre members table. buildList then turns those ids into cover drawables,
 * dropping repeats and stopping at a size limit or on cancellation. The default grid art loaded in
 * the constructor does two jobs: AlbumArtHelper returns it as the "no cover" marker, and, wrapped
 * as placeholder, it is the entry added for albums without art.
 */
package app.library;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.animation.DecelerateInterpolator;

import androidx.fragment.app.FragmentActivity;

import app.drawable.FilteredBitmapDrawable;
import app.data.LibraryDatabase;
import app.scanner.CancellableTask;
import app.ui2.DefaultArtCache;
import com.ixvivio.bpcommon.util.BPUtils;
import app.media.Genre;
import app.media.YearGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AlbumArtCollector {

    /**
     * Default art; buildList compares returned drawables to this exact instance to detect albums
     * with no cover of their own.
     */
    public final FilteredBitmapDrawable imageSource;
    /**
     * Shares the bitmap of imageSource, so one placeholder instance stands in for every cover-less
     * album in a built list.
     */
    public final RecyclableBitmapDrawable placeholder;
    public final Context context;
    /**
     * legacyLayout is true when the app's own library database is enabled, which makes
     * queryAlbumIds query that database instead of MediaStore.
     */
    public final boolean legacyLayout, isTabletLayout;
    public final Handler handler;

    public AlbumArtCollector(final FragmentActivity context) {
        imageSource = DefaultArtCache.getAlbumGridArt(context);
        final FilteredBitmapDrawable temp = imageSource;
        placeholder = new RecyclableBitmapDrawable(temp.bitmap);
        this.context = context;
        handler = new Handler();
        legacyLayout = LibraryDatabase.isLibraryEnabled(context);
        isTabletLayout = Prefs.isTablet(context);
    }

    public static final DecelerateInterpolator interpolator = new DecelerateInterpolator(1.2f);

    /**
     * Returns an empty array on failure and null only when the context is null on the MediaStore
     * path. Year groups filter on year and every other genre on genre_id, both using the group's
     * id.
     */
    public static long[] queryAlbumIds(AlbumArtCollector self, final Genre genre) {
        final Context context = self.context;
        try {
            if(self.legacyLayout) {
                long[] albumIds;
                if(genre instanceof YearGroup)
                    albumIds = LibraryDatabase.getAlbumIds(context, "year = " + genre.id);
                else
                    albumIds = LibraryDatabase.getAlbumIds(context, "genre_id = " + genre.id);
                return albumIds;
            }
            final Uri uri = MediaStore.Audio.Genres.Members
                    .getContentUri("external", genre.id);
            if (context == null) return null;
            // Select properties
            Cursor query = context.getContentResolver().query(uri,
                    albumProjection, null, null, "album ASC");
            // A null cursor from the resolver is treated as no rows rather than an error, so an
            // empty array is returned.
            if (query == null) return new long[0];
            // The members table holds one row per track, so an album id appears once per track in
            // the genre and the array can hold repeats; buildList removes them.
            final long[] ids = new long[query.getCount()];
            if (query.moveToFirst()) {
                int i = 0;
                do {
                    ids[i++] = query.getLong(0);
                } while (query.moveToNext());
            }
            query.close();
            return ids;
        } catch (SQLException e) {
            return new long[0];
        } catch (Exception e) {
            BPUtils.reportError(e);
            return new long[0];
        }
    }

    /**
     * A single column, so each cursor row's value is read at index 0.
     */
    public static final String[] albumProjection = new String[]{
            MediaStore.Audio.Genres.Members.ALBUM_ID
    };

    /**
     * Collects the covers of the distinct albums among the given ids
     */
    public final List buildList(final CancellableTask task, final int maxSize, final long[] albumIds) {
        // Returns an empty list when there is no default art and null when the task is cancelled
        // midway, so callers must tell the two apart.
        final Context context;
        final FilteredBitmapDrawable defaultSource;
        if ((defaultSource = imageSource) == null) {
            return Collections.emptyList();
        }
        context = this.context;
        final ArrayList keys = new ArrayList<>(albumIds.length);
        // Ids already seen, filled in order; encounterCount is how many slots are in use, and the
        // backward scan below checks only those.
        long[] encountered = new long[albumIds.length + 1];
        int encounterCount = 0;
        for (int i = 0; i < albumIds.length; i++) {
            if (task.cancelled) {
                return null; // quit.
            }
            // The size is checked before a new entry is added, so with maxSize 3 the loop breaks
            // only once four covers are held, letting the list reach maxSize + 1.
            if (keys.size() > maxSize) {
                break;
            }

            final long encId = albumIds[i];
            // Check if we already have encountered this id
            int encIdx = encounterCount;
            // Scans from the newest seen id back to the oldest; encIdx ends at -1 when the id is
            // new. Example: ids {5, 5, 7} add 5, find 5 at index 0 and skip it, then add 7, giving
            // two covers.
            while (--encIdx >= 0) {
                if (encountered[encIdx] == encId) {
                    break;
                }
            }
            boolean encFound = encIdx >= 0;
            if (encFound) {
                // skip, already encountered
                continue;
            }

            // add new entry
            final long adding = albumIds[i];
            final int newEncCount = ++encounterCount;
            // Grows to double the length, or to the needed count if that is larger, copying the
            // seen ids over.
            if (newEncCount > encountered.length) {
                final long[] tmp = new long[Math.max(
                        encountered.length << 1,
                        newEncCount
                )];
                System.arraycopy(encountered, 0, tmp, 0, encountered.length);
                encountered = tmp;
            }
            encountered[newEncCount - 1] = adding;

            final long albumId = albumIds[i];
            final Drawable rawBitmap =
                    AlbumArtHelper.getLargeCoverDrawable(context, albumId, defaultSource);
            // Identity comparison: AlbumArtHelper hands back the default source itself when an
            // album has no cover, so placeholder goes in and the album id is flagged through
            // setCoverFlag.
            if (rawBitmap == defaultSource) {
                keys.add(placeholder);
                AlbumArtHelper.setCoverFlag(albumIds[i]);
            } else if (rawBitmap != null) {
                RecyclableBitmapDrawable rb = null;
                if (rawBitmap instanceof RecyclableBitmapDrawable) {
                    rb = (RecyclableBitmapDrawable) rawBitmap;
                } else if (rawBitmap instanceof BitmapDrawable) {
                    rb = new RecyclableBitmapDrawable(
                            ((BitmapDrawable) rawBitmap).getBitmap());
                }
                keys.add(rb);
            }
        }
        return keys;
    }
}
