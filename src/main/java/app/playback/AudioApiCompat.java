/*
 * Static one-call wrappers over AudioTrack, PlaybackParams and LayerDrawable. Each passes a fixed
 * constant beside the caller's values and returns the framework result as is.
 */
package app.playback;

import android.graphics.drawable.LayerDrawable;
import android.media.AudioDeviceInfo;
import android.media.AudioTrack;
import android.media.PlaybackParams;
import android.view.Gravity;

import java.nio.ByteBuffer;

public abstract class AudioApiCompat {
    public static PlaybackParams setFallbackMode(PlaybackParams params) {
        // The fallback mode is always the literal 2; callers cannot choose another.
        return params.setAudioFallbackMode(2);
    }

    public static AudioTrack.Builder newAudioTrackBuilder() {
        return new AudioTrack.Builder();
    }

    public static AudioTrack.Builder setStreamTransferMode(AudioTrack.Builder builder) {
        return builder.setTransferMode(AudioTrack.MODE_STREAM);
    }

    public static PlaybackParams newPlaybackParams() {
        return new PlaybackParams();
    }

    /**
     * Both layer helpers act on index 1, so the drawable needs at least two layers.
     */
    public static void setLayerGravityCenter(LayerDrawable layer) {
        layer.setLayerGravity(1, Gravity.CENTER);
    }

    public static void setLayerSizes(LayerDrawable layer, int innerWidth, int innerHeight) {
        layer.setLayerSize(1, innerWidth, innerHeight);
    }

    /**
     * Non-blocking write: it may write fewer than sizeInBytes and returns the count written or a
     * negative error code.
     */
    public static int writeBuffer(AudioTrack track, ByteBuffer buffer, int sizeInBytes, long timestampNs) {
        return track.write(buffer, sizeInBytes, AudioTrack.WRITE_NON_BLOCKING, timestampNs);
    }

    public static void setPreferredOutputDevice(AudioTrack track, AudioDeviceInfo device) {
        track.setPreferredDevice(device);
    }
}
