/*
 * Keeps an artist-style list's scroll position in static fields, so it survives the fragment being
 * destroyed and rebuilt. saveScrollPosition records the first visible row and its top pixel
 * offset, and restoreScrollPosition applies both. When promotions are enabled a banner is added on
 * creation, and on destroy any cached promo view held by the main activity is detached from its
 * parent.
 */
package app.ui5;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.data.LibraryDatabase;
import app.library.IndexedItemHolder;
import app.library.Prefs;
import app.ads.banner.BaseSettingOption;
import app.ui4.MainActivityBase;

import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import java.lang.ref.Reference;

public class ListPositionFragment extends ArtistListFragment {
	public static int savedPosition;
	public static int savedOffset;

	@Override
	public final IndexedItemHolder createSourceImpl() {
		return LibraryDatabase.createHolder(getActivity());
	}

	@Override
	public final void saveScrollPosition() {
		try {
			savedPosition = listView.getFirstVisiblePosition();
			View v = listView.getChildAt(0);
			// The offset is the first child's top: zero when aligned, negative when the row is
			// partly scrolled off, and 0 when the list has no children.
			savedOffset = (v == null) ? 0: (v.getTop());
		} catch (Throwable ignored) {}
	}

	@Override
	public final void restoreScrollPosition() {
		listView.setSelectionFromTop(savedPosition, savedOffset);
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (Prefs.shouldShowPromo(getActivity())) {
			RelativeLayout libraryRoot = (RelativeLayout) getView().findViewById(R.id.library_root);
			BaseSettingOption.showAd(getActivity(), libraryRoot, listView, 5);
		}
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		try {
			// If the host is not the main activity the cast throws; that failure, like any other
			// here, is reported and not rethrown.
			Reference reference = ((MainActivityBase) getActivity()).fourthCachedRef;
			View promo;
			if (reference == null || (promo = (View) reference.get()) == null) {
				promo = null;
			}
			if (promo != null) {
				ViewGroup parent = (ViewGroup) promo.getParent();
				if (parent != null)
					parent.removeView(promo);
			}
		} catch (Throwable t) {
			BPUtils.reportError(t);
		}
	}

}
