/*
 * Makes view changes when an animation ends, with mode picking the change and the type that target
 * must have. Modes 0 and 1 make the same change. Each casts target to a MediaLoadTask whose owner
 * is a FileSelectActivity, shows that activity's loading progress and makes its file list
 * invisible. Any other mode casts target to a ListFadeInListener and makes its listView visible.
 * The start and repeat callbacks do nothing.
 */
package app.ui4;

import android.view.View;
import android.view.animation.Animation;

import app.ui2.MediaLoadTask;

import com.ixvivio.bpcommon.activity.FileSelectActivity;

public final class AnimationEndListener implements Animation.AnimationListener {
    public final int mode;
    public final Object target;

    /**
     * mode must match the runtime type of target, or the cast in onAnimationEnd throws
     * ClassCastException.
     */
    public AnimationEndListener(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        switch (mode) {
            case 0: {
                MediaLoadTask task = (MediaLoadTask) target;
                // Visibility is set only when it differs, so a progress bar that is already
                // showing is left as it is.
                if (((FileSelectActivity) task.owner).loadingProgress.getVisibility() != View.VISIBLE) {
                    ((FileSelectActivity) task.owner).loadingProgress.setVisibility(View.VISIBLE);
                }
                ((FileSelectActivity) task.owner).fileList.setVisibility(View.INVISIBLE);
                break;
            }

            case 1: {
                MediaLoadTask task = (MediaLoadTask) target;
                if (((FileSelectActivity) task.owner).loadingProgress.getVisibility() != View.VISIBLE) {
                    ((FileSelectActivity) task.owner).loadingProgress.setVisibility(View.VISIBLE);
                }
                ((FileSelectActivity) task.owner).fileList.setVisibility(View.INVISIBLE);

                break;
            }

            // Any mode other than 0 or 1 lands here, so target must be a ListFadeInListener.
            default: {
                ((ListFadeInListener) target).listView.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    private void slideIn(Animation animation) {
    }

    private void slideOut(Animation animation) {
    }

    private void fadeIn(Animation animation) {
    }

    private void fadeOut(Animation animation) {
    }

    private void hideView(Animation animation) {
    }

    private void showView(Animation animation) {
    }
}
