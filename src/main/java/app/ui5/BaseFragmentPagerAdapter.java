/*
 * Shared parent of the pager adapters; it only passes the fragment manager up, leaving getItem and
 * getCount to each subclass.
 */
package app.ui5;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

/**
 * Base of the fragment pagers: pages are fragments whose state is saved when they leave the
 * pager, so fragments removed from a list (POSITION_NONE) are dropped cleanly.
 */
public abstract class BaseFragmentPagerAdapter extends FragmentStatePagerAdapter {
	public BaseFragmentPagerAdapter(FragmentManager fm) {
		super(fm);
	}
}
