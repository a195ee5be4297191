/*
 * Builds or applies cover artwork for queue views, artist images, genre tiles and playlist tiles,
 * with one constructor per job setting the kind and the three object slots that execute later
 * casts back. The artist path calls lookupTrimmed, which calls lookupWithDelay again with ever
 * shorter queries. The genre and playlist paths gather bitmaps through their owning collector or
 * loader and post a result object to that owner's handler. The inherited cancelled flag is checked
 * between slow steps, so a cancelled task stops before posting anything.
 */
package app.ui2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.ixvivio.bpcommon.util.BPUtils;
import com.ixvivio.bpcommon.view.GenreDrawableView;
import com.ixvivio.bpcommon.view.PlaylistDrawableView;

import fm.last.api.WSError;

import app.data.ArtistImageCache;
import app.data.LibraryDatabase;
import app.library.AlbumArtCollector;
import app.library.AlbumArtHelper;
import app.library.ArtworkLoader;
import app.library.LibraryQueries;
import app.library.PlaylistAlbumLoader;
import app.media.Genre;
import app.media.Playlist;
import app.artwork.ArtistInfo;
import app.scanner.CancellableTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * One runnable whose meaning is set by `kind`, which the chosen constructor fixes. 0 applies a
 * bitmap to a queue entry, 4 looks up an artist image, 5 builds genre artwork, and 6 (or any other
 * value) builds playlist artwork. `owner`,
 * `input` and `payload` are cast differently per kind, so a task only works with the fields its
 * own constructor set.
 */
public final class ArtworkTask extends CancellableTask {
    public final int kind;
    public final Object owner;
    public final Object input;
    /**
     * Holds the bitmap for kind 0, a WeakReference to the target view for kinds 4 and 5, and the
     * playlist view itself, held strongly, for kind 6.
     */
    public Object payload;

    // Looks up the artist and stretches each lookup to at least 200 ms.
    public static ArtistInfo lookupWithDelay(String q) {
        ArtistInfo result = null;
        long startTime = System.currentTimeMillis();
        try {
            result = LibraryQueries.getDefaultCache().findArtist(q, null);
        } catch (Throwable e) {
            // a failed lookup counts as no result
        }
        // Sleeps for whatever is left of 200 ms: a 50 ms lookup sleeps 150 ms, while a 300 ms
        // lookup gives a negative delay and no sleep. An interrupted sleep is ignored and the
        // result is still returned.
        long delay = 200 - (System.currentTimeMillis() - startTime);
        if (delay > 0) {
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
            }
        }
        return result;
    }

    // Retries the lookup with the last word of the query cut off, at most four times.
    public ArtistInfo lookupTrimmed() {
        String query = (String) input;
        ArtistInfo result = lookupWithDelay(query);
        // The full query is tried first, and isValid is checked as well as null, so an object that
        // fails it is treated like a miss.
        if (result != null && result.isValid()) {
            return result;
        }
        int trials = 4;
        int index;
        // Cancellation ends the loop, and the method returns null even if trials remain.
        while (trials > 0 && !cancelled) {
            trials--;
            // Separators are tried in a fixed order, so a comma, ampersand or slash is only used
            // when no space remains. For "Simon & Garfunkel", the cut at the last space gives
            // "Simon &" and the next gives "Simon". The next trial finds no separator and returns
            // null. Counting the first call, that makes at most five lookups.
            index = query.lastIndexOf(" ");
            if (index == -1) {
                index = query.lastIndexOf(",");
            }
            if (index == -1) {
                index = query.lastIndexOf("&");
            }
            if (index == -1) {
                index = query.lastIndexOf("/");
            }
            if (index == -1) {
                return null;
            }
            query = query.substring(0, index);
            result = lookupWithDelay(query);
            if (result != null && result.isValid()) {
                return result;
            }
        }
        return null;
    }

    @Override
    public final void execute() {
        switch (this.kind) {
            case 0 :
                // Copies the bitmap into the renderer, recomputes its source rectangle for the
                // view's current scale type and size, then requests a redraw; a cancelled task
                // does none of this.
                ArtworkView qe = (ArtworkView) this.owner;
                if (!this.cancelled) {
                    ArtworkRenderer r = (ArtworkRenderer) this.input;
                    r.bitmap = (Bitmap) this.payload;
                    r.updateSrcRect(qe.scaleType, qe.getWidth(), qe.getHeight());
                    qe.invalidate();
                }
                return;
            case 4 :
                Context context;
                ArtistImageCache imageCache;
                String name = (String) this.input;
                context = (Context) this.owner;
                imageCache = ArtistImageCache.getInstance(context);
                try {
                    if (!this.cancelled)
                        if (name != null && ((WeakReference) this.payload) != null && context != null && imageCache != null) {
                            ArtistInfo r2 = lookupTrimmed();
                            if (!this.cancelled) {
                                // A hit is downloaded, stored under the name and shown in the
                                // view. A miss or a failed download marks the name as having no
                                // image.
                                if (r2 != null && ArtworkLoader.fetchAndCache(context, r2, name)) {
                                    ImageView view = (ImageView) ((WeakReference) this.payload).get();
                                    // The image is read back from the loader's memory cache by
                                    // name rather than returned by fetchAndCache; if the view or
                                    // that entry is missing, nothing is posted.
                                    Drawable image = (Drawable) ArtworkLoader.memoryCache.get(name);
                                    if (view != null && image != null)
                                        new Handler(Looper.getMainLooper()).post(new app.ui3.GenreImageUpdate(view, image));
                                } else {
                                    imageCache.markNoImage(name);
                                }
                            }
                        }
                } catch (Exception e) {
                    // An Exception or a WSError marks the name as having no image, the same as a
                    // miss.
                    if (imageCache != null) {
                        imageCache.markNoImage(name);
                    }
                } catch (WSError e2) {
                    if (imageCache != null) {
                        imageCache.markNoImage(name);
                    }
                } catch (OutOfMemoryError ex) {
                    // Running out of memory frees memory and requests a collection, but leaves the
                    // name unmarked.
                    BPUtils.freeMemory();
                    System.gc();
                }
                return;
            case 5 :
                GenreImageUpdate u;
                AlbumArtCollector albumArtCollector = (AlbumArtCollector) this.owner;
                try {
                    long[] ids = AlbumArtCollector.queryAlbumIds(albumArtCollector, (Genre) this.input);
                    // A null or empty id array ends the task with nothing posted.
                    if (!(ids == null || ids.length == 0)) {
                        List albums;
                        // Tablet layouts ask buildList for six covers, others for four.
                        if (albumArtCollector.isTabletLayout) {
                            albums = albumArtCollector.buildList(this, 6, ids);
                        } else {
                            albums = albumArtCollector.buildList(this, 4, ids);
                        }

                        WeakReference<GenreDrawableView> viewRef = (WeakReference) this.payload;

                        // Each of these conditions drops the result without notice: a missing
                        // context, a cleared view, an empty list, cancellation or no handler.
                        if (!(albumArtCollector.context == null || viewRef == null || this.cancelled)) {
                            GenreDrawableView drawableView = viewRef.get();
                            if (!(drawableView == null || albums == null || albums.isEmpty() || this.cancelled || albumArtCollector.handler == null)) {
                                u = new GenreImageUpdate();
                                u.bitmaps = albums;
                                u.view = drawableView;
                                albumArtCollector.handler.post(u);
                            }
                        }
                    }
                } catch (Exception e3) {
                    // Exceptions from the query or the list building are only logged, and nothing
                    // is posted.
                    BPUtils.logException(e3);
                }
                break;
            default :
                ListUpdateTask playlistBitmapsUpdate;
                PlaylistAlbumLoader loader = (PlaylistAlbumLoader) this.owner;
                // The small cover is used when the loader is not in compact mode.
                boolean isSmall = !loader.compactMode;
                Context appContext = loader.appContext;
                Playlist playlist = (Playlist) this.input;
                try {
                    // A stored playlist cover, when present, wins: it is posted alone as a
                    // one-item list and the method returns. A null cover falls through to the
                    // album collage below.
                    if (LibraryDatabase.hasPlaylistCovers(appContext)) {
                        Bitmap bm;
                        if (isSmall) {
                            bm = LibraryDatabase.loadPlaylistCoverSmall(appContext, playlist);
                        } else {
                            bm = LibraryDatabase.loadPlaylistCover(appContext, playlist);
                        }

                        if (this.cancelled)
                            return;
                        if (bm != null) {
                            ArrayList<Bitmap> list = new ArrayList(1);
                            list.add(bm);
                            playlistBitmapsUpdate = new ListUpdateTask(loader, list, (PlaylistDrawableView) this.payload, playlist.id);
                            loader.handler.post(playlistBitmapsUpdate);
                            return;
                        }
                    }

                    // On the collage path, the album ids of the playlist's tracks become bitmaps
                    // through the loader's thumbnail cache and sample size, with cancellation
                    // checked before and after that step.
                    long[] ids = PlaylistAlbumLoader.getPlaylistTrackAlbumIds(loader, playlist.id);

                    if (this.cancelled)
                        break;

                    ArrayList<Bitmap> list = AlbumArtHelper.collectAlbumBitmaps(appContext, loader.thumbnailCache, isSmall, loader.sampleSize, ids);

                    if (!this.cancelled) {
                        playlistBitmapsUpdate = new ListUpdateTask(loader, list, (PlaylistDrawableView) this.payload, playlist.id);
                        loader.handler.post(playlistBitmapsUpdate);
                    }

                } catch (Throwable e4) {
                    // Throwable is caught here, so out-of-memory errors during decoding are also
                    // only logged.
                    BPUtils.logException(e4);
                }
                break;
        }
    }

    public ArtworkTask(Context context, ImageView imageView, String query, boolean smallCover, WeakReference adapterRef) {
        kind = 4;
        // Only the view is held weakly; the context is held strongly for the life of the task.
        this.payload = new WeakReference<>(imageView);
        this.input = query;
        this.owner = context;
    }

    public ArtworkTask(ArtworkView queueEntry, Bitmap bm, ArtworkRenderer target) {
        this.kind = 0;
        this.owner = queueEntry;
        this.cancelled = false;
        this.payload = bm;
        this.input = target;
    }

    public ArtworkTask(AlbumArtCollector albumArtCollector, Genre g, GenreDrawableView genreDrawable) {
        kind = 5;
        this.owner = albumArtCollector;
        this.input = g;
        this.payload = new WeakReference<>(genreDrawable);
    }

    public ArtworkTask(PlaylistAlbumLoader playlistAlbumLoader, Playlist p, PlaylistDrawableView playlistDrawable) {
        kind = 6;
        this.owner = playlistAlbumLoader;
        this.input = p;
        // Unlike in the genre constructor, the view is stored directly rather than through a
        // WeakReference.
        this.payload = playlistDrawable;
    }
}
