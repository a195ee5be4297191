/*
 * Forwards each page selection in the genre screen's pager to the activity, so its tab indicator
 * follows the selected page. Scroll progress and scroll-state changes are ignored.
 */
package app.ui4;

import androidx.viewpager.widget.ViewPager;

import com.ixvivio.bpcommon.activity.GenreActivity;

public final class GenrePageChangeListener implements ViewPager.OnPageChangeListener {
    public final GenreActivity genreActivity;

    public GenrePageChangeListener(GenreActivity genreActivity) {
        this.genreActivity = genreActivity;
    }

    @Override
    public void onPageScrolled(int i, float offset, int i2) {
    }

    @Override
    public void onPageSelected(int i) {
        GenreActivity ga = this.genreActivity;
        int defaultPage = GenreActivity.DEFAULT_PAGE;
        ga.updateTabIndicator(i);
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }
}
