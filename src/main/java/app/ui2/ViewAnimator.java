/*
 * Single-method contract for animating a view as it appears, implemented by SlideInAnimator.
 */
package app.ui2;

import android.view.View;

public interface ViewAnimator {

	void animateIn(View v);
}
