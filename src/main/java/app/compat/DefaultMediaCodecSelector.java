/*
 * Declares a final MediaCodecSelector implementation that adds no members of its own.
 */
package app.compat;

import androidx.media3.exoplayer.mediacodec.MediaCodecSelector;

public final class DefaultMediaCodecSelector implements MediaCodecSelector {
}
