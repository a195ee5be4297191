/*
 * Loads an artist's picture and biography off the main thread, then applies them to the artist
 * screen. doInBackground first tries the artist image cache: it decodes the saved file, then falls
 * back to the image's recorded source. Only when metadata is enabled and still no bitmap exists
 * does it fetch artist info, store the downloaded image and keep the biography text. It then works
 * out an accent colour, an optional palette and, in landscape, a background drawable from a small
 * scaled copy. onPostExecute reads those fields on the UI thread to recolour the screen, swap the
 * artwork and set the biography.
 */
package app.ui4;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.SparseIntArray;
import android.view.View;

import androidx.collection.LruCache;
import androidx.palette.graphics.Palette;

import com.ixvivio.bpcommon.activity.ArtistActivity2;
import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import fm.last.api.WSError;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import ads.client.AnimationEndAction;
import app.adapter.ThemedBaseAdapter;
import app.data.ArtistImageCache;
import app.drawable.OffsetBitmapDrawable;
import app.artwork.AlbumInfo;
import app.artwork.ArtistInfo;
import app.library.AlbumArtHelper;
import app.library.ArtworkLoader;
import app.library.CachedImage;
import app.library.LibraryQueries;
import app.library.Prefs;
import app.ui2.AccentColorUtils;
import app.ui2.DefaultArtCache;
import app.ui5.NowPlayingFragment;

public final class ArtistImageTask extends AsyncTask {

    /**
     * Records the creation time so onPostExecute can measure how long loading took. refresh makes
     * the background work skip the cached image and replace it.
     */
    public ArtistImageTask(final ArtistActivity2 activity2, final boolean refresh) {
        this.activity = activity2;
        this.refresh = refresh;
        startTime = System.currentTimeMillis();
    }

    public final ArtistActivity2 activity;
    public Bitmap bitmap;
    public String bioText;
    /**
     * Accent colour computed in the background. -1 means none was computed, and onPostExecute then
     * leaves the activity's dominant colour unchanged.
     */
    public int color = -1;
    public final boolean refresh;
    public final long startTime;
    /**
     * Set only in landscape when a bitmap exists; onPostExecute installs it as the root layout
     * background.
     */
    public OffsetBitmapDrawable backgroundDrawable;
    /**
     * Full palette, built only when the activity's dominateUi flag is set; it drives the adapter
     * text colours and the gradient.
     */
    public Palette palette;

    @Override
    public final Object doInBackground(final Object[] voids) {
        try {
            final ArtistImageCache instance = ArtistImageCache.getInstance(activity);
            CachedImage image;
            // A refresh ignores the cache entry, so the lookup below runs whenever metadata is
            // enabled, and the old entry is deleted once new info arrives.
            if (refresh) image = null;
            else image = instance.getImage(activity.artist.title);
            if (image != null) {
                bitmap = image.decodeFilePath();
                // The cached file is missing or undecodable, so the recorded source is tried, but
                // only with metadata enabled and a network available.
                if (bitmap == null) {
                    final String sourceUri = image.sourceName;
                    if (sourceUri != null && sourceUri.length() != 0 && image.sourceName != "NO_IMAGE" && Prefs.isMetadataEnabled(this.activity) && BPUtils.isNetworkAvailable(this.activity)) {
                        try {
                            // A well-formed URL is streamed directly; try-with-resources closes
                            // the stream whether or not decoding succeeds.
                            try (InputStream input = new URL(image.sourceName).openConnection().getInputStream()) {
                                bitmap = BitmapFactory.decodeStream(input);
                            }
                        } catch (MalformedURLException exception4) {
                            // Not a web address: try it as a content URI, then as a file path
                            try {
                                final Uri uri2 = Uri.parse(image.sourceName);
                                bitmap = MediaStore.Images.Media.getBitmap(this.activity.getContentResolver(), uri2);
                            } catch (Throwable exception5) {
                                // Last resort: the source is read as a local path. Any failure
                                // leaves bitmap null so the lookup below can run.
                                try {
                                    bitmap = BitmapFactory.decodeFile(image.sourceName);
                                } catch (Throwable exception6) {
                                }
                            }
                        }
                    }
                }
            }
            // Reached on a cache miss and also when every cached source failed. With metadata
            // disabled the screen keeps whatever bitmap exists, possibly none.
            if (bitmap == null && Prefs.isMetadataEnabled(this.activity)) {
                // Shows the default artist art through onProgressUpdate while the blocking lookup
                // below runs.
                this.publishProgress(new Void[]{null});
                final ArtistInfo artistInfo = LibraryQueries.getDefaultCache().getArtistInfo(this.activity.artist.title, null);
                // Checked after the slow lookup so a cancelled task stops before touching the
                // cache. AsyncTask then delivers no onPostExecute.
                if (this.isCancelled()) return null;
                CachedImage artwork = CachedImage.fromArtwork(artistInfo, activity.getResources().getDisplayMetrics().densityDpi, activity.artist.title);
                if (artistInfo != null) {
                    final AlbumInfo f = artistInfo.meta;
                    if (f != null) {
                        bioText = f.text;
                    }
                }
                // The URL is kept before both source fields are cleared, so the stored cache
                // record carries neither while the download below still uses the URL.
                final String url = artwork != null ? artwork.sourceName : null;
                if (artwork != null) {
                    artwork.sourceName = null;
                    artwork.sourceUri = null;
                }
                // Without artist info nothing is deleted or saved, so the previous cache entry
                // stays on disk.
                if (artistInfo != null) {
                    // On refresh the old files and ArtworkLoader's memory entry under this title
                    // are dropped before the new image is stored.
                    if (refresh) {
                        final CachedImage image3 = instance.getImage(activity.artist.title);
                        if (image3 != null) {
                            image3.deleteFiles();
                        }
                        final LruCache memoryCache = ArtworkLoader.memoryCache;
                        if (memoryCache != null) {
                            memoryCache.remove(activity.artist.title);
                        }
                    }
                    // The bitmap is cached only when it decoded; the record itself is saved either
                    // way, including when there is no URL.
                    if (url != null && (bitmap = CachedImage.loadBitmap(activity, url, false)) != null)
                        CachedImage.saveToCache(bitmap, artwork, activity);
                    instance.saveImage(artwork);
                }
            }
        } catch (IOException exception) {
            return null;
        } catch (OutOfMemoryError|WSError exception2) {
            return null;
        } catch (Throwable exception3) {
            BPUtils.reportError(exception3);
            return null;
        }
        final Bitmap bitmap = this.bitmap;
        if (bitmap != null) {
            final String artistName = activity.artist.title;
            // Opaque black is the result when the artist name is null.
            int dominant = -16777216;
            if (artistName != null) {
                // Colour per artist name: vibrant colour darkened, else the dark vibrant one
                final int hashCode = artistName.hashCode();
                // Shared index keyed by the name's hash. It is locked for each read and write but
                // not during palette generation, so two tasks may both compute and store the same
                // entry.
                final SparseIntArray colorCache = AlbumArtHelper.paletteIndex;
                synchronized (colorCache) {
                    dominant = colorCache.get(hashCode, -1);
                }
                // -1 marks a miss. If a vibrant swatch exists it is darkened by a factor of 0.6.
                // Otherwise getVibrantColor returns its black default and the dark vibrant colour,
                // also defaulting to black, is used.
                if (dominant == -1) {
                    final Palette colorPalette = new Palette.Builder(bitmap).generate();
                    final int vibrantColor = colorPalette.getVibrantColor(-16777216);
                    dominant = vibrantColor == -16777216 ? colorPalette.getDarkVibrantColor(-16777216)
                            : AlbumArtHelper.darken(vibrantColor, 0.6F);
                    synchronized (colorCache) {
                        colorCache.put(hashCode, dominant);
                    }
                }
            }
            color = dominant;
            if (activity.dominateUi) {
                palette = new Palette.Builder(this.bitmap).generate();
            }
        }
        // Landscape only: the bitmap is shrunk to a 48 dp square before BPUtils builds the
        // drawable.
        if (!BPUtils.isPortrait(this.activity.getResources())) {
            if (this.bitmap != null) {
                final int dpToPixelsInt = BPUtils.dpToPixelsInt(this.activity, 48);
                this.backgroundDrawable = BPUtils.createBackgroundDrawable(new BitmapDrawable(activity.getResources(), Bitmap.createScaledBitmap(this.bitmap, dpToPixelsInt, dpToPixelsInt, true)), this.activity, false, -1L);
            }
        }
        return null;
    }

    @Override
    public final void onPostExecute(final Object result) {
        // Loads longer than 300 ms get an animated swap below; faster ones replace the image at
        // once.
        final long elapsed = System.currentTimeMillis() - this.startTime;
        final boolean b1 = elapsed > 300L;
        if (color != -1) {
            activity.dominantColor = color;
            activity.titleView.setBackgroundColor(color);
        }
        // Uses the activity's colour, which keeps its previous value when no colour was computed.
        activity.adapter.backgroundColor = activity.dominantColor;
        // n1 is the palette's dominant colour, with the accent colour as fallback. Text, playing
        // colour and tint become white or black by its brightness, and the subtext takes the
        // swatch's title text colour. Example: a dark n1 needs light text, so all three become -1,
        // white.
        if (palette != null && activity.dominateUi) {
            final int n1 = palette.getDominantColor(AccentColorUtils.getAccentColor(activity));
            final Palette.Swatch dominantSwatch = palette.getDominantSwatch();
            if (dominantSwatch != null) {
                final ThemedBaseAdapter themedBaseAdapter = activity.adapter;
                int color;
                if (AccentColorUtils.needsLightText(n1)) color = -1;
                else color = -16777216;
                final int titleTextColor = dominantSwatch.getTitleTextColor();
                int n11;
                if (AccentColorUtils.needsLightText(n1)) n11 = -1;
                else n11 = -16777216;
                int n12;
                if (!AccentColorUtils.needsLightText(n1)) n12 = -16777216; else n12 = -1;
                themedBaseAdapter.textColor = color;
                themedBaseAdapter.subtextColor = titleTextColor;
                themedBaseAdapter.playingColor = n11;
                themedBaseAdapter.playingTint = n12;
            }
            activity.adapter.accentColor = n1;
            // Visible rows drop their tags before the refresh, so none keeps a tag set under the
            // old colours.
            final int childCount = activity.songList.getChildCount();
            for (int j = 0; j < childCount; ++j) {
                final View child = activity.songList.getChildAt(j);
                if (child != null) {
                    child.setTag(null);
                }
            }
            activity.adapter.notifyDataSetChanged();
            if (activity.gradientView3 != null) {
                activity.gradientView3.setBackgroundDrawable(NowPlayingFragment.createGradient(n1));
            }
        }
        // layoutReady is cleared on first use, so only the first result after the layout is ready
        // can animate. A slow result fades and shrinks the old art over 180 ms, then runs
        // AnimationEndAction with this task.
        if (bitmap != null) {
            if (activity.layoutReady) {
                activity.layoutReady = false;
                if (b1) {
                    activity.artImage.animate().scaleY(0.9f).scaleX(0.9f).alpha(0.0f).setDuration(180L).withEndAction(new AnimationEndAction(this, 17)).start();
                } else {
                    activity.artImage.setImageBitmap(this.bitmap);
                }
            } else {
                activity.artImage.setImageBitmap(this.bitmap);
            }
        }
        else {
            // With no bitmap from either the cache or the network, the default artist art is
            // shown.
            activity.artImage.setImageDrawable(DefaultArtCache.getArtistGridArt(activity));
        }
        if(backgroundDrawable != null) {
            // main_layout is tried first, then layout_transparent_status; if neither exists the
            // drawable goes unused.
            View mainView = activity.findViewById(R.id.main_layout);
            if (mainView == null) mainView = activity.findViewById(R.id.layout_transparent_status);
            if (mainView != null) mainView.setBackgroundDrawable(backgroundDrawable);
        }
        if (bioText != null) {
            // Biographies are capped at 4250 characters: a 5000-character text shows its first
            // 4250, and a 4250-character one is passed whole.
            if (bioText.length() > 4250) {
                activity.adapter.setBiography(bioText.substring(0, 4250), true);
            } else {
                activity.adapter.setBiography(bioText, true);
            }
            activity.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onProgressUpdate(final Object[] voids) {
        super.onProgressUpdate((Void[]) voids);
        activity.artImage.setImageDrawable(DefaultArtCache.getArtistGridArt(activity));
    }
}
