/*
 * Album grid fragment that loads its items from the library database's album holder and keeps the
 * grid's scroll position in a static field, so a new instance in the same process can return to
 * it. After the activity is created it asks BaseSettingOption to place an ad in the library root
 * view, and on destroy it detaches the activity's cached root view from its parent.
 */
package app.ui5;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.data.LibraryDatabase;
import app.library.IndexedItemHolder;
import app.ads.banner.BaseSettingOption;
import app.ui4.MainActivityBase;

import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

public class LibraryListFragment extends AlbumListFragment {
	/**
	 * Static, so the value outlives any single fragment instance.
	 */
	public static int savedScrollPosition;

	@Override
	public final IndexedItemHolder createSource() {
		return LibraryDatabase.getAlbumHolder(getActivity());
	}
	
	@Override
	public final void restoreScrollPosition() {
		this.gridView.setSelection(LibraryListFragment.savedScrollPosition);
	}
	
	@Override
	public final void saveScrollPosition() {
		// Failures while reading the position are ignored, and the last saved value is kept.
		try {
			LibraryListFragment.savedScrollPosition = this.gridView.getFirstVisiblePosition();
		}
		catch(Throwable exc) {
		}
	}
	
	@Override
	public final void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

        View root = getView();
        RelativeLayout listRoot = (RelativeLayout) root.findViewById(R.id.library_root);
        BaseSettingOption.showAd(getActivity(), listRoot, gridView, 5);
	}
	
	@Override
	public final void onDestroy() {
		super.onDestroy();
		
		try {
            // fourthCachedRef may be null and its get may return null; a view that still has a
            // parent cannot be added to another one, so it is removed here.
            MainActivityBase main = (MainActivityBase)getActivity();
            View root = main.fourthCachedRef != null ? (View) main.fourthCachedRef.get() : null;
			if(root != null){
				ViewGroup parent = (ViewGroup) root.getParent();
				if(parent != null) parent.removeView(root);
			}
		}
		catch(Throwable exc) {
			BPUtils.reportError(exc);
		}
	}
}
