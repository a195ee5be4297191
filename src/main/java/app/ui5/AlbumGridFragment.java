/*
 * Shows the album library as a grid and opens an album on tap or a dialog on long press.
 * onActivityCreated binds the grid and calls loadAlbums, which reuses the shared cached album list
 * or else starts a background LoadTask with a progress bar. While an action mode is active, taps
 * toggle selection in the adapter's selection array and the grid's checked state together. The
 * static lastPosition is saved in onPause and restored when the grid is rebuilt. onDestroy cancels
 * the load task and per-cell image requests, and detaches the activity's cached promo view.
 */
package app.ui5;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import java.lang.ref.Reference;
import java.util.List;

import app.adapter.GridAdapter;
import app.adapter.GridItemHolder;
import app.adapter.ItemViewHolder;
import app.library.ActivityLauncher;
import app.library.LibraryHelper;
import app.library.LibraryQueries;
import app.library.MediaDialogs;
import app.library.MultiSelectListener;
import app.library.Prefs;
import app.library.SparseArrayHolder;
import app.media.Album;
import app.scanner.LoadTask;
import app.ads.banner.BaseSettingOption;
import app.ui2.ImageRequestTask;
import app.ui4.MainActivityBase;
import app.ui4.MultiChoiceCallback;

public class AlbumGridFragment extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, MultiSelectListener {

	public GridView gridView;
	public GridAdapter adapter;
	public ActionMode multiSelectActionMode;
	public ProgressBar progressBar;
	/**
	 * Kept so onDestroy can cancel it; cancel(false) does not interrupt a running background pass,
	 * it only keeps its result from being delivered.
	 */
	public AsyncTask loadTask;

	/**
	 * Static, so the scroll position outlives this instance and is restored by the next fragment
	 * created in the same process.
	 */
	public static int lastPosition = 0;

	public AlbumGridFragment() { }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {
		return inflater.inflate(R.layout.fragment_base_grid, container, false);
	}

	@Override
	public void onDestroy() {
		if(loadTask != null) {
			loadTask.cancel(false);
		}
		if(multiSelectActionMode != null) {
			multiSelectActionMode.finish();
			multiSelectActionMode = null;
		}
		try {
			View v;
			Object tag;
			// Visible cells can carry either holder type depending on the layout, and each may own
			// a pending image request that would otherwise finish after the fragment is gone.
			for (int i = 0; i < gridView.getChildCount(); i++) {
				v = gridView.getChildAt(i);
				tag = v.getTag();
				if(tag == null) {
					continue;
				}
				if(tag instanceof GridItemHolder) {
					ImageRequestTask task = ((GridItemHolder)tag).album;
					if(task != null) {
						task.cancel();
					}
				} else if(tag instanceof ItemViewHolder) {
					ImageRequestTask task = ((ItemViewHolder)tag).album;
					if(task != null) {
						task.cancel();
					}
				}
			}
		} catch(Throwable t) { BPUtils.reportError(t); }

		// A view can only have one parent, so the promo view the activity keeps is detached here
		// so it can be added to another layout later.
		if(Prefs.isPromoEnabled(getActivity())) {
			try {
				Reference<View> softPromo = ((MainActivityBase)getActivity()).firstCachedRef;
				View promo = (softPromo != null && softPromo.get() != null) ? softPromo.get() : null;
				if(promo != null) {
					ViewGroup parent = (ViewGroup) promo.getParent();
					if(parent != null) {
						parent.removeView(promo);
					}
				}
			} catch (Throwable t) {BPUtils.reportError(t);}
		}

		super.onDestroy();
	}

	@Override
	public void onPause() {
		try {
			// gridView is null if the view was never created; the exception is swallowed and the
			// previous position kept.
			lastPosition = gridView.getFirstVisiblePosition();
		} catch (Throwable ignored) {}
		super.onPause();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result for request 422 redraws the cells and refreshes the activity state.
		if(requestCode == 422 && resultCode == Activity.RESULT_OK) {
			if(adapter != null) {
				adapter.notifyDataSetChanged();
			}
			if(getActivity() instanceof MainActivityBase) {
				((MainActivityBase)getActivity()).refreshState();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void loadAlbums() {
		if(BPUtils.dynamicGridColumns) {
			// Example: portrait always gives 3 columns; landscape gives 4 on a tablet and 3
			// otherwise.
			int recommendedColumns = Prefs.isTablet(getActivity()) ? 4 : 3;
			gridView.setNumColumns(BPUtils.isPortrait(getResources()) ? 3 : recommendedColumns);
		}
		// An existing non-empty adapter is kept as is. The cache is used only when it holds a
		// SparseArrayHolder with more than one item; otherwise an empty adapter is made and
		// LoadTask 7 fills it in the background.
		if(adapter == null || adapter.isEmpty()) {
			if(LibraryHelper.cachedAlbumList != null && LibraryHelper.cachedAlbumList.get() instanceof SparseArrayHolder
					&& ((SparseArrayHolder) LibraryHelper.cachedAlbumList.get()).items.size() > 1) {
				adapter = new GridAdapter(getActivity(), (SparseArrayHolder) LibraryHelper.cachedAlbumList.get(), false);
			} else {
				adapter = new GridAdapter(getActivity(), false);
				progressBar = getView().findViewById(R.id.progress_albumgridloading);
				progressBar.setVisibility(View.VISIBLE);
				loadTask = new LoadTask(7, this, false).execute((Void)null);
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		gridView = getView().findViewById(R.id.gridview_album);
		// Must run after gridView is set, since it changes the column count, and before
		// setAdapter, since it may create the adapter.
		loadAlbums();

		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		gridView.setOnItemLongClickListener(this);
		gridView.setSelection(lastPosition);

		int type = Prefs.getAlbumListType(getActivity());
		// Types 2 and 4 get 2dp spacing and a 10dp right padding; only type 4 also gets a 10dp
		// left padding.
		if(type == 2 || type == 4) {
			gridView.setDrawSelectorOnTop(true);
			int space = BPUtils.dpToPixelsInt(getContext(), 2);
			gridView.setHorizontalSpacing(space);
			gridView.setVerticalSpacing(space);

			int leftPadding = type == 4 ? BPUtils.dpToPixelsInt(getContext(), 10) : 0;
			int topPadding = space;
			int rightPadding = BPUtils.dpToPixelsInt(getContext(), 10);
			int bottomPadding = 0;
			gridView.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
			gridView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		}
		// Fast scroll stays on when prefs cannot be loaded, or when the preference is true, which
		// is its default.
		gridView.setFastScrollEnabled(!Prefs.ensurePrefs(getActivity()) ||
				Prefs.prefs.getBoolean("show_album_quick_scroll", true));

		if(Prefs.isPromoEnabled(getActivity())) {
			RelativeLayout community = getView().findViewById(R.id.library_root);
			BaseSettingOption.showAd(getActivity(), community, gridView, 1);
		}
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(multiSelectActionMode != null) {
			SparseBooleanArray selectedItems = adapter.getSelectedItems();
			if(selectedItems != null) {
				// A set entry is deleted rather than stored as false, so the array holds only
				// selected positions; the grid's checked state is then set to match.
				boolean checked = selectedItems.get(position);
				checked = !checked;
				if(selectedItems.get(position)) {
					selectedItems.delete(position);
				} else {
					selectedItems.put(position, checked);
				}
				gridView.setItemChecked(position, checked);
				adapter.notifyDataSetChanged();
			}
			if(multiSelectActionMode != null) {
				multiSelectActionMode.setTitle(getString(R.string.X_selected, String.valueOf(gridView.getCheckedItemCount())));
			}
		} else {
			Album album = adapter.getItem(position);
			ActivityLauncher.showAlbumDetails(getActivity(), album);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		Album album = adapter.getItem(position);
		MediaDialogs.showAlbumDialog(getActivity(), album);
		return true;
	}

	@Override
	public void onSelectionChanged() {
		// Clearing the cache and the adapter forces loadAlbums to start a fresh LoadTask instead
		// of reusing stale data.
		LibraryHelper.clearAlbumCache();
		adapter = null;
		loadAlbums();
		gridView.setAdapter(adapter);
	}

	public final MultiChoiceCallback selectionCallback = new MultiChoiceCallback(this, 5);

	@Override
	public void onMultiSelectAll() {
		// Marks every index from 0 to size minus one; does nothing when the adapter has no items.
		List<?> currentAlbums = adapter.items;
		if(BPUtils.isNullOrEmpty(currentAlbums)) {
			return;
		}

		SparseBooleanArray selectedItems = adapter.getSelectedItems();
		if(selectedItems != null) {
			for(int i = 0; i < currentAlbums.size(); i++) {
				selectedItems.put(i, true);
				gridView.setItemChecked(i, true);
			}
		}
		adapter.notifyDataSetChanged();
		if(multiSelectActionMode != null) {
			multiSelectActionMode.setTitle(getString(R.string.X_selected, String.valueOf(gridView.getCheckedItemCount())));
		}
	}

	@Override
	public void onSelectionEnd() {
		if(multiSelectActionMode != null) {
			multiSelectActionMode.finish();
		}
		if(adapter != null) {
			SparseBooleanArray selectedItems = adapter.getSelectedItems();
			if(selectedItems != null) {
				selectedItems.clear();
			}
			adapter = new GridAdapter(getActivity(), LibraryQueries.getAlbums(getActivity()), adapter.largeText);
			gridView.setAdapter(adapter);
		}
		if(gridView != null) {
			gridView.setSelection(lastPosition);
		}
	}
}
