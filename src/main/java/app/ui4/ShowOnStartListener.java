/*
 * Makes the confirm screen's buttons visible as the animation starts, while it is still running.
 * The owner's argument is cast to AlbumArtConfirmActivity without a check, so any other type
 * throws when the animation begins.
 */
package app.ui4;

import android.animation.Animator;
import android.view.View;

import com.ixvivio.bpcommon.activity.AlbumArtConfirmActivity;

/**
 * Animator listener that shows the buttons layout when the animation starts.
 */
public final class ShowOnStartListener implements android.animation.Animator.AnimatorListener {
    public final ImageLoadTask owner;

    public ShowOnStartListener(ImageLoadTask owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void onAnimationCancel(Animator animation) {}

    @Override
    public final void onAnimationEnd(Animator animation) {}

    @Override
    public final void onAnimationRepeat(Animator animation) {}

    @Override
    public final void onAnimationStart(Animator animation) {
        ((AlbumArtConfirmActivity)owner.argument).buttonsLayout.setVisibility(View.VISIBLE);
    }
}
