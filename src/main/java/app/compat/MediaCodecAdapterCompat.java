/*
 * Reports buffer-available callback support as always false, ignoring both the adapter and the
 * listener.
 */
package app.compat;

import androidx.media3.exoplayer.mediacodec.MediaCodecAdapter;

public abstract class MediaCodecAdapterCompat {

    public static boolean supportsBufferAvailableCallback(MediaCodecAdapter mediaCodecAdapter, MediaCodecAdapter.OnBufferAvailableListener onBufferAvailableListener) {
        return false;
    }
}
