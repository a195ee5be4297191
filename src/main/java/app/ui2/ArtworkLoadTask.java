package app.ui2;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import com.google.android.gms.internal.measurement.zzcf;
import com.google.android.gms.internal.measurement.zzra;
import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;
import com.google.android.gms.measurement.internal.zzq;
import com.ixvivio.bpcommon.util.BPUtils;
import com.ixvivio.bpcommon.view.PlaylistDrawableView;

import app.adapter.ArtCacheState;
import app.adapter.FadeInRunnable;
import app.library.LibraryQueries;
import app.media.FolderItem;
import app.media.Playlist;
import app.media.Track;
import app.artwork.AlbumArtInfo;
import app.artwork.AlbumArtwork;
import app.artwork.ArtistInfo;
import app.artwork.ArtworkUrl;
import app.queue.IdQueue;

import app.measurement.c3_2;
import app.measurement.d2_2;
import app.measurement.g0_2;
import app.measurement.k2_2;
import app.measurement.r0;
import app.measurement.v1_2;
import app.measurement.w1_2;
import app.measurement.w_2;
import app.measurement.z0;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Runnable whose job is picked by kind: 0 loads album covers for a folder, 1 and 3 queue work on
 * the flag service, 2 handles an activity's launch data and referrer, 4 to 6 download artwork into
 * a cache, and any other value writes a playlist.
 */
public final class ArtworkLoadTask implements Runnable {
    // selects which job run() performs
    public final int kind;

    /**
     * The four Object fields hold different types per kind; run() casts them, so a constructor and
     * the case it feeds must agree on what goes where.
     */
    public Object target;
    public Object source;
    public Object item;
    /**
     * For kinds 0 and 4 to 6 this works as a keep-going switch: it is checked again before each
     * slow step, so setting it from another thread stops the work between steps.
     */
    public boolean flag;
    public Object extra;

    /**
     * The no-argument form leaves every field null, so target and source must be set before run(),
     * or the default case has nothing to write.
     */
    public ArtworkLoadTask() {
        this.kind = 7;
    }

    /**
     * For kind 1 target is a w1_2 and source an AtomicReference; for kind 3 target is an
     * AppMeasurementDynamiteService and source a zzcf.
     */
    public ArtworkLoadTask(Object target, Object source, String songTitle, String alArtId, boolean flag, int kind) {
        this.kind = kind;
        this.target = target;
        this.source = source;
        this.item = songTitle;
        this.extra = alArtId;
        this.flag = flag;
    }

    /**
     * flag starts true here, so the download runs unless it is cleared before or during the work.
     */
    public ArtworkLoadTask(Object target, Context context, AlbumArtwork artwork, ImageView imageView, int kind) {
        this.kind = kind;
        this.target = target;
        this.flag = true;
        this.source = context;
        this.item = artwork;
        this.extra = imageView;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                PlaylistDrawableView drawableView = (PlaylistDrawableView) this.source;
                FolderItem folder = (FolderItem) this.item;
                PlaylistFileFilter filter = (PlaylistFileFilter) target;
                try {
                    String path = folder.path;
                    Context context = (Context) filter.context;
                    int limit = filter.albumCount;
                    // A null or empty result leaves idQueue null, and that null is passed on to
                    // QUEUE_ALBUM_FILES.
                    ArrayList tracks = LibraryQueries.getFolderTracks(context, path);
                    IdQueue idQueue;
                    if (tracks != null && !tracks.isEmpty()) {
                        // collect distinct album ids until the limit is reached
                        idQueue = new IdQueue(limit);
                        int size = tracks.size();
                        int i = 0;
                        while (i < size) {
                            Object o = tracks.get(i);
                            i++;
                            Track track = (Track) o;
                            if (!idQueue.contains(track.albumId)) {
                                idQueue.add(track.albumId);
                                if (idQueue.count >= limit) {
                                    break;
                                }
                            }
                        }
                    } else {
                        idQueue = null;
                    }
                    // flag is read again after the query, so work cleared while the query ran
                    // stops before any post.
                    if (!flag) {
                        ArrayList files = filter.QUEUE_ALBUM_FILES(filter.albumCount, idQueue);
                        if (!flag) {
                            // A view not yet attached has no handler; the filter's own handler is
                            // used then so the fade still runs.
                            Handler h = drawableView.getHandler();
                            AlbumFadeInTask fadeIn;
                            if (h != null) {
                                fadeIn = new AlbumFadeInTask(files, drawableView);
                                // Kept weakly so a holder of this task can reach the fade-in (for
                                // example to cancel it) without keeping it alive.
                                extra = new WeakReference<AlbumFadeInTask>(fadeIn);
                                h.post(fadeIn);
                                return;
                            }
                            fadeIn = new AlbumFadeInTask(files, drawableView);
                            extra = new WeakReference<AlbumFadeInTask>(fadeIn);
                            ((Handler) filter.handler).post(fadeIn);
                            return;
                        }
                    }
                    return;
                } catch (Exception e2) {
                    BPUtils.reportError(e2);
                    return;
                }
            }
            case 1: {
                w1_2 measurement = (w1_2) this.target;
                AtomicReference atomicReference = (AtomicReference) this.source;
                String firstValue = (String) this.item;
                String secondValue = (String) this.extra;
                boolean enabled = this.flag;

                z0 service = (z0) measurement.c_2;
                k2_2 flagService = service.n();
                flagService.g();
                flagService.h();
                // Both checks run before p(false); the result goes into the work queued by s().
                zzq info = flagService.p(false);
                flagService.s(new d2_2(flagService, atomicReference, firstValue, secondValue, info, enabled));
                return;
            }
            case 2: {
                v1_2 callbacks = (v1_2) this.target;
                boolean useIntent = this.flag;
                Uri data = (Uri) this.source;
                String name = (String) this.item;
                String referrer = (String) this.extra;

                w1_2 measurement = callbacks.c;
                r0 analyticsListener = measurement.n;
                z0 service = (z0) measurement.c_2;
                measurement.g();

                try {
                    Bundle bundle = null;
                    c3_2 handler = service.n;
                    z0.d(handler);
                    zzra.zzc();
                    boolean webInstallRefer = service.i.o(null, w_2.q0);

                    // The referrer is parsed only when it carries at least one known campaign key;
                    // sfmc_id counts only while the w_2.q0 flag is on.
                    if (!TextUtils.isEmpty(referrer)) {
                        if (referrer.contains("gclid") || referrer.contains("utm_campaign") || referrer.contains("utm_source")
                                || referrer.contains("utm_medium") || referrer.contains("utm_id") || referrer.contains("dclid") || referrer.contains("srsltid") || webInstallRefer && referrer.contains("sfmc_id")) {
                            // The prefix only turns the raw query string into a URI so j0 can read
                            // its parameters.
                            Uri referrerUri = Uri.parse("https://google.com/search?" + referrer);
                            bundle = handler.j0(referrerUri, webInstallRefer);
                            if (bundle != null) {
                                bundle.putString("_cis", "referrer");
                            }
                        } else {
                            g0_2 logger = ((z0) handler.c_2).k;
                            z0.f(logger);
                            logger.o.b("Activity created with data 'referrer' without required params");
                        }
                    }

                    // The intent's gclid is copied as _cer only when the intent bundle lacks one
                    // and the referrer bundle has one.
                    if (useIntent) {
                        c3_2 intentHandler = service.n;
                        z0.d(intentHandler);
                        zzra.zzc();
                        Bundle intentBundle = intentHandler.j0(data, service.i.o(null, w_2.q0));
                        if (intentBundle != null) {
                            intentBundle.putString("_cis", "intent");
                            if (!intentBundle.containsKey("gclid") && bundle != null && bundle.containsKey("gclid")) {
                                String x = bundle.getString("gclid");
                                intentBundle.putString("_cer", "gclid=" + x);
                            }

                            measurement.n(name, "_cmp", intentBundle);
                            analyticsListener.a(name, intentBundle);
                        }
                    }

                    if (!TextUtils.isEmpty(referrer)) {
                        g0_2 logger = service.k;
                        z0.f(logger);
                        logger.o.c(referrer, "Activity created with referrer");
                        // While the w_2.a0 flag is off, the raw referrer is stored as _ldl only if
                        // it has gclid plus a utm key; either branch returns, so the bundle
                        // logging below never runs.
                        if (!service.i.o(null, w_2.a0)) {
                            if (referrer.contains("gclid") && (referrer.contains("utm_campaign") || referrer.contains("utm_source") || referrer.contains("utm_medium") || referrer.contains("utm_term") || referrer.contains("utm_content")) && !TextUtils.isEmpty(referrer)) {
                                service.p.getClass();
                                measurement.v("auto", "_ldl", referrer, true, System.currentTimeMillis());
                                return;
                            }

                            g0_2 warnLogger = service.k;
                            z0.f(warnLogger);
                            warnLogger.o.b("Activity created with data 'referrer' without required params");
                            return;
                        }

                        if (bundle != null) {
                            measurement.n(name, "_cmp", bundle);
                            analyticsListener.a(name, bundle);
                        } else {
                            g0_2 warnLogger = service.k;
                            z0.f(warnLogger);
                            warnLogger.o.c(referrer, "Referrer does not contain valid parameters");
                        }

                        service.p.getClass();
                        // With the flag on, _ldl is cleared by setting null, whatever the bundle
                        // held.
                        measurement.v("auto", "_ldl", null, true, System.currentTimeMillis());
                    }
                } catch (RuntimeException ex) {
                    g0_2 errorLogger = service.k;
                    z0.f(errorLogger);
                    errorLogger.h.c(ex, "Throwable caught in handleReferrerForOnActivityCreated");
                }
                return;
            }
            case 3: {
                k2_2 flagService = ((AppMeasurementDynamiteService) this.target).c.n();
                zzcf listener = (zzcf) this.source;
                String firstValue = (String) this.item;
                String secondValue = (String) this.extra;
                boolean enabled = this.flag;
                flagService.g();
                flagService.h();
                zzq info = flagService.p(false);
                flagService.s(new d2_2(flagService, firstValue, secondValue, info, enabled, listener));
                return;
            }
            case 4: {
                ImageView imageView = (ImageView) this.extra;
                AlbumArtwork artwork = (AlbumArtwork) this.item;
                if (flag && imageView != null) {
                    ArtCacheState artCacheState = (ArtCacheState) target;
                    URL url = null;
                    try {
                        ArtworkUrl[] urls = artwork.getImages();
                        if (urls.length > 0) {
                            // The third image is preferred, then the second, then the first, and
                            // an empty array loads nothing.
                            if (urls.length >= 3) {
                                url = new URL(urls[2].url);
                            } else if (urls.length >= 2) {
                                url = new URL(urls[1].url);
                            } else if (urls.length == 1) {
                                url = new URL(urls[0].url);
                            }
                            if (flag && url != null) {
                                InputStream inputStream = url.openConnection().getInputStream();
                                BitmapDrawable bitmapDrawable = new BitmapDrawable(((Context) source).getResources(), BitmapFactory.decodeStream(inputStream));
                                // Cache key is title plus artist joined with no separator, so
                                // "ab"+"c" and "a"+"bc" share an entry.
                                artCacheState.cache.put(artwork.getTitle() + artwork.getArtist(), bitmapDrawable);
                                if (flag) {
                                    // The handler is null while the view is detached; the drawable
                                    // is still cached but not shown.
                                    Handler handler = imageView.getHandler();
                                    if (handler != null) {
                                        FadeInRunnable fadeInRunnable = new FadeInRunnable(0);
                                        fadeInRunnable.view = imageView;
                                        fadeInRunnable.drawable = bitmapDrawable;
                                        handler.post(fadeInRunnable);
                                    }
                                }
                            }
                        }
                    } catch (MalformedURLException e3) {
                        Objects.toString(url);
                    } catch (IOException e4) {
                        Objects.toString(url);
                    } catch (OutOfMemoryError oom) {
                        BPUtils.reportError(oom);
                    }
                }
                return;
            }
            case 5: {
                ImageView mSelectedI = (ImageView) this.extra;
                AlbumArtInfo albumArtistInfo = (AlbumArtInfo) this.item;
                ArtCacheState mCacheA = (ArtCacheState) target;
                if (flag && mSelectedI != null) {
                    URL mImageUrl = null;
                    try {
                        if (albumArtistInfo.images.length > 0) {
                            // The second image is preferred over the first here.
                            if (albumArtistInfo.images.length >= 2) {
                                mImageUrl = new URL(albumArtistInfo.images[1].url);
                            } else if (albumArtistInfo.images.length == 1) {
                                mImageUrl = new URL(albumArtistInfo.images[0].url);
                            }
                            if (flag && mImageUrl != null) {
                                InputStream mInputStream = mImageUrl.openConnection().getInputStream();
                                BitmapDrawable mLoadedDrawable = new BitmapDrawable(((Context) source).getResources(), BitmapFactory.decodeStream(mInputStream));
                                mCacheA.cache.put(albumArtistInfo.album + albumArtistInfo.artist, mLoadedDrawable);
                                if (flag) {
                                    Handler mView = mSelectedI.getHandler();
                                    if (mView != null) {
                                        FadeInRunnable fadeInRunnable = new FadeInRunnable(1);
                                        fadeInRunnable.view = mSelectedI;
                                        fadeInRunnable.drawable = mLoadedDrawable;
                                        mView.post(fadeInRunnable);
                                    }
                                }
                            }
                        }
                    } catch (MalformedURLException e7) {
                        Objects.toString(mImageUrl);
                    } catch (IOException e8) {
                        Objects.toString(mImageUrl);
                    } catch (OutOfMemoryError oom) {
                        BPUtils.reportError(oom);
                    }
                }
                return;
            }
            case 6: {
                ImageView imageView = (ImageView) this.extra;
                ArtistInfo artistInfo = (ArtistInfo) this.item;
                ArtworkUrl[] images = artistInfo.images;
                if (flag && imageView != null) {
                    ArtCacheState artCacheState = (ArtCacheState) target;
                    URL url = null;
                    try {
                        if (images.length > 0) {
                            if (images.length >= 2) {
                                url = new URL(images[1].url);
                            } else if (images.length == 1) {
                                url = new URL(images[0].url);
                            }
                            if (flag && url != null) {
                                InputStream inputStream = url.openConnection().getInputStream();
                                BitmapDrawable bitmapDrawable = new BitmapDrawable(((Context) source).getResources(), BitmapFactory.decodeStream(inputStream));
                                // Keyed by artist name alone, unlike kinds 4 and 5.
                                artCacheState.cache.put(artistInfo.name, bitmapDrawable);
                                if (flag) {
                                    Handler handler = imageView.getHandler();
                                    if (handler != null) {
                                        FadeInRunnable fadeInRunnable = new FadeInRunnable(2);
                                        fadeInRunnable.view = imageView;
                                        fadeInRunnable.drawable = bitmapDrawable;
                                        handler.post(fadeInRunnable);
                                    }
                                }
                            }
                        }
                    } catch (MalformedURLException e11) {
                        Objects.toString(url);
                    } catch (IOException e12) {
                        Objects.toString(url);
                    } catch (OutOfMemoryError oom) {
                    }
                }
                return;
            }
            default: {
                // With flag set, target is replaced by the favorites playlist, so any playlist
                // passed in is ignored.
                if (flag) {
                    target = LibraryQueries.getFavoritesPlaylist2((Context) source);
                }
                Playlist playlist = (Playlist) target;
                if (playlist != null) {
                    Context ctx = (Context) source;
                    if (ctx != null) {
                        try {
                            // Locking the playlist keeps two tasks from writing the same playlist
                            // at the same time.
                            synchronized (playlist) {
                                List list = (List) item;
                                // A list rewrites the playlist file; otherwise a single named
                                // entry is written, and with both null nothing happens.
                                if (list != null) {
                                    LibraryQueries.writePlaylistFile(ctx, list, playlist.getId(), playlist, false);
                                } else {
                                    String playlistName = (String) extra;
                                    if (playlistName != null) {
                                        LibraryQueries.writePlaylistEntry(ctx, playlistName, playlist);
                                    }
                                }
                            }
                        } catch (Throwable error) {
                            BPUtils.reportError(error);
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            }
        }
    }

    public ArtworkLoadTask(v1_2 callbacks, boolean flag, Uri uri, String eventName, String referrer) {
        this.kind = 2;
        this.target = callbacks;
        this.flag = flag;
        this.source = uri;
        this.item = eventName;
        this.extra = referrer;
    }

    public ArtworkLoadTask(PlaylistFileFilter filter, FolderItem folder, PlaylistDrawableView drawableView) {
        this.kind = 0;
        this.target = filter;
        this.item = folder;
        this.source = drawableView;
    }

}
