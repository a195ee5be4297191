/*
 * Static helper taking a load error handling policy and a delay in milliseconds; the call leaves
 * both untouched.
 */
package app.media.upstream;

import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy;

public abstract class LoadErrorPolicies {
    public static void applyRetryDelay(LoadErrorHandlingPolicy policy, long delayMs) {
    }
}
