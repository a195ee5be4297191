/*
 * View holder for an icon and title that shows whether its item is selected. animateSelection
 * compares the stored currentIndex with the target index: a match makes both views fully opaque
 * and resets offset and scale, while a mismatch dims or hides them.
 */
package app.ui4;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

import com.ixvivio.bpcommon.util.BPUtils;

public final class ItemFadeHolder {
    public ImageView iconView;
    public TextView titleView;
    public int currentIndex;

    public final void animateSelection(MainActivityBase activity, int toIndex, boolean animated, boolean instant) {
        final int fromIndex = this.currentIndex;
        final View titleView = this.titleView;
        final View iconView = this.iconView;
        // With animated false the animator path is still used but with zero duration, so end
        // values apply at once. With instant, animators are skipped and only alpha is set, leaving
        // translation and scale as they were.
        int duration = animated ? 210 : 0;

        if (instant) {
            if (fromIndex == toIndex) {
                iconView.setAlpha(1.0f);
                titleView.setAlpha(1.0f);
            } else {
                iconView.setAlpha(0.28f);
                titleView.setAlpha(0.28f);
            }
        } else {
            LinearOutSlowInInterpolator slowInInterpolator = new LinearOutSlowInInterpolator();
            if (fromIndex == toIndex) {
                iconView.animate().alpha(1.0f).translationY(0.0f).setInterpolator(slowInInterpolator).setDuration(duration).start();
                titleView.animate().translationY(0.0f).alpha(1.0f).setInterpolator(slowInInterpolator).setDuration(duration).scaleY(1.0f).scaleX(1.0f).start();
            } else {
                // Unselected items drop by 8 dp. The icon fades to 0.3, and the title fades out
                // completely while shrinking to 82%.
                float translation = BPUtils.dpToPx(activity, 8);
                iconView.animate().alpha(0.3f).setInterpolator(slowInInterpolator).translationY(translation).setDuration(duration).start();
                titleView.animate().alpha(0.0f).setInterpolator(slowInInterpolator).scaleX(0.82f).scaleY(0.82f).setDuration(duration).start();
            }
        }
    }
}
