/*
 * Fetches artwork for one library entry on a worker thread and posts the result to an ImageView
 * through the shared loader's handler. run picks one of two paths by fallbackSource: a small
 * thumbnail scaled to 64dp high, or a larger grid image capped at 380 pixels wide. Each path
 * consults the static memory cache keyed by the entry title, then the CachedImage record in the
 * shared store, then the record's source URI. When these fail it falls back to loadCollageArt,
 * which builds a collage from the entry's albums. Keys put in the static pending map go straight
 * to the collage on later runs, and cancel stops posting and any fetch task run started.
 */
package app.library;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.ixvivio.bpcommon.util.BPUtils;

import fm.last.api.WSError;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import app.drawable.FilteredBitmapDrawable;
import app.data.ArtistImageCache;
import app.data.LibraryDatabase;
import app.media.AlbumItem;
import app.media.Artist;
import app.media.ArtistItem;
import app.media.GenreItem;
import app.media.MediaItem2;
import app.ui3.GenreImageUpdate;
import app.ui4.CollageDrawable;
import app.ui2.DefaultArtCache;

public final class ArtworkTask implements Runnable {
    /**
     * Supplies the handler, application context, store, placeholder and the forceRefresh and
     * metadataEnabled switches; run copies them into locals at its start.
     */
    public final ArtworkLoader shared;

    /**
     * True selects the grid path in run and the grid placeholder in loadCollageArt; false selects
     * the small-thumbnail path and the small placeholder. It is also passed on to the network
     * fetch task.
     */
    public final boolean fallbackSource;

    /**
     * Key for the memory cache, the pending map and the store, taken from the request's title; a
     * null title makes the small path do nothing and makes the error handlers return early.
     */
    public final String cacheKey;
    public final Artist request;

    /**
     * Held weakly so a queued task does not keep the view from being collected; cancel sets it to
     * null, which makes every later post in this class skip, since each post first checks this
     * reference.
     */
    public WeakReference viewRef;
    /**
     * Not used for posting here; it is only handed to the network fetch task created in run.
     */
    public WeakReference secondViewRef;

    /**
     * Network fetch started by the grid path of run; kept so cancel can flag it and drop its
     * payload.
     */
    public app.ui2.ArtworkTask activeFetch;
    public boolean cancelled;

    /**
     * The secondary view is optional; when it is null, secondViewRef stays null and the fetch task
     * receives null.
     */
    public ArtworkTask(ArtworkLoader sharedLoader, Artist requestItem, ImageView target, boolean allowFallback, View secondaryTarget) {
        shared = sharedLoader;
        cacheKey = requestItem.title;
        request = requestItem;
        this.viewRef = new WeakReference<>(target);
        if (secondaryTarget != null) {
            this.secondViewRef = new WeakReference<>(secondaryTarget);
        }

        fallbackSource = allowFallback;
    }

    /**
     * run checks cancelled at entry and before posting, but work already under way, such as
     * decoding or a database query, still runs to completion.
     */
    public final void cancel() {
        cancelled = true;

        // Copied to a local so the null check and the writes act on the same object even if
        // activeFetch is reassigned meanwhile.
        app.ui2.ArtworkTask tmpT = activeFetch;
        if (tmpT != null) {
            tmpT.cancelled = true;
            tmpT.payload = null;
            activeFetch = null;
        }
        viewRef = null;
    }

    /**
     * Album ids come from a table chosen by the request's type, and bitmaps come from
     * AlbumArtHelper with a placeholder sized by fallbackSource. The collage is posted only when
     * at least one bitmap came back and the view is still alive. With no context, no matching type
     * or no albums, nothing is posted and the view keeps what it showed.
     */
    public final void loadCollageArt() {
        int targetSize = ArtworkLoader.thumbSize;
        ArtworkLoader sl = shared;
        Context appCtx = sl.appContext;

        BitmapFactory.Options options = AlbumArtHelper.decodeOptions;
        CollageDrawable collage = null;
        if (appCtx != null) {
            MediaItem2 item = request;
            long[] albumIds = null;
            if (item instanceof ArtistItem) {
                long artistId = item.id;
                // An artist id of -1 skips both lookups and leaves albumIds null; otherwise the
                // app's own library database is used when enabled, and MediaStore when not.
                if (artistId != -1) {
                    if (LibraryDatabase.useLibraryDatabase(appCtx)) {
                        Cursor cursor = null;
                        try {
                            SQLiteOpenHelper db = LibraryDatabase.getHelper(appCtx);
                            if (db != null) {
                                // Only the album_id column is requested, so index 0 in the loop
                                // below is that column.
                                cursor = db.getReadableDatabase().query("artists_albums_map", new String[]{"album_id"}, "artist_id = " + artistId, null, null, null, null);
                            }
                            if (cursor != null) {
                                int count = cursor.getCount();
                                if (count != 0) {
                                    long[] albumIdsOld = new long[count];
                                    int i = 0;
                                    while (cursor.moveToNext()) {
                                        // The album id is read with getLong here, as in the
                                        // MediaStore and composer branches, so ids above the int
                                        // range are read the same way.
                                        albumIdsOld[i++] = cursor.getLong(0);
                                    }
                                    albumIds = albumIdsOld;
                                }
                            }
                        } catch (SQLiteException | SecurityException ignored) {
                        } catch (Throwable throwable) {
                            // SQLite and permission failures are dropped silently above; anything
                            // else is reported here. albumIds is assigned only after the loop
                            // finishes, so any failure leaves it null.
                            BPUtils.reportError(throwable);
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    } else {
                        String selection = null;
                        Cursor cursor = null;
                        try {
                            // Column 0 must hold the album id because the loop reads getLong(0):
                            // album_id on SDK 29 and later, the row _id of the artist-albums table
                            // before that.
                            String[] projection = {BPUtils.sdkAtLeast29 ? "album_id" : "_id", MediaStore.Audio.AlbumColumns.ALBUM,
                                    MediaStore.Audio.AlbumColumns.NUMBER_OF_SONGS, MediaStore.Audio.AlbumColumns.ARTIST, MediaStore.Audio.AlbumColumns.LAST_YEAR};
                            // The sort order, by default newest year first and then album key,
                            // fixes the order of albumIds handed to the collage builder.
                            String sortOrder = LibraryQueries.getAlbumSortOrder(appCtx, "Artist", "maxyear DESC, album_key");
                            // With a null selection, every album MediaStore lists for this artist
                            // id is returned. Failures here, permission errors included, are all
                            // reported, not dropped as in the database branches.
                            cursor = LibraryQueries.safeQuery(appCtx, MediaStore.Audio.Artists.Albums.getContentUri("external", artistId), projection,
                                    selection, null, sortOrder);
                            if (cursor != null) {
                                int count = cursor.getCount();
                                BPUtils.logObject("Count: " + count);
                                if (count != 0) {
                                    long[] albumIdsOld = new long[count];
                                    int i = 0;
                                    while (cursor.moveToNext()) {
                                        albumIdsOld[i++] = cursor.getLong(0);
                                    }
                                    albumIds = albumIdsOld;
                                }
                            }
                        } catch (Throwable throwable) {
                            BPUtils.reportError(throwable);
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    }
                }
            } else if (item instanceof AlbumItem) {
                // The album-item id is used as an album-artist id; unlike the artist branch there
                // is no -1 check and no MediaStore fallback.
                long albumArtistId = item.id;

                Cursor cursor = null;
                try {
                    SQLiteOpenHelper db = LibraryDatabase.getHelper(appCtx);
                    if (db != null) {
                        cursor = db.getReadableDatabase().query("albumartists_albums_map", new String[]{"album_id"}, "album_artist_id = " + albumArtistId, null, null, null, null);
                    }
                    if (cursor != null) {
                        int count = cursor.getCount();
                        if (count != 0) {
                            long[] albumIdsOld = new long[count];
                            int i = 0;
                            while (cursor.moveToNext()) {
                                albumIdsOld[i++] = cursor.getLong(0);
                            }
                            albumIds = albumIdsOld;
                        }
                    }
                } catch (SQLiteException | SecurityException ignored) {
                } catch (Throwable throwable) {
                    BPUtils.reportError(throwable);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } else if (item instanceof GenreItem) {
                // The genre-item id is used as a composer id in composers_albums_map.
                long composerId = item.id;

                Cursor cursor = null;
                try {
                    SQLiteOpenHelper db = LibraryDatabase.getHelper(appCtx);
                    if (db != null) {
                        cursor = db.getReadableDatabase().query("composers_albums_map", new String[]{"album_id"}, "composer_id = " + composerId, null, null, null, null);
                    }
                    if (cursor != null) {
                        int count = cursor.getCount();
                        if (count != 0) {
                            long[] albumIdsOld = new long[count];
                            int i = 0;
                            while (cursor.moveToNext()) {
                                albumIdsOld[i++] = cursor.getLong(0);
                            }
                            albumIds = albumIdsOld;
                        }
                    }
                } catch (SQLiteException | SecurityException ignored) {
                } catch (Throwable throwable) {
                    BPUtils.reportError(throwable);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }

            // A null or empty id list skips the collage entirely.
            if (!BPUtils.isLongArrayEmpty(albumIds)) {
                FilteredBitmapDrawable missingArtwork;
                // Grid requests use the grid placeholder for albums without art and small requests
                // the small one, matching the size of image each caller expects.
                if (fallbackSource) {
                    missingArtwork = DefaultArtCache.getAlbumGridArt(appCtx);
                } else {
                    missingArtwork = DefaultArtCache.loadAlbumSmallArt(appCtx);
                }
                // Four bitmaps are requested; the collage is built whenever the returned list is
                // not empty, whatever its length.
                int targetCount = 4;
                ArrayList<Bitmap> bitmaps = AlbumArtHelper.collectAlbumBitmaps(appCtx, missingArtwork, fallbackSource, targetCount, albumIds);
                if (!BPUtils.isListEmpty(bitmaps)) {
                    collage = new CollageDrawable(appCtx, bitmaps);
                }
            }
        }

        // There is no cancelled check here, but cancel nulls viewRef, so a cancelled task still
        // posts nothing.
        if (collage != null) {
            Reference ref = viewRef;
            if (ref != null && ref.get() != null) {
                final ImageView imageView = (ImageView) ref.get();
                sl.handler.post(new GenreImageUpdate(imageView, collage));
            }
        }
    }

    /**
     * Entry point on the worker thread. After the cancel and pending checks it takes the small
     * path when fallbackSource is false and the grid path otherwise. Each run ends by posting a
     * cached or decoded drawable, by posting a collage, by marking the key pending, or with
     * nothing posted.
     */
    @Override
    public final void run() {
        WeakReference secondViewRef = this.secondViewRef;
        ArtworkLoader sl = shared;
        boolean forceRefresh = sl.forceRefresh;
        boolean metadataEnabled = sl.metadataEnabled;
        Handler handler = sl.handler;
        Context appCtx = sl.appContext;
        ArtistImageCache store = sl.store;

        if (cancelled) {
            return;
        }

        // A true flag means an earlier run found no image or failed, so only the collage is tried;
        // an absent or false flag continues to the normal lookup.
        Boolean pendingFlag = ArtworkLoader.pending.get(cacheKey);
        if (pendingFlag != null && pendingFlag) {
            loadCollageArt();
            return;
        }

        if (!fallbackSource) {
            Handler displayHandler = sl.handler;
            RecyclableBitmapDrawable missingArt = sl.placeholder;
            ArtistImageCache artistArt = sl.store;
            Context context = sl.appContext;
            String id = cacheKey;
            if (id != null) {
                try {
                    // Work is done only when the key is not yet in the memory cache; an entry that
                    // is already cached leaves the view untouched on this path.
                    if (ArtworkLoader.memoryCache.get(id) == null) {
                        CachedImage image = artistArt.getImage(id);
                        if (image != null) {
                            // A NO_IMAGE marker in either path marks the key pending, but only
                            // when the loader has a placeholder. This run returns without drawing,
                            // and the next run for the key goes to the collage.
                            if (image.filePath != null && image.filePath.equals("NO_IMAGE")) {
                                if (missingArt != null) {
                                    ArtworkLoader.pending.put(id, true);
                                }
                                return;
                            }
                            if (image.cachePath != null && image.cachePath.equals("NO_IMAGE")) {
                                if (missingArt != null) {
                                    ArtworkLoader.pending.put(id, true);
                                }
                                return;
                            }
                            // The scaled copy is tried first; only when it does not decode is the
                            // full file decoded and shrunk.
                            Bitmap img = image.decodeCached();
                            if (img != null) {
                            } else {
                                img = image.decodeFilePath();
                                if (img != null) {
                                    int targetHeight = BPUtils.dpToPixelsInt(context, 64);
                                    // Width keeps the aspect ratio at 64dp height. At 128 pixels,
                                    // a 300x200 image gives 300/200*128 = 192, so 192x128. A 1x300
                                    // image gives 0, which falls back to a 128x128 square.
                                    int targetWidth = (int) ((float) img.getWidth() / (float) img.getHeight() * targetHeight);
                                    Bitmap resized = Bitmap.createScaledBitmap(img, targetWidth < 1 ? targetHeight : targetWidth, targetHeight, true);
                                    // The scaled copy is written to storage and the record's paths
                                    // are written back to the store through updateSmallUrls.
                                    CachedImage.saveToStorage(resized, image, context);
                                    artistArt.updateSmallUrls(image);
                                    // createScaledBitmap returns the source itself when no scaling
                                    // is needed, so the original is recycled only when a distinct
                                    // copy was made.
                                    if (resized != img) {
                                        img.recycle();
                                    }
                                    img = resized;
                                }
                            }
                            RecyclableBitmapDrawable drawable = null;
                            if (img != null) {
                                drawable = new RecyclableBitmapDrawable(img);
                            }
                            if (drawable != null) {
                                // Cached before posting, so a later task for the same title skips
                                // all decoding.
                                ArtworkLoader.memoryCache.put(id, drawable);
                                Reference ref = viewRef;
                                if (!cancelled && ref != null && ref.get() != null) {
                                    final ImageView imageView = (ImageView) ref.get();
                                    displayHandler.post(new GenreImageUpdate(imageView, drawable));
                                }
                                return;
                            } else if (!sl.metadataEnabled || sl.forceRefresh) {
                                return;
                            }
                            final String uri = image.sourceUri;
                            if (uri != null) {
                                try {
                                    // Building a URL only validates the string. A value that does
                                    // not parse throws MalformedURLException, which skips the
                                    // download and falls through to the collage.
                                    new URL(uri);
                                    // False marks the source as remote. The download gets the same
                                    // 64dp scaling and storage as a decoded file, but the unscaled
                                    // original is not recycled.
                                    Bitmap img2 = CachedImage.loadBitmap(context, uri, false);
                                    if (img2 != null) {
                                        int targetHeight = BPUtils.dpToPixelsInt(context, 64);
                                        int targetWidth = (int) ((float) img2.getWidth() / (float) img2.getHeight() * targetHeight);
                                        Bitmap resized = Bitmap.createScaledBitmap(img2, targetWidth < 1 ? targetHeight : targetWidth, targetHeight, true);
                                        CachedImage.saveToStorage(resized, image, context);
                                        artistArt.updateSmallUrls(image);
                                        drawable = new RecyclableBitmapDrawable(resized);
                                    }
                                    if (drawable != null) {
                                        ArtworkLoader.memoryCache.put(id, drawable);
                                        Reference ref = viewRef;
                                        if (!cancelled && ref != null && ref.get() != null) {
                                            final ImageView imageView = (ImageView) ref.get();
                                            displayHandler.post(new GenreImageUpdate(imageView, drawable));
                                        }
                                        return;
                                    }
                                } catch (MalformedURLException ignored) {
                                }
                            }
                        }

                        int size = ArtworkLoader.thumbSize;
                        // Reached when there is no store record, no decodable image, a null or
                        // malformed URI, or a download that returned nothing.
                        loadCollageArt();
                    }
                } catch (OutOfMemoryError e) {
                    // Out of memory only marks the key pending and leaves the store as it was; any
                    // other failure also calls markNoImage on the store.
                    ArtworkLoader.pending.put(id, true);
                } catch (Throwable tr) {
                    artistArt.markNoImage(id);
                    ArtworkLoader.pending.put(id, true);
                }
            }
        } else {
            try {
                Drawable img = null;
                if (ArtworkLoader.memoryCache != null) {
                    img = (Drawable) ArtworkLoader.memoryCache.get(cacheKey);
                }

                if (!cancelled) {
                    // A cached drawable is posted when the view is alive. When the drawable is
                    // cached but the view is gone, the run ends without further work.
                    if (img != null) {
                        Reference ref = viewRef;
                        if (ref != null && ref.get() != null) {
                            final ImageView imageView = (ImageView) ref.get();
                            handler.post(new GenreImageUpdate(imageView, img));
                            return;
                        }
                    } else {
                        String id = cacheKey;
                        ArtistImageCache artistArt = store;
                        Context context = appCtx;
                        Bitmap image = null;
                        CachedImage cachedImage = artistArt.getImage(id);

                        if (cachedImage != null) {
                            // Unlike the small path, a NO_IMAGE file path here posts the collage
                            // at once and then marks the key pending.
                            if (cachedImage.filePath != null && cachedImage.filePath.equals("NO_IMAGE")) {
                                loadCollageArt();
                                ArtworkLoader.pending.put(id, true);
                                return;
                            }

                            try {
                                // The external grid-size copy is tried first, then the primary
                                // image; only the primary image is scaled and saved.
                                image = cachedImage.decodeExternal();
                                if (image == null) {
                                    image = cachedImage.decodePrimary();
                                    if (image != null) {
                                        int maxLargeSize = ArtworkLoader.thumbSize;
                                        // Caps the grid width: a thumbSize of 500 becomes 380,
                                        // while 300 stays 300. Any value above 360 becomes 380.
                                        if (maxLargeSize > 360) {
                                            maxLargeSize = 380;
                                        }
                                        // Images no wider than the cap are used as decoded and not
                                        // saved. Wider ones are scaled, and the grid URL is
                                        // updated only if the external save succeeded.
                                        if (maxLargeSize < image.getWidth()) {
                                            image = CachedImage.scaleBitmap(image, maxLargeSize);
                                            if (CachedImage.saveToExternalCache(image, cachedImage, context)) {
                                                artistArt.updateGridUrl(cachedImage);
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // Any decode or save failure counts as no local image, so the
                                // collage and the source fetch below still run.
                                image = null;
                            }

                            RecyclableBitmapDrawable drawable = null;
                            if (image != null) {
                                drawable = new RecyclableBitmapDrawable(image);
                            }
                            if (drawable != null && id != null) {
                                ArtworkLoader.memoryCache.put(id, drawable);
                                Reference ref = viewRef;
                                if (!cancelled && ref != null && ref.get() != null) {
                                    final ImageView imageView = (ImageView) ref.get();
                                    handler.post(new GenreImageUpdate(imageView, drawable));
                                }
                                return;
                            } else {
                                // The collage is posted first, so the view has content while the
                                // source URI is tried below.
                                loadCollageArt();
                            }
                            if (!metadataEnabled || forceRefresh) {
                                return;
                            }

                            final String uri = cachedImage.sourceUri;
                            if (uri != null) {
                                // anything that does not parse as a URL is treated as a local path
                                boolean isLocalPath = true;
                                try {
                                    new URL(uri);
                                    isLocalPath = false;
                                } catch (Throwable ignored) {
                                }
                                try {
                                    // The loaded bitmap is used at its own size; the grid cap
                                    // applied to the primary image is not applied here.
                                    final Bitmap img2 = CachedImage.loadBitmap(context, uri, isLocalPath);
                                    if (img2 != null) {
                                        int width = img2.getWidth();
                                        int height = img2.getHeight();
                                        drawable = new RecyclableBitmapDrawable(img2);
                                    }

                                    if (drawable != null) {
                                        // Cached and posted before saving, so the view updates
                                        // even if writing the copy fails. The store's URLs are
                                        // updated only after a successful save.
                                        ArtworkLoader.memoryCache.put(cacheKey, drawable);
                                        Reference ref = viewRef;
                                        if (!cancelled && ref != null && ref.get() != null) {
                                            final ImageView imageView = (ImageView) ref.get();
                                            handler.post(new GenreImageUpdate(imageView, drawable));
                                        }
                                        if (!CachedImage.saveToCache(drawable.bitmap, cachedImage, context)) {
                                            return;
                                        }
                                        artistArt.updateSmallUrls(cachedImage);
                                        return;
                                    }
                                } catch (Throwable ignored) {
                                }
                            }
                        } else {
                            // There is no store record, so the collage is posted and then, if
                            // allowed, a network fetch is started below.
                            loadCollageArt();
                        }
                        // Also reached when a record exists but its source URI was null or failed
                        // to load. A fetch task starts only for a live, uncancelled view with
                        // metadata on and forceRefresh off.
                        if (!forceRefresh && metadataEnabled && !cancelled) {
                            Reference ref = viewRef;
                            if (ref != null && ref.get() != null) {
                                final ImageView imageView = (ImageView) ref.get();
                                // The task is stored in activeFetch before it is queued, so cancel
                                // can reach it. It receives the loader context's application
                                // context and the secondary view reference.
                                app.ui2.ArtworkTask fetchTask = activeFetch = new app.ui2.ArtworkTask(appCtx.getApplicationContext(), imageView, cacheKey, fallbackSource, secondViewRef);
                                BPUtils.singleThreadExecutor.execute(fetchTask);
                            }
                        }
                    }

                }
            } catch (Exception e) {
                // Errors on the grid path mark the key as having no image in the store and as
                // pending, so later runs go straight to the collage; a null key returns without
                // either step.
                String id = cacheKey;
                ArtistImageCache artistArt = store;
                if (id == null) return;
                artistArt.markNoImage(id);
                ArtworkLoader.pending.put(id, true);
            } catch (WSError wsError) {
                String id = cacheKey;
                ArtistImageCache artistArt = store;
                if (id == null) return;
                artistArt.markNoImage(id);
                ArtworkLoader.pending.put(id, true);
            } catch (OutOfMemoryError ex) {
                // Out of memory sets only the pending flag, so the store's record for the key
                // stays unchanged.
                String id = cacheKey;
                if (id == null) return;
                ArtworkLoader.pending.put(id, true);
            }
        }
    }

}
