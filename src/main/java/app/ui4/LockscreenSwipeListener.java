/*
 * Lets the lockscreen be dismissed by dragging right. On touch down it records the start X. While
 * moving it shifts the root layout right and fades it in proportion to a 105 dp threshold. On
 * release past the threshold it finishes the activity with no transition; a shorter release, or a
 * cancel, animates the layout back to place and full opacity.
 */
package app.ui4;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.ixvivio.bpcommon.activity.LockscreenActivity;
import com.ixvivio.bpcommon.util.BPUtils;

/**
 * LockscreenActivity View.OnTouchListener for slide-to-dismiss
 */
public final class LockscreenSwipeListener implements View.OnTouchListener {
    public final LockscreenActivity activity;
    /**
     * Threshold in pixels for swiping away
     */
    public final float swipeThreshold;

    /**
     * Holds the raw screen X where the current touch went down; every move is measured from it.
     */
    public float contentView;

    public LockscreenSwipeListener(LockscreenActivity LockscreenActivity) {
        this.contentView = 0f;
        this.activity = LockscreenActivity;
        this.swipeThreshold = BPUtils.dpToPixels(105f, LockscreenActivity);
    }

    @Override public boolean onTouch(View v, MotionEvent event) {
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                contentView = event.getRawX();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Drags to the left clamp to 0, so the layout only ever moves right.
                float dragX = Math.max(event.getRawX() - contentView, 0f);
				activity.rootLayout.setTranslationX(dragX);
				// Example with a 300 px threshold: a 150 px drag gives 0.5 and alpha 0.5, and any
				// drag of 300 px or more leaves alpha at 0.
				float percentage = dragX / swipeThreshold;
				if (percentage > 1.0f) {
					percentage = 1.0f;
				} else if(percentage < 0f) {
                    percentage = 0f;
                }

				activity.rootLayout.setAlpha(1.0f - percentage);
                break;
            }
            case MotionEvent.ACTION_UP: {
				// The decision uses the translation set by the last move event, not the position
				// of the up event itself.
				if(activity.rootLayout.getTranslationX() > swipeThreshold) {
                    activity.finish();
					activity.overridePendingTransition(0,0);
				} else {
					activity.rootLayout.animate()
                            .translationX(0.0f)
                            .alpha(1.0f).setInterpolator(new DecelerateInterpolator())
                            .setDuration(300L).scaleX(1.0f)
                            .start();
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
				activity.rootLayout.animate()
                        .translationX(0.0f)
                        .alpha(1.0f).setInterpolator(new DecelerateInterpolator())
                        .setDuration(300L).scaleX(1f)
                        .start();
                break;
            }
        }
        // Returning false leaves the event to the view's own handling, and by Android touch rules
        // later events of a gesture reach this listener only if something on the view consumes
        // ACTION_DOWN.
        return false;
    }
}
