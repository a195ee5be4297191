/*
 * Passes ViewPager scroll progress to the ArtistActivity's tab header and redraws it on each
 * scroll step. Page-selection and scroll-state events are ignored.
 */
package app.ui4;

import androidx.viewpager.widget.ViewPager;

import com.ixvivio.bpcommon.activity.ArtistActivity;
import com.ixvivio.bpcommon.util.view.TabHeaderTextView;

public final class ArtistPageChangeListener implements ViewPager.OnPageChangeListener {
    public final ArtistActivity activity;

    public ArtistPageChangeListener(ArtistActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        final TabHeaderTextView header = activity.tabHeader;
        // By ViewPager's contract, position is the leftmost visible page and the offset runs from
        // 0 to 1 toward the next page. For example, 1 and 0.5 means halfway between pages 1 and 2.
        header.pagePosition = positionOffset;
        header.selectedIndex = position;
        header.invalidate();
    }

    @Override
    public final void onPageSelected(int position) {}
    
    @Override
    public final void onPageScrollStateChanged(int state) {}
}
