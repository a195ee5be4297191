/*
 * Applies one deferred UI update chosen by taskType, casting owner and payload to the types that
 * branch needs and changing the owner's fields in place. One branch fades an artist biography into
 * a TextView. Another stores new search results and toggles the empty, info and list views with
 * animations. A third detaches a play-queue selection bar from its parent layout. Any other
 * taskType makes run() do nothing, and because views are touched directly, run() belongs on the
 * thread that owns those views.
 */
package app.task;

import android.text.Html;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivio.bpcommon.util.BPUtils;

import java.util.Collections;
import java.util.List;

import app.adapter.SearchAdapter;
import app.adapter.ArtistAdapter2;

import app.ui5.PlayQueue;

public final class TaskRunnable implements Runnable {

    /**
     * Picks the branch taken in run(); it also fixes the runtime types that owner and payload
     * must have for that branch.
     */
    public final int taskType;
    /**
     * Not final, so it can be replaced after construction; run() reads it only when it executes.
     */
    public Object payload;
    public final Object owner;

    public TaskRunnable(int taskType, Object owner, Object payload, boolean extra) {
        this.taskType = taskType;
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (this.taskType) {
            case 24: {
                TextView textView = (TextView) payload;
                ArtistAdapter2 artistAdapter2 = ((ArtistAdapter2) owner);
                // With no biography, the text is left as it is and the view snaps to its resting
                // state (alpha 0.7, no offset) without animating.
                if (artistAdapter2.biography == null) {
                    textView.setAlpha(0.7f);
                    textView.setTranslationY(0.0f);
                } else {
                    textView.setAlpha(0.0f);
                    // Each blank-line pair becomes two HTML line breaks, since Html.fromHtml would
                    // otherwise fold the newlines into spaces.
                    textView.setText(Html.fromHtml(artistAdapter2.biography.replaceAll("\\n\\n", "<br><br>")));
                    // Starting 4 dp up and fully transparent lets the next line slide the text
                    // down into place while fading it to 0.7 over 500 ms.
                    textView.setTranslationY(-ArtistAdapter2.dpToPx(artistAdapter2.activity, 4));
                    textView.animate().alpha(0.7f).translationY(0.0f).setInterpolator(new DecelerateInterpolator()).scaleY(1.0f).setDuration(500L).start();
                }
                break;
            }
            case 25: {
                List list2 = (List) payload;
                SearchAdapter searchAdapter = ((SearchAdapter) owner);
                // Visibility changes happen only when an empty view exists; the results are stored
                // and the adapter notified either way.
                if (searchAdapter.emptyView != null) {
                    if (list2 == null || list2.isEmpty()) {
                        // 0 is View.VISIBLE, so the fade-in plays only when the empty view was
                        // hidden, and repeated empty results don't flash it again.
                        if (searchAdapter.emptyView.getVisibility() != 0) {
                            AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                            alphaAnimation.setDuration(240L);
                            alphaAnimation.setInterpolator(new DecelerateInterpolator());
                            searchAdapter.emptyView.startAnimation(alphaAnimation);
                        }
                        searchAdapter.emptyView.setVisibility(0);
                        View view = searchAdapter.infoView;
                        if (view != null) {
                            view.setVisibility(0);
                        }
                    } else {
                        // 8 is View.GONE.
                        if (searchAdapter.emptyView.getVisibility() != 8) {
                            searchAdapter.emptyView.setVisibility(8);
                        }
                        View view2 = searchAdapter.infoView;
                        if (view2 != null) {
                            view2.setVisibility(8);
                        }
                        // resultsShown lets the list's slide-and-fade entry play only for the
                        // first non-empty result. It is set even when listView is null, so that
                        // case gets no entry animation later.
                        if (!searchAdapter.resultsShown) {
                            if (searchAdapter.listView != null) {
                                AnimationSet animationSet = new AnimationSet(true);
                                animationSet.addAnimation(new TranslateAnimation(0.0f, 0.0f, BPUtils.dpToPx(searchAdapter.context, -6), 0.0f));
                                animationSet.addAnimation(new AlphaAnimation(0.0f, 1.0f));
                                animationSet.setDuration(300L);
                                animationSet.setInterpolator(new DecelerateInterpolator());
                                searchAdapter.listView.startAnimation(animationSet);
                            }
                            searchAdapter.resultsShown = true;
                        }
                    }
                }
                // A null list is stored as the shared empty list, so results is never null when
                // the adapter reads it.
                if (list2 == null) {
                    searchAdapter.results = Collections.EMPTY_LIST;
                } else {
                    searchAdapter.results = list2;
                }
                searchAdapter.notifyDataSetChanged();
                break;
            }
            // Removes the selection bar from the layout passed as payload, then clears the owner's
            // reference to it.
            case 28:
                ((RelativeLayout) payload).removeView(((PlayQueue) owner).selectionBar);
                ((PlayQueue) owner).selectionBar = null;
        }
    }
}
