/*
 * Loads the bitmap for one Track in the background and hands it to the ArtworkView's Handler as an
 * ArtworkTask. Depending on the view's settings, the image comes from the artist image cache, the
 * track's embedded art or the album-id decoder. Where allowed, the renderer's previous bitmap is
 * reused as decode memory. run() checks the cancelled flag on entry and again before posting, and
 * sets it once it has posted. cancel() stops a pending decode and the posted ArtworkTask.
 */
package app.ui2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.ixvivio.bpcommon.util.BPUtils;

import app.library.AlbumArtHelper;
import app.library.ArtworkLoader;
import app.library.CachedImage;
import app.media.Track;
import app.data.ArtistImageCache;

public final class BitmapLoadTask implements Runnable {

    public final ArtworkView owner;
    public final Track request;
    public final ArtworkRenderer renderer;
    public final BitmapFactory.Options decodeOptions;
    /**
     * This is the renderer's bitmap, taken at construction and offered to the decoder as inBitmap
     * memory.
     */
    public final Bitmap reusableBitmap;
    public Bitmap result;
    /**
     * Set by cancel(), and also by run() after posting, so it also marks the task as done.
     */
    public boolean cancelled;
    /**
     * The ArtworkTask posted by run(). It is null until then, and cancel() marks it cancelled too.
     */
    public ArtworkTask task;

    public BitmapLoadTask(ArtworkView view, Track track, ArtworkRenderer cacheEntry) {
        this.cancelled = false;
        this.owner = view;
        this.request = track;
        this.renderer = cacheEntry;
        this.decodeOptions = new BitmapFactory.Options();
        this.decodeOptions.inPreferredConfig = view.bitmapConfig;
        // The renderer's bitmap moves into reusableBitmap and the renderer's slot is cleared, so
        // this task alone holds it.
        this.reusableBitmap = cacheEntry.bitmap;
        cacheEntry.bitmap = null;
    }

    /**
     * Cancels the posted ArtworkTask if there is one, stops the remaining steps of run() and asks
     * the decoder to abort through BitmapFactory.Options.mCancel.
     */
    public final void cancel() {
        if (this.task != null) {
            this.task.cancelled = true;
        }

        this.cancelled = true;

        // the field may be missing at runtime
        try {
            this.decodeOptions.mCancel = true;
        } catch (NoSuchFieldError error) {
            BPUtils.reportError(error);
        }

    }

    @Override
    public final void run() {
        ArtworkView v = this.owner;
        Context ctx = this.owner.getContext();
        // The spare slot's bitmap is the fallback posted when nothing is decoded. A reusable
        // bitmap equal to it is never decoded into.
        ArtworkRenderer viewRenderer = v.spareSlot;
        if (ctx == null) {
            return;
        } else if (this.cancelled) {
            return;
        } else {
            Bitmap bitmap = null;

            try {
                // Artist mode first tries the artist image cache, keyed by the track's artist
                // name, and falls back to album art.
                if(v.useArtistName) {
                    Context ctx1 = v.getContext();
                    String cacheKey = this.request.artist;
                    int thumbSize = ArtworkLoader.thumbSize;
                    ArtistImageCache cache = ArtistImageCache.getInstance(ctx1);
                    if(cache != null) {
                        CachedImage cachedImage = cache.getImage(cacheKey);
                        if(cachedImage != null) {
                            bitmap = cachedImage.decodePrimary();
                        }
                    }
                    this.result = bitmap;
                    if(this.result == null) {
                        try {
                            bitmap = null;
                            Context ctx2 = v.getContext();
                            if(ctx2 == null) {
                                return;
                            }

                            // In single-slot mode embedded art is tried before the album-id
                            // decode; otherwise only the album-id decode is used.
                            if(!v.singleSlotMode) {
                                bitmap = AlbumArtHelper.decodeAlbumArt(v.getContext(), this.request.albumId, this.decodeOptions);
                            } else {
                                bitmap = AlbumArtHelper.getEmbeddedArt(this.request);
                                if(bitmap == null) {
                                    bitmap = AlbumArtHelper.decodeAlbumArt(v.getContext(), this.request.albumId, this.decodeOptions);
                                }
                            }

                            this.result = bitmap;
                        } catch (IllegalArgumentException e) {
                            // BitmapFactory throws IllegalArgumentException when inBitmap cannot
                            // hold the image. A cancelled task gives up here; otherwise the reuse
                            // bitmap is recycled and cleared, and the decode is retried once
                            // without it.
                            if(this.cancelled) {
                                return;
                            }

                            if(this.decodeOptions.inBitmap != null) {
                                decodeOptions.inBitmap.recycle();
                                decodeOptions.inBitmap = null;
                            }

                            bitmap = AlbumArtHelper.decodeAlbumArt(v.getContext(), this.request.albumId, this.decodeOptions);
                            this.result = bitmap;
                        } catch (NullPointerException e) {
                            // A NullPointerException while decoding ends the run with nothing
                            // posted.
                            return;
                        }
                    } else {
                        if(this.decodeOptions.inBitmap != null) {
                            decodeOptions.inBitmap.recycle();
                            decodeOptions.inBitmap = null;
                        }
                    }
                } else {
                    // Album mode decodes only in single-slot mode or when the album's cover flag
                    // is not set. Otherwise result stays null and the spare slot's bitmap is
                    // posted.
                    if(v.singleSlotMode || !AlbumArtHelper.hasCoverFlag(this.request.albumId)) {
                        // Reuse is skipped when this bitmap is the one the spare slot holds.
                        // inMutable is set because BitmapFactory needs a mutable target for
                        // inBitmap.
                        if(reusableBitmap != null && reusableBitmap != viewRenderer.bitmap) {
                            this.decodeOptions.inBitmap = this.reusableBitmap;
                            this.decodeOptions.inMutable = true;
                        }

                        bitmap = null;

                        try {
                            Context ctx3 = v.getContext();
                            if(ctx3 == null) {
                                return;
                            }

                            if(!v.singleSlotMode) {
                                long startTime = System.currentTimeMillis();
                                bitmap = AlbumArtHelper.decodeAlbumArt(v.getContext(), this.request.albumId, this.decodeOptions);
                                if(!BPUtils.sdkAtLeast22) {
                                    ;
                                }
                            } else {
                                bitmap = AlbumArtHelper.getEmbeddedArt(this.request);
                                if(bitmap == null) {
                                    bitmap = AlbumArtHelper.decodeAlbumArt(v.getContext(), this.request.albumId, this.decodeOptions);
                                }
                            }

                            this.result = bitmap;
                        } catch (IllegalArgumentException e) {
                            if(this.cancelled) {
                                return;
                            }

                            if(decodeOptions.inBitmap != null) {
                                decodeOptions.inBitmap.recycle();
                                decodeOptions.inBitmap = null;
                            }

                            bitmap = AlbumArtHelper.decodeAlbumArt(v.getContext(), this.request.albumId, this.decodeOptions);
                            this.result = bitmap;
                        } catch (NullPointerException e) {
                            return;
                        }
                    } else {
                        this.result = null;
                    }
                }
            } catch (Throwable ex) {
                // Other failures are reported, and the run still posts, using the fallback bitmap
                // when result is null.
                BPUtils.reportError(ex);
            }
            // A view whose Context is null gets nothing posted.
            if(v.getContext() == null) {
                return;
            }

            if(!this.cancelled) {
                // Example: if every source returns null, the spare slot's bitmap is posted with
                // the renderer.
                this.task = new ArtworkTask(v, this.result == null ? viewRenderer.bitmap : this.result, this.renderer);
                Handler h = v.handler;
                // With no Handler the task is built but never posted.
                if(h != null) {
                    h.post(this.task);
                }

                // Marks this loader done, so a later run() returns at once; cancel() can still
                // reach the stored task.
                this.cancelled = true;
            }
        }
    }

}
