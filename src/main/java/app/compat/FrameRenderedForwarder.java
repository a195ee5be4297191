package app.compat;

import android.media.MediaCodec;

import androidx.media3.exoplayer.mediacodec.MediaCodecAdapter;
import androidx.media3.exoplayer.mediacodec.SynchronousMediaCodecAdapter;

/**
 * Bridges platform frame-rendered callbacks to the adapter-level listener through the adapter's
 * static a method.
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
        // Both the adapter and the listener are passed on unchanged with each callback.
        SynchronousMediaCodecAdapter.a(this.synchronousAdapter, this.frameRenderedListener, codec, presentationTimeUs, nanoTime);
    }
}
