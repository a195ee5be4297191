/*
 * Runs when a fade-out animation on the drawer list ends. It hides the list, clears the tags of
 * its attached row views and recomputes the light-background flag. It then rebuilds the parent's
 * list adapter and starts a background LoadTask before fading the list back in over 500 ms.
 */
package app.ui4;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ListView;

import app.adapter.MainListAdapter;
import app.util.DialogUtils;
import app.scanner.LoadTask;
import com.ixvivio.bpcommon.util.BPUtils;

public final class ListFadeInListener implements Animation.AnimationListener {
    public final NowPlayingBaseActivity parent;
    public final ListView listView;

    public ListFadeInListener(NowPlayingBaseActivity mainActivityBase, ListView listView) {
        this.parent = mainActivityBase;
        this.listView = listView;
    }

    @Override public void onAnimationStart(Animation animation) { }
    @Override public void onAnimationEnd(Animation animation) {
        ListView listView = this.listView;
        listView.setVisibility(View.INVISIBLE);
        try {
            int i = 0;
            // getChildCount() covers only the row views currently attached, not every list
            // position, so only those rows have their tags cleared.
            while (i < listView.getChildCount()) {
                View v = listView.getChildAt(i);
                if (v != null) {
                    v.setTag(null);
                }
                i++;
            }

            // The flag is recomputed first because both setCorrectBackground and the new
            // MainListAdapter use the parent's isLightBackground.
            parent.isLightBackground = DialogUtils.isLightBackground(parent);
            parent.setCorrectBackground(listView);

            parent.listAdapter = new MainListAdapter(parent, parent.themeHelper, parent.isTranslucentMode(), parent.isLightBackground);
            parent.drawerList.setAdapter(parent.listAdapter);
            // The running task is stored on the parent as colorLoadTask and is run on
            // BPUtils.backgroundExecutor rather than the default serial executor.
            parent.colorLoadTask = new LoadTask(4, parent, false).executeOnExecutor(BPUtils.backgroundExecutor, new Void[]{null});
        } catch (Throwable error) {
            BPUtils.reportError(error);
        }
        // This is repeated outside the try so the background is still set when anything in the
        // rebuild above throws.
        parent.setCorrectBackground(listView);

        Animation anim = new AlphaAnimation(0, 1f);
        anim.setDuration(500L);
        anim.setInterpolator(new DecelerateInterpolator());
        // The fade-in runs from alpha 0 to 1 with a decelerating curve, and its end is handled by
        // AnimationEndListener with mode 2.
        anim.setAnimationListener(new AnimationEndListener(this, 2));
        listView.startAnimation(anim);
    }

    @Override public void onAnimationRepeat(Animation animation) { }
}
