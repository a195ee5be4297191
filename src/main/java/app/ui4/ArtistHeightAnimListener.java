/*
 * Applies each frame of an integer ValueAnimator to the artist screen's header image. It writes
 * the animated value as the layout height and reassigns the params so the view lays out again.
 */
package app.ui4;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

import com.ixvivio.bpcommon.activity.ArtistActivity;

public final class ArtistHeightAnimListener implements ValueAnimator.AnimatorUpdateListener {
    public final ArtistActivity activity;
    public final int mode;

    public ArtistHeightAnimListener(ArtistActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override public final void onAnimationUpdate(ValueAnimator paramValueAnimator) {
        // The cast needs an animator that yields Integer values, as one built with ofInt does; a
        // float animator would throw ClassCastException here.
        int paramValueAnimatorValue = (Integer) paramValueAnimator.getAnimatedValue();
        ViewGroup.LayoutParams layoutParam = activity.headerImage.getLayoutParams();
        layoutParam.height = paramValueAnimatorValue;
        activity.headerImage.setLayoutParams(layoutParam);
    }
}
