/*
 * Pager adapter backed by a list of fragments that callers assign to the public field.
 * getItemPosition returns each fragment's current index, or POSITION_NONE once it has left the
 * list, so the pager can move or drop pages after the list changes. Exceptions from finishUpdate
 * are reported rather than thrown.
 */
package app.ui4;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.ui5.BaseFragmentPagerAdapter;
import com.ixvivio.bpcommon.util.BPUtils;

import java.util.ArrayList;

public final class FragmentListAdapter extends BaseFragmentPagerAdapter{

    @Override
    public float getPageWidth(int position) {
        // Each page occupies the pager's full width.
        return 1;
    }
    
	/**
	 * Only getCount tolerates a null list; getItem and getItemPosition expect it to be set before
	 * the pager asks for pages.
	 */
	public ArrayList fragments;

    public FragmentListAdapter(FragmentManager supportFragmentManager) {
        super(supportFragmentManager);
    }

    @Override
    public final Fragment getItem(int position) {
        return (Fragment) this.fragments.get(position);
    }

	public final void finishUpdate(ViewGroup container) {
		try{
			super.finishUpdate(container);
		}catch(IndexOutOfBoundsException e){
			BPUtils.reportError(e);
		}catch(Throwable e){
			BPUtils.reportError(e);
		}
	}
	
    public final int getCount() {
        return this.fragments == null ? 0 : this.fragments.size();
    }

    public final int getItemPosition(Object object) {
        // Lookup uses equals on the list, so a fragment present twice maps to its first index.
        int index = this.fragments.indexOf((Fragment)object);
        return index >= 0? index : POSITION_NONE;
    }
}
