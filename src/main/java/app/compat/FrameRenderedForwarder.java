package app.compat;

import android.media.MediaCodec;

import androidx.media3.exoplayer.mediacodec.MediaCodecAdapter;
import androidx.media3.exoplayer.mediacodec.SynchronousMediaCodecAdapter;

/**
 * Bridges platform frame-rendered callbacks to the adapter-level listener.
 */
public final class FrameRenderedForwarder implements MediaCodec.OnFrameRenderedListener {
    public final MediaCodecAdapter.OnFrameRenderedListener frameRenderedListener;
    public final SynchronousMediaCodecAdapter synchronousAdapter;

    public FrameRenderedForwarder(SynchronousMediaCodecAdapter adapter, MediaCodecAdapter.OnFrameRenderedListener listener) {
        this.synchronousAdapter = adapter;
        this.frameRenderedListener = listener;
    }

    @Override
    public final void onFrameRendered(MediaCodec codec, long presentationTimeUs, long nanoTime) {
        // The listener hears of each frame with the adapter, unchanged, as its source.
        this.frameRenderedListener.onFrameRendered(this.synchronousAdapter, presentationTimeUs, nanoTime);
    }
}
