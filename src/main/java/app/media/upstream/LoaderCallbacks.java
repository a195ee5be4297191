/*
 * Static helper taking a loader callback, a loadable, timings and a retry count; its call changes
 * nothing.
 */
package app.media.upstream;

import androidx.media3.exoplayer.upstream.Loader;

public abstract class LoaderCallbacks {
    public static void notifyLoadCompleted(Loader.Callback callback, Loader.Loadable loadable, long startTimeMs, long durationMs, int retryCount) {
    }
}
