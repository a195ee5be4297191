/*
 * Static renderer helpers: the two void methods do nothing, and the timeout getter returns 10_000
 * whatever its arguments.
 */
package app.playback;

import androidx.media3.exoplayer.Renderer;

public abstract class RendererUtil {
    public static void setPlaybackScale(Renderer renderer, float targetScale, float maxScale) {}
    public static void disableRenderer(Renderer renderer) {}
    public static long getReleaseTimeoutMs(Renderer renderer, long defaultTimeoutMs, long timeoutLimitMs) {
        return 10_000L;
    }
}
