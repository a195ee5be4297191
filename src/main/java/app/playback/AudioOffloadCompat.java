/*
 * Holds one static method taking an offload listener and a gapless flag; a call changes nothing.
 */
package app.playback;

import androidx.media3.exoplayer.ExoPlayer;

public abstract class AudioOffloadCompat {
    public static void setAudioOffloadListener(ExoPlayer.AudioOffloadListener offloadListener, boolean gaplessPlayback) {
    }
}
