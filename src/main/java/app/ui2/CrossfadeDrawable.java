/*
 * Cross-fades from the first child drawable to the second, building its layer state from an array
 * of drawables. startTransition arms the fade; the next draw records the start time, and every
 * draw after that raises the second child's alpha in line with the elapsed fraction of the
 * duration. While the fade runs, each draw paints child 0 fully, paints child 1 on top at the
 * current alpha, and calls invalidateSelf to request the next frame. Once the time is up, only
 * child 1 is drawn and the invalidation stops.
 */
package app.ui2;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

public final class CrossfadeDrawable extends LayeredDrawable {
	public long startTime;
	/**
	 * 0 means armed and waiting for the first frame, 1 means running or finished, and 2 means
	 * idle; in the idle state draw paints nothing, because currentAlpha is 0.
	 */
	public int transitionState;
	public int maxAlpha;
	public int duration;
	public int currentAlpha;

	/**
	 * draw reads children 0 and 1, so at least two channels are needed. Each channel's callback is
	 * set to this drawable so its invalidations reach it.
	 */
	public CrossfadeDrawable(Drawable[] channels) {
		super(new LayerState(null, null, null), null);
		int length = channels.length;
		ChildDrawable[] channelHolders = new ChildDrawable[length];
		for (int i = 0; i < length; i++) {
			channelHolders[i] = new ChildDrawable();
            ChildDrawable channelHolder = channelHolders[i];
			Drawable drawable = channels[i];
            channelHolder.drawable = drawable;
            drawable.setCallback(this);
            channels[i].getChangingConfigurations();
		}
		// The child count and array are stored before allocateInsets and the per-child padding
		// pass, which read them.
		state.childCount = length;
		state.children = channelHolders;
		allocateInsets();
		LayerState layerState = state;
		int i2 = layerState.childCount;
		ChildDrawable[] holders = layerState.children;
		for (int i3 = 0; i3 < i2; i3++) {
			updateChildPadding(i3, holders[i3]);
		}
        transitionState = 2;
		currentAlpha = 0;
	}

	@Override
	public final void draw(Canvas canvas) {
        int currentDrawableIndex = 0;
        boolean animDone;
        if (transitionState != 0) {
            // A negative startTime is treated as finished.
            if (transitionState != 1 || startTime < 0) {
                animDone = true;
            } else {
                // Example: a duration of 300 with 150ms elapsed gives normalized 0.5 and an alpha
                // of 127; once normalized reaches 1 the alpha is clamped at maxAlpha.
                float normalized = (float) (SystemClock.uptimeMillis() - startTime) / ((float) duration);
                boolean animDone2 = normalized >= 1.0f;
                float f = 1.0f;
                float value = Math.min(normalized, f);
                currentAlpha = (int) (((float) maxAlpha * value) + 0.0f);
                animDone = animDone2;
            }
        } else {
            startTime = SystemClock.uptimeMillis();
            transitionState = 1;
            animDone = false;
        }
        int alpha = currentAlpha;

        ChildDrawable[] channelHolders = state.children;
        if (animDone) {
            // The finishing frame draws child 1 only when its alpha reached 255; the state stays
            // 1, so later draws take this same path again.
            if (alpha == 255) {
                ChildDrawable channelHolder2 = channelHolders[currentDrawableIndex + 1];
                Drawable drawable = (Drawable) channelHolder2.drawable;
                drawable.draw(canvas);
            }
        } else {
            Drawable drawable;
            ChildDrawable channelHolder = channelHolders[currentDrawableIndex];
            drawable = (Drawable) channelHolder.drawable;
            // Child 0 is forced to full alpha, and child 1 is reset to 255 after drawing so its
            // alpha does not carry over to the finished state.
            drawable.setAlpha(255);
            drawable.draw(canvas);
            if (alpha > 0) {
                ChildDrawable channelHolder2 = channelHolders[currentDrawableIndex + 1];
                Drawable drawable2 = (Drawable) channelHolder2.drawable;
                drawable2.setAlpha(alpha);
                drawable2.draw(canvas);
                drawable2.setAlpha(255);
            }
            invalidateSelf();
        }
	}

	/**
	 * Resets the alpha to 0 and arms the fade; the start time is taken on the next draw rather
	 * than here, so the fade is timed from the first frame actually drawn.
	 */
	public final void startTransition(int duration) {
	    maxAlpha = 255;
		currentAlpha = 0;
		this.duration = duration;
		transitionState = 0;
		invalidateSelf();
	}

	/**
	 * Used by LayerState.newDrawable; the new drawable starts idle, with no fade running.
	 */
	public CrossfadeDrawable(LayerState state, Resources resources) {
		super(state, resources);
        transitionState = 2;
		currentAlpha = 0;
	}
}
