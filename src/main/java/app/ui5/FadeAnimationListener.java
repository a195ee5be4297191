/*
 * Animation callback used by the folder screen. When an animation ends, it shows the folder list
 * and hides the progress bar, but only while the owning FolderFragment is still attached. The
 * owner is reached through the MediaLoaderTask passed in and cast to FolderFragment. Start and
 * repeat events do nothing.
 */
package app.ui5;

import android.view.View;
import android.view.animation.Animation;

import app.ui4.MediaLoaderTask;

public final class FadeAnimationListener implements Animation.AnimationListener {
    /**
     * Chooses the switch branch in onAnimationEnd. Each branch shows the list and hides the
     * progress bar.
     */
    public final int index;
    public final MediaLoaderTask target;

    public FadeAnimationListener(MediaLoaderTask task, int i) {
        this.index = i;
        this.target = task;
    }

    @Override
    public final void onAnimationStart(Animation aminti) {
    }

    @Override
    public final void onAnimationRepeat(Animation aminti) {
    }

    @Override
    public final void onAnimationEnd(Animation aminti) {
        switch (this.index) {
        case 0:
            // A null activity means the fragment is detached, so its views are left alone. The
            // visibility check skips setVisibility when the list is already shown.
            if (((FolderFragment)this.target.owner).getActivity() != null) {
                if (((FolderFragment)this.target.owner).listView.getVisibility() != View.VISIBLE)
                    ((FolderFragment)this.target.owner).listView.setVisibility(View.VISIBLE);
                ((FolderFragment)this.target.owner).progressBar.setVisibility(View.INVISIBLE);
            }
            break;
        default:
            if (((FolderFragment)this.target.owner).getActivity() != null) {
                if (((FolderFragment)this.target.owner).listView.getVisibility() != View.VISIBLE)
                    ((FolderFragment)this.target.owner).listView.setVisibility(View.VISIBLE);
                ((FolderFragment)this.target.owner).progressBar.setVisibility(View.INVISIBLE);
            }
            break;
        }
    }

    private void onSlideIn(Animation animation) {}
    private void onFadeIn(Animation animation) {}
    private void onSlideOut(Animation animation) {}
    private void onFadeOut(Animation animation) {}
}
