/*
 * Moves the genre screen's pager by writing each animated integer into the given layout params'
 * top margin and then asking the pager to lay out again.
 */
package app.ui4;

import android.animation.ValueAnimator;
import android.widget.RelativeLayout;

import com.ixvivio.bpcommon.activity.GenreActivity;

public final class TopMarginUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final GenreActivity activity;
    public final RelativeLayout.LayoutParams layoutParams;

    public TopMarginUpdateListener(GenreActivity activity, RelativeLayout.LayoutParams layoutParams) {
        this.activity = activity;
        this.layoutParams = layoutParams;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        // The animator must produce Integer values, as ValueAnimator.ofInt does. A float animator
        // would make this cast throw.
        int val = (Integer) valueAnimator.getAnimatedValue();
        layoutParams.topMargin = val;
        // Changing the params field alone moves nothing. requestLayout makes the new margin take
        // effect on the next layout pass.
        this.activity.viewPager.requestLayout();
    }
}
