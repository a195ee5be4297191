/*
 * Finds the album ids of a playlist's tracks so a PlaylistDrawableView can show that playlist's
 * albums. loadAlbums gives the view its list from albumsCache at once, or clears the view and runs
 * an ArtworkTask on the background executor. getPlaylistTrackAlbumIds does the lookup, either in
 * the app's own database or in the platform media store, chosen by useAltLookup. The thumbnail
 * cache and sampleSize are fixed in the constructor from compactMode and the screen.
 */
package app.library;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;

import androidx.collection.LongSparseArray;

import com.ixvivio.bpcommon.util.BPUtils;
import com.ixvivio.bpcommon.view.PlaylistDrawableView;

import java.lang.ref.SoftReference;
import java.util.List;

import app.ui2.ArtworkTask;
import app.ui2.DefaultArtCache;
import app.data.LibraryDatabase;
import app.drawable.FilteredBitmapDrawable;
import app.media.Playlist;

public final class PlaylistAlbumLoader {
    public final static String[] albumIdProjection = new String[] { MediaStore.Audio.Playlists.Members.ALBUM_ID };
    
    public final boolean compactMode;
    public final boolean useAltLookup;
    public final int sampleSize;
    
    public final Context appContext;
    
    public final FilteredBitmapDrawable thumbnailCache;

    public final Handler handler;

    public final LongSparseArray albumsCache = new LongSparseArray();

    public PlaylistAlbumLoader(Context context, boolean compactMode) {
        // Fixed at construction, so changing the database setting later does not affect a loader
        // that already exists.
        this.useAltLookup = LibraryDatabase.isInUse(context);
        // Keeps the application context rather than the caller's context, so the loader does not
        // hold on to a screen.
        this.appContext = context.getApplicationContext();
        this.compactMode = compactMode;
        this.handler = new Handler();
        if (compactMode) {
            this.thumbnailCache = DefaultArtCache.getAlbumGridArt(context);
        } else {
            SoftReference artCache = DefaultArtCache.trackArtCache;
            boolean sdkAtLeast22 = BPUtils.sdkAtLeast22;
            this.thumbnailCache = DefaultArtCache.loadAlbumSmallArt(context);
        }
        
        // sampleSize is 5 in compact mode, 8 on tablets, 9 above 240 dpi and 6 otherwise. A null
        // context counts as 240 dpi and so gets 6.
        if (compactMode) {
            this.sampleSize = 5;
        } else if (Prefs.isTablet(this.appContext)) {
            this.sampleSize = 8;
        } else if ((this.appContext == null ? 240 : this.appContext.getResources().getDisplayMetrics().densityDpi) > 240) {
            this.sampleSize = 9;
        } else {
            this.sampleSize = 6;
        }
    }
    
    /**
     * Returns an empty array for id -1, an empty cursor or a failed query. It returns null only
     * when the context is null on the media-store path, so callers must handle both.
     */
    public static long[] getPlaylistTrackAlbumIds(PlaylistAlbumLoader loader, long playlist_id) {
		Context context = loader.appContext;
        try {
            if (playlist_id == -1L) {
                return new long[0];
            }
            
            long[] track_ids = null;
            
            if (loader.useAltLookup) {
                return LibraryDatabase.getAlbumIds(context, LibraryDatabase.getPlaylistTrackIds(context, playlist_id));
            } 

            // Reads the external-volume member rows ordered by play_order, so the ids follow
            // playlist order. There is one entry per track, so an album shows up once for each of
            // its tracks.
            Uri uri = MediaStore.Audio.Playlists.Members.getContentUri(
                    "external", playlist_id);
            if (context == null) {
				return null;
			}
            
            Cursor cursor = context.getContentResolver().query(uri, PlaylistAlbumLoader.albumIdProjection,
                    null, null, "play_order ASC ");
            if (cursor == null) {
                return new long[0];
            }

            // The array is sized from the row count and filled in cursor order, so its length
            // matches the number of member rows.
            track_ids = new long[cursor.getCount()];
            if (cursor.moveToFirst()) {
                int i = 0;
                do {
                    track_ids[i++] = cursor.getLong(0);
                } while (cursor.moveToNext());
            }
            cursor.close();
            
            return track_ids;
        } catch (SQLException e) {
            return new long[0];
        } catch (Exception e) {
            BPUtils.reportError(e);
            return new long[0];
        }
    }
    
    /**
     * A cache hit gives the view its list and returns null; a miss returns the started task so the
     * caller can keep track of it. On a miss the view is cleared first so it shows no albums until
     * the task has run. This method reads albumsCache but never writes it.
     */
    public final ArtworkTask loadAlbums(PlaylistDrawableView playlistDrawableView, Playlist playlist) {
        List list = (List) albumsCache.get(playlist.id);
        if (list == null) {
            playlistDrawableView.setAlbums(null);
            // Load Playlist albums
            ArtworkTask task = new ArtworkTask(this, playlist, playlistDrawableView);
            BPUtils.backgroundExecutor.execute(task);
            return task;
        } else {
            playlistDrawableView.setAlbums(list);
            return null;
        }
    }

}
