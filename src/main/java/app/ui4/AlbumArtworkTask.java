/*
 * Loads the cover art for the album an AlbumActivity shows, on a background thread, and then puts
 * it into the activity's art view. doInBackground picks a bitmap colour depth from the
 * "album_24bit_color" preference. When embedded art is preferred, it tries the artwork embedded in
 * the tags of the album's tracks. It falls back to the library's album art, decoded by album id.
 * On narrow layouts it also builds a background drawable from a 48 dp copy of the art.
 * onPostExecute runs on the UI thread, reads the two fields that doInBackground filled, uses the
 * default grid art when no cover was found, and fades the image in when loading was slow.
 */
package app.ui4;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.View;

import com.ixvivio.bpcommon.activity.AlbumActivity;
import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import app.drawable.FilteredBitmapDrawable;
import app.drawable.OffsetBitmapDrawable;
import app.library.AlbumArtHelper;
import app.library.LibraryQueries;
import app.library.Prefs;
import app.media.Album;
import app.media.Track;
import app.ui2.DefaultArtCache;

import java.util.ArrayList;
import java.util.Objects;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.tag.DocumentAudioIO;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;

public final class AlbumArtworkTask extends AsyncTask<Void, Void, Void> {
    /**
     * Written by doInBackground and read by onPostExecute; null means no art was found, so the
     * default art is shown.
     */
    public Bitmap artwork;
    /**
     * Stays null when the task is cancelled, on wide layouts, or when there is no artwork;
     * onPostExecute then leaves the layout background as it is.
     */
    public OffsetBitmapDrawable backgroundDrawable;
    public final AlbumActivity albumActivity;
    /**
     * Taken when the task is built, so the elapsed time in onPostExecute also counts any wait
     * before the background work starts.
     */
    public final long timeNow = System.currentTimeMillis();

    public AlbumArtworkTask(AlbumActivity activity) {
        this.albumActivity = activity;
    }

    @Override
    public Void doInBackground(Void... args) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        AlbumActivity albumActivity = this.albumActivity;
        // If the preferences cannot be loaded, the condition is false and the 2-byte-per-pixel
        // RGB_565 is used; ARGB_8888, at 4 bytes per pixel, is used only when the preference is
        // on.
        if ((!Prefs.ensurePrefs(albumActivity)) ? false : Prefs.prefs.getBoolean("album_24bit_color", false)) {
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        } else {
            options.inPreferredConfig = Bitmap.Config.RGB_565;
        }
        if (AlbumArtHelper.prefersEmbeddedArt(albumActivity)) {
            Album album = albumActivity.album;
            // Leaving this labelled block with break skips the null reset at its end, so the first
            // track that gives a decodable image wins.
            found:
            {
                if (album != null) {
                    ArrayList<Track> trackList = LibraryQueries.getTracksForItem(album, albumActivity);
                    if (trackList != null && !trackList.isEmpty()) {
                        // Tracks are tried in list order; a track whose file cannot be read, or
                        // whose tag has no usable artwork, passes on to the next one.
                        for (Track track : trackList) {
                            try {
                                AudioFile audioFile = track.readAudioFile(albumActivity);
                                Tag tag = audioFile.getTag();
                                // The audio file is released as soon as its tag is obtained; the
                                // artwork is then read from the tag object.
                                DocumentAudioIO.release(audioFile);
                                if (tag != null) {
                                    Artwork embedded = tag.getFirstArtwork();
                                    Objects.toString(embedded);
                                    if (embedded != null) {
                                        byte[] bytes = embedded.getBinaryData();
                                        if (bytes != null) {
                                            // Embedded art is always decoded as dithered, mutable
                                            // RGB_565, whatever the colour depth chosen from the
                                            // preference above.
                                            BitmapFactory.Options bmpOptions = new BitmapFactory.Options();
                                            bmpOptions.inPreferredConfig = Bitmap.Config.RGB_565;
                                            bmpOptions.inDither = true;
                                            bmpOptions.inMutable = true;
                                            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bmpOptions);
                                            if (bitmap != null) {
                                                bitmap.toString();
                                                this.artwork = bitmap;
                                                break found;
                                            }
                                        }
                                    }
                                }
                            } catch (Throwable t) {
                                // ignore
                            }
                        }
                    }
                }
                // Reached when no track gave a bitmap, which includes a null album and an empty or
                // null track list.
                this.artwork = null;
            }
            // Embedded art was preferred but none could be decoded, so the library art is decoded
            // with the preference-based options.
            if (this.artwork == null) {
                this.artwork = AlbumArtHelper.decodeAlbumArt(albumActivity, albumActivity.album.id, options);
            }
        } else {
            this.artwork = AlbumArtHelper.decodeAlbumArt(albumActivity, albumActivity.album.id, options);
        }
        // The small background copy is built only while the task is still live and only on layouts
        // that are not wide.
        if (!isCancelled() && !BPUtils.hasWideLayout(albumActivity.getResources())) {
            Bitmap bitmap = artwork;
            if (bitmap != null) {
                int size = BPUtils.dpToPx(albumActivity, 48);
                // Both sides are the same size, so a cover that is not square loses its aspect
                // ratio in this copy.
                Bitmap temp = Bitmap.createScaledBitmap(bitmap, size, size, true);
                BitmapDrawable out = new BitmapDrawable(albumActivity.getResources(), temp);
                this.backgroundDrawable = BPUtils.createBackgroundDrawable(out, albumActivity, false, albumActivity.album.id);
            }
        }
        return null;
    }

    @Override
    public void onPostExecute(Void result) {
        // Milliseconds from construction to now.
        long timeDiff = System.currentTimeMillis() - timeNow;
        AlbumActivity albumActivity = this.albumActivity;
        // The flag is consumed here, so the fade can run at most once each time the layout reports
        // it is ready.
        if (albumActivity.layoutReady) {
            albumActivity.layoutReady = false;
            // A fast load, such as 120 ms, just shows the image; a slow one, such as 450 ms,
            // starts transparent and fades in over 300 ms.
            if (timeDiff > 300) {
                albumActivity.artImage.setAlpha(0.0f);
                albumActivity.artImage.animate().alpha(1.0f).setDuration(300).start();
            }
        }
        if (artwork != null) {
            albumActivity.artImage.setImageBitmap(artwork);
        } else {
            // No cover was found, so the shared default album art is shown instead.
            FilteredBitmapDrawable fb = DefaultArtCache.loadAlbumGridArt(albumActivity, false);
            albumActivity.artImage.setImageDrawable(fb);
        }
        if (backgroundDrawable != null) {
            View mainLayout = albumActivity.findViewById(R.id.main_layout);
            if (mainLayout == null) {
                // Layouts without main_layout fall back to the transparent status layout; if
                // neither exists, no background is set.
                mainLayout = albumActivity.findViewById(R.id.layout_transparent_status);
            }
            if (mainLayout != null) {
                mainLayout.setBackgroundDrawable(backgroundDrawable);
            }
        }
    }
}
