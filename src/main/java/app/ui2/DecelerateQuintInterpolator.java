/*
 * Maps progress so motion starts fast and then settles: input 0.5 already yields 0.96875.
 */
package app.ui2;

import android.view.animation.Interpolator;

// Quintic ease-out: (x - 1)^5 + 1
public final class DecelerateQuintInterpolator implements Interpolator {
	@Override
	public final float getInterpolation(float input) {
		return (input -1) * (input -1) * (input -1) * (input -1) * (input -1) + 1;
	}
}
