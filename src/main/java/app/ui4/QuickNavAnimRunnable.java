/*
 * Finishes a quick-nav item's icon change. It swaps in the icon for iconType, shifts the item 2 dp
 * upward, then animates it back to full scale, zero offset and full opacity over 260 ms. When that
 * animation ends, it runs AnimationEndAction with code 20.
 */
package app.ui4;

import android.view.View;
import android.widget.ImageView;

import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import ads.client.AnimationEndAction;

public final class QuickNavAnimRunnable implements Runnable {
    public final MainActivityBase activity;
    public final View itemView;
    public final int iconType;
    public final int index;

    public QuickNavAnimRunnable(MainActivityBase activity, View itemView, int iconType, int index) {
        this.activity = activity;
        this.itemView = itemView;
        this.iconType = iconType;
        this.index = index;
    }

    @Override
    public void run() {
        View view = this.itemView;
        ImageView imageView = (ImageView) view.findViewById(R.id.img_quicknav_icon);
        // The icon is swapped only when the item layout contains the icon view. The animation runs
        // either way.
        if (imageView != null) {
            imageView.setImageResource(MainActivityBase.getNavIcon(this.iconType));
        }
        // The offset is negative, so the item starts above its resting place and settles downward
        // as translationY animates to 0.
        view.setTranslationY((float) (-BPUtils.dpToPixelsInt(this.activity, 2)));
        view.animate().scaleY(1.0f).scaleX(1.0f).translationY(0.0f).alpha(1.0f).setDuration(260).withEndAction(new AnimationEndAction(this, 20)).start();
    }
}
