/*
 * Serves page fragments and titles to a ViewPager from lists filled from outside. It falls back to
 * zero pages, null fragments and null titles when those lists are missing or a position is out of
 * range. setTitles turns title resource ids into strings and stores them for getPageTitle.
 * getItemPosition gives moved pages their new index and removed ones POSITION_NONE, and
 * finishUpdate reports pager errors instead of throwing them.
 */
package app.ui4;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.ui5.BaseFragmentPagerAdapter;

import com.ixvivio.bpcommon.util.BPUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager of the main screen. MainActivityBase.setPagerContent fills pageList with the page
 * fragments and pageTypes with the string resource ids of their titles, one per page.
 */
public final class MainPagerAdapter extends BaseFragmentPagerAdapter {
    public ArrayList<Fragment> pageList;
    public List<Integer> pageTypes;
    public List<String> titles;

    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Title strings for the given title resource ids; sets them as this adapter's page titles.
     */
    public final List<String> setTitles(Context context, List<Integer> types) {
        ArrayList<String> list = new ArrayList<>();
        if (types != null) {
            for (Integer resId : types) {
                // Each id is resolved with getString; null types give an empty list, so every page
                // title becomes null.
                list.add(context.getString(resId));
            }
        }
        this.titles = list;
        return list;
    }

    /**
     * Returns null for a position outside the page list.
     */
    public final Fragment getFragmentAt(int position) {
        if (pageList == null || position < 0 || position >= pageList.size()) {
            return null;
        }
        return pageList.get(position);
    }

    @Override
    public final Fragment getItem(int position) {
        return pageList.get(position);
    }

    @Override
    public final int getCount() {
        return pageList == null ? 0 : pageList.size();
    }

    @Override
    public final int getItemPosition(Object object) {
        int index = pageList == null ? -1 : pageList.indexOf(object);
        // Example: a fragment now third in pageList returns 2; one no longer in the list returns
        // POSITION_NONE, so the pager drops its page on notifyDataSetChanged.
        return index >= 0 ? index : POSITION_NONE;
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        if (titles == null || position < 0 || position >= titles.size()) {
            return null;
        }
        return titles.get(position);
    }

    @Override
    public final void finishUpdate(ViewGroup container) {
        // IndexOutOfBounds and IllegalState exceptions raised while committing the page changes
        // are reported and swallowed, so the pager keeps running.
        try {
            super.finishUpdate(container);
        } catch (IndexOutOfBoundsException e) {
            BPUtils.reportError(e);
        } catch (IllegalStateException e) {
            BPUtils.reportError(e);
        }
    }
}
