/*
 * Runs one of three background jobs chosen by kind. Kind 0 gathers distinct album ids from a
 * folder's tracks, has the CalendarItemStyle load bitmaps for them and posts an AlbumFadeInTask to
 * show them. Kinds 4, 5 and 6 download one artwork variant over the network, store it in an
 * ArtCacheState and post a FadeInRunnable to the target ImageView. Any other kind writes a
 * playlist. The five public Object fields take a different type for each kind, fixed by the casts
 * in run(). flag is a stop signal for kind 0, a keep-going signal for kinds 4 to 6 and a
 * load-favorites switch for the playlist job.
 */
package app.ui2;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.widget.ImageView;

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
import app.util.LongList;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Runnable whose job is picked by kind: 0 loads album covers for a folder, 4 to 6 download artwork
 * into a cache, and any other value writes a playlist.
 */
public final class ArtworkLoadTask implements Runnable {
    // selects which job run() performs
    public final int kind;

    /**
     * Holds the CalendarItemStyle for kind 0 and the ArtCacheState for kinds 4 to 6. For the
     * playlist job it holds the Playlist to write, which is replaced by the favorites playlist
     * when flag is set.
     */
    public Object target;
    /**
     * Holds the Context for kinds 4 to 6 and for the playlist job, and the PlaylistDrawableView to
     * fill for kind 0.
     */
    public Object source;
    /**
     * Holds the FolderItem for kind 0 and the artwork description whose variants are downloaded
     * for kinds 4 to 6. For the playlist job it holds the List of entries to write; when that list
     * is null, extra is used instead.
     */
    public Object item;
    /**
     * Starts false except through the five-argument constructor, which sets it true. The download
     * kinds recheck it before opening the connection and again before showing the result, so
     * clearing it from another thread skips the steps that remain.
     */
    public boolean flag;
    /**
     * Holds the ImageView to update for kinds 4 to 6, and the playlist name for the playlist job
     * when item is null. Kind 0 overwrites it with a WeakReference to the AlbumFadeInTask it
     * posts.
     */
    public Object extra;

    /**
     * Kind 7 falls to the playlist-writing job. All other fields are left at their defaults, so
     * with nothing assigned run() finds a null playlist and returns without writing.
     */
    public ArtworkLoadTask() {
        this.kind = 7;
    }

    /**
     * Used for the download kinds 4, 5 and 6. flag starts true, so the download proceeds until
     * some caller clears it.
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
                // target supplies the Context, the album limit (spanCount), the bitmap loader and
                // a fallback Handler.
                CalendarItemStyle filter = (CalendarItemStyle) target;
                try {
                    String path = folder.path;
                    Context context = (Context) filter.context;
                    int limit = filter.spanCount;
                    ArrayList tracks = LibraryQueries.getFolderTracks(context, path);
                    LongList idQueue;
                    if (tracks != null && !tracks.isEmpty()) {
                        // collect distinct album ids until the limit is reached
                        idQueue = new LongList(limit);
                        int size = tracks.size();
                        int i = 0;
                        while (i < size) {
                            Object o = tracks.get(i);
                            i++;
                            Track track = (Track) o;
                            // Example: album ids 5, 5, 8, 3 with a limit of 2 give [5, 8]. The
                            // second 5 is skipped, and the loop stops once 8 brings the size to 2,
                            // so 3 is never read.
                            if (!idQueue.contains(track.albumId)) {
                                idQueue.add(track.albumId);
                                if (idQueue.size >= limit) {
                                    break;
                                }
                            }
                        }
                    } else {
                        // With no tracks, null is passed on to loadBitmaps.
                        idQueue = null;
                    }
                    // For kind 0 a true flag means stop. It is checked both before and after the
                    // bitmap load, so setting it during the load keeps the view from being
                    // updated.
                    if (!flag) {
                        ArrayList files = filter.loadBitmaps(filter.spanCount, idQueue);
                        if (!flag) {
                            Handler h = drawableView.getHandler();
                            AlbumFadeInTask fadeIn;
                            // The view's Handler is null while it is not attached to a window. In
                            // that case the filter's shapeModel Handler is used, so the
                            // AlbumFadeInTask still runs.
                            if (h != null) {
                                fadeIn = new AlbumFadeInTask(files, drawableView);
                                // The fade-in task is held only weakly, so this task does not keep
                                // it, its view or its bitmaps reachable.
                                extra = new WeakReference<AlbumFadeInTask>(fadeIn);
                                h.post(fadeIn);
                                return;
                            }
                            fadeIn = new AlbumFadeInTask(files, drawableView);
                            extra = new WeakReference<AlbumFadeInTask>(fadeIn);
                            ((Handler) filter.shapeModel).post(fadeIn);
                            return;
                        }
                    }
                    return;
                } catch (Exception e2) {
                    // Any failure in the query or the load is reported, and nothing is posted.
                    BPUtils.reportError(e2);
                    return;
                }
            }
            case 4: {
                ImageView imageView = (ImageView) this.extra;
                AlbumArtwork artwork = (AlbumArtwork) this.item;
                if (flag && imageView != null) {
                    ArtCacheState artCacheState = (ArtCacheState) target;
                    URL url = null;
                    try {
                        // Prefers the third variant, then the second, then the only one; for
                        // example, two variants give index 1. With no variants nothing is
                        // downloaded.
                        ArtworkUrl[] urls = artwork.getVariants();
                        if (urls.length > 0) {
                            if (urls.length >= 3) {
                                url = new URL(urls[2].url);
                            } else if (urls.length >= 2) {
                                url = new URL(urls[1].url);
                            } else if (urls.length == 1) {
                                url = new URL(urls[0].url);
                            }
                            if (flag && url != null) {
                                // Blocking network read. The stream is closed in the finally block
                                // even when decoding throws.
                                InputStream inputStream = url.openConnection().getInputStream();
                                BitmapDrawable bitmapDrawable;
                                try {
                                    bitmapDrawable = new BitmapDrawable(((Context) source).getResources(), BitmapFactory.decodeStream(inputStream));
                                } finally {
                                    inputStream.close();
                                }
                                // The drawable is cached under title plus url before the second
                                // flag check. So a task cleared mid-download still fills the
                                // cache, but its result is not shown.
                                artCacheState.entries.put(artwork.getTitle() + artwork.getUrl(), bitmapDrawable);
                                if (flag) {
                                    Handler handler = imageView.getHandler();
                                    // A null Handler means the ImageView is detached, so the
                                    // drawable stays only in the cache.
                                    if (handler != null) {
                                        // The constructor argument is 0 here, 1 for kind 5 and 2
                                        // for kind 6.
                                        FadeInRunnable fadeInRunnable = new FadeInRunnable(0);
                                        fadeInRunnable.target = imageView;
                                        fadeInRunnable.bitmap = bitmapDrawable;
                                        handler.post(fadeInRunnable);
                                    }
                                }
                            }
                        }
                    } catch (MalformedURLException e3) {
                        // Bad URLs and network failures end the job without a report, and nothing
                        // is cached.
                        Objects.toString(url);
                    } catch (IOException e4) {
                        Objects.toString(url);
                    } catch (OutOfMemoryError oom) {
                        // Running out of memory while decoding is reported, and the job ends.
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
                        // Kind 5 prefers the second variant, else the first; for example, three
                        // variants still give index 1.
                        if (albumArtistInfo.variants.length > 0) {
                            if (albumArtistInfo.variants.length >= 2) {
                                mImageUrl = new URL(albumArtistInfo.variants[1].url);
                            } else if (albumArtistInfo.variants.length == 1) {
                                mImageUrl = new URL(albumArtistInfo.variants[0].url);
                            }
                            if (flag && mImageUrl != null) {
                                InputStream mInputStream = mImageUrl.openConnection().getInputStream();
                                BitmapDrawable mLoadedDrawable;
                                try {
                                    mLoadedDrawable = new BitmapDrawable(((Context) source).getResources(), BitmapFactory.decodeStream(mInputStream));
                                } finally {
                                    mInputStream.close();
                                }
                                // Keyed by album title plus artist.
                                mCacheA.entries.put(albumArtistInfo.title + albumArtistInfo.artist, mLoadedDrawable);
                                if (flag) {
                                    Handler mView = mSelectedI.getHandler();
                                    if (mView != null) {
                                        FadeInRunnable fadeInRunnable = new FadeInRunnable(1);
                                        fadeInRunnable.target = mSelectedI;
                                        fadeInRunnable.bitmap = mLoadedDrawable;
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
                // Kind 6 reads the variants before checking flag. It prefers the second variant,
                // else the first.
                ArtworkUrl[] images = artistInfo.variants;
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
                                BitmapDrawable bitmapDrawable;
                                try {
                                    bitmapDrawable = new BitmapDrawable(((Context) source).getResources(), BitmapFactory.decodeStream(inputStream));
                                } finally {
                                    inputStream.close();
                                }
                                // Keyed by artist name alone.
                                artCacheState.entries.put(artistInfo.name, bitmapDrawable);
                                if (flag) {
                                    Handler handler = imageView.getHandler();
                                    if (handler != null) {
                                        FadeInRunnable fadeInRunnable = new FadeInRunnable(2);
                                        fadeInRunnable.target = imageView;
                                        fadeInRunnable.bitmap = bitmapDrawable;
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
                if (flag) {
                    // With flag set, target is replaced by the favorites playlist, looked up
                    // through the Context in source.
                    target = LibraryQueries.getFavoritesPlaylist2((Context) source);
                }
                Playlist playlist = (Playlist) target;
                if (playlist != null) {
                    Context ctx = (Context) source;
                    if (ctx != null) {
                        try {
                            // Locking the Playlist object keeps writes apart between tasks that
                            // synchronize on the same instance.
                            synchronized (playlist) {
                                List list = (List) item;
                                // A non-null list is written to the playlist's file through
                                // writePlaylistFile. Otherwise the name in extra goes to
                                // writePlaylistEntry, and when both are null nothing is written.
                                if (list != null) {
                                    LibraryQueries.writePlaylistFile(ctx, list, playlist.getFile(), playlist, false);
                                } else {
                                    String playlistName = (String) extra;
                                    if (playlistName != null) {
                                        LibraryQueries.writePlaylistEntry(ctx, playlistName, playlist);
                                    }
                                }
                            }
                        } catch (Throwable error) {
                            // Any failure while writing, including Errors, is reported and the job
                            // ends.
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

    /**
     * Kind 0 constructor. flag stays false, so the folder job runs unless flag is set first.
     */
    public ArtworkLoadTask(CalendarItemStyle filter, FolderItem folder, PlaylistDrawableView drawableView) {
        this.kind = 0;
        this.target = filter;
        this.item = folder;
        this.source = drawableView;
    }

}
