/*
 * Publishes the pending track's details to the playback service's media session. It refreshes the
 * playback state, builds a MediaMetadataCompat from the track, the artwork bitmap and the queue
 * size, and sets it on the session. The SaveTrackTask supplies player, track and bitmap, and the
 * bitmap reference is dropped after use. If building with artwork runs out of memory, it retries
 * once without ALBUM_ART. Any other failure is reported through BPUtils.reportError instead of
 * being thrown.
 */
package app.scanner;

import android.graphics.Bitmap;
import android.support.v4.media.MediaMetadataCompat;

import app.media.MediaItem2;
import app.media.Track;
import app.task.SaveTrackTask;

import com.ixvivio.bpcommon.util.BPUtils;

import app.library.PlaybackController;

public final class MetadataUpdateTask implements Runnable {

    public final SaveTrackTask pending;

    public MetadataUpdateTask(SaveTrackTask pending) {
        this.pending = pending;
    }

    @Override
    public final void run() {

        // pending.track must be a Track, and is also read as MediaItem2 for the title; a failed
        // cast is a Throwable and lands in the last catch.
        SaveTrackTask pending = this.pending;
        try {
            ((MusicPlaybackService)pending.player).updatePlaybackState();
            // duration goes out as DURATION, trackNumber as TRACK_NUMBER and the queue size as
            // NUM_TRACKS.
            MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder()
                    .putString("android.media.metadata.TITLE", ((MediaItem2)pending.track).title)
                    .putBitmap("android.media.metadata.ALBUM_ART", (Bitmap) pending.bitmap)
                    .putString("android.media.metadata.ARTIST", ((Track)pending.track).artist)
                    .putString("android.media.metadata.ALBUM_ARTIST", ((Track)pending.track).artist)
                    .putString("android.media.metadata.ALBUM", ((Track)pending.track).album)
                    .putLong("android.media.metadata.DURATION", (long) ((Track)pending.track).duration)
                    .putLong("android.media.metadata.TRACK_NUMBER", ((Track)pending.track).trackNumber)
                    .putLong("android.media.metadata.NUM_TRACKS", PlaybackController.INSTANCE.getQueueSize());
            ((MusicPlaybackService)pending.player).mediaSession.setMetadata(builder.build());

            // Drops this task's reference to the artwork once it has been handed to the session.
            pending.bitmap = null;
        } catch (OutOfMemoryError err) {
            // Frees the artwork reference before the retry, which publishes the same fields minus
            // ALBUM_ART; a failure there is only reported.
            pending.bitmap = null;

            try {
                MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder()
                        .putString("android.media.metadata.TITLE", ((MediaItem2)pending.track).title)
                        .putString("android.media.metadata.ARTIST", ((Track)pending.track).artist)
                        .putString("android.media.metadata.ALBUM_ARTIST", ((Track)pending.track).artist)
                        .putString("android.media.metadata.ALBUM", ((Track)pending.track).album)
                        .putLong("android.media.metadata.DURATION", (long) ((Track)pending.track).duration)
                        .putLong("android.media.metadata.TRACK_NUMBER", ((Track)pending.track).trackNumber)
                        .putLong("android.media.metadata.NUM_TRACKS", PlaybackController.INSTANCE.getQueueSize());
                ((MusicPlaybackService)pending.player).mediaSession.setMetadata(builder.build());
            } catch (Throwable t) {
                BPUtils.reportError(t);
            }
        } catch (Throwable t) {
            BPUtils.reportError(t);
        }
    }
}
