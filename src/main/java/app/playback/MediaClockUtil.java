/*
 * isClockSuppressed returns false for every clock, null included.
 */
package app.playback;

import androidx.media3.exoplayer.MediaClock;

public abstract class MediaClockUtil {
    public static boolean isClockSuppressed(MediaClock clock) {
        return false;
    }
}
