/*
 * Abstract grid of artist entries shown through an AlbumAdapter, filled later by a LoadTask, with
 * subclasses supplying items through createSource and keeping the scroll position. Outside
 * selection, a tap opens the artist and a long press opens its dialog. startMultiSelect swaps in a
 * GenreSelectionAdapter2 with multiple choice and an ActionMode, and taps then toggle checks.
 * onSelectionEnd finishes that mode and rebuilds the plain adapter.
 */
package app.ui5;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import app.adapter.AlbumAdapter;
import app.adapter.GenreSelectionAdapter2;
import app.adapter.ViewHolder;
import app.library.ActivityLauncher;
import app.library.IndexedItemHolder;
import app.library.LibraryHelper;
import app.library.MediaDialogs;
import app.library.MultiSelectListener;
import app.library.Prefs;
import app.media.Artist;
import app.scanner.LoadTask;
import app.ui4.MultiChoiceCallback;

import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

abstract public class AlbumListFragment extends Fragment implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, MultiSelectListener {

	/**
	 * Main grid with the items
	 */
	public GridView gridView;

	/**
	 * Adapter that holds the items
	 */
	public AlbumAdapter adapter;

	/**
	 * AsyncTask that loads the items
	 */
	public AsyncTask loadTask;

	/**
	 * Available ActionMode that handles selection of items
	 */
	public ActionMode actionMode;

	/**
	 * One callback shared by every selection session; startMultiSelect hands it to
	 * startActionMode.
	 */
	public final MultiChoiceCallback actionCallback = new MultiChoiceCallback(this, 3);

	@Override
	public final void onSelectionChanged() {
		// The list data is cached, so it is dropped first. An empty adapter is set at once, and the
		// new LoadTask fills it later.
		LibraryHelper.clearArtistCache();
		adapter = new AlbumAdapter(getActivity(), null, 1);
		loadTask = new LoadTask(5, this, false).execute(new Void[] { null });
		gridView.setAdapter(adapter);
	}

	@Override
	public final void onSelectionEnd() {
		if (actionMode != null) {
			actionMode.finish();
		}
		if (adapter != null) {
			SparseBooleanArray array = adapter.getCheckedPositions();
			if (array != null) {
				array.clear();
			}
			// Builds a plain AlbumAdapter from a fresh createSource() with the same viewType,
			// replacing the selection adapter; the old adapter's checks were cleared just above.
			adapter = new AlbumAdapter(getActivity(), createSource(), adapter.viewType);
			gridView.setAdapter(adapter);
		}
		restoreScrollPosition();
	}

	public abstract void restoreScrollPosition();

	public abstract void saveScrollPosition();

	public abstract IndexedItemHolder createSource();

	public final IndexedItemHolder loadItems() { return createSource(); }

	/**
	 * Acts as a toggle through startMultiSelect: it ends an active selection or starts a new one.
	 */
	public final void refresh() { startMultiSelect(); }

	public final void startMultiSelect() {
		if (actionMode != null) {
			onSelectionEnd();
			return;
		}
		// No grid, no adapter or an empty list leaves everything unchanged, without the vibration.
		if (gridView == null || adapter == null || adapter.isEmpty())
			return;

		BPUtils.vibrate2(getActivity());

		SparseBooleanArray array = adapter.getCheckedPositions();
		if (array != null) {
			array.clear();
		}

		// Saved before the adapter swap and restored after it, so entering selection keeps the
		// user at the same place.
		saveScrollPosition();

		// Uses fresh items and the current viewType; the selection adapter is kept in the
		// AlbumAdapter field, so the rest of the class uses it unchanged.
		adapter = new GenreSelectionAdapter2(getActivity(), createSource(), adapter.viewType);

		gridView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
		gridView.clearChoices();
		gridView.setAdapter(adapter);
		// A non-null actionMode is what makes onItemClick toggle checks and the next
		// startMultiSelect end the selection.
		actionMode = getActivity().startActionMode(actionCallback);
		restoreScrollPosition();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_base_grid, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		gridView = (GridView) getView().findViewById(R.id.gridview_album);

		gridView.setOnItemClickListener(this);
		gridView.setOnItemLongClickListener(this);
		gridView.setFastScrollEnabled(Prefs.isArtistQuickScroll(getActivity()));

		// An adapter that still holds items is reused as is; only a missing or empty one triggers
		// a new load.
		if (adapter == null || adapter.isEmpty()) {
			adapter = new AlbumAdapter(getActivity(), null, 1);
			loadTask = new LoadTask(5, this, false).execute(new Void[] { null });
		}
		gridView.setAdapter(adapter);
		restoreScrollPosition();
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		if (loadTask != null) {
			// With cancel(false) a running load is not interrupted, but AsyncTask then calls
			// onCancelled instead of onPostExecute.
			loadTask.cancel(false);
		}
		if (actionMode != null) {
			actionMode.finish();
			actionMode = null;
		}
		// Cancels any pending request kept in the ViewHolder tag of each visible cell, so none
		// completes against a destroyed fragment.
		for (int i = 0; i < gridView.getChildCount(); i++) {
			Object tag = gridView.getChildAt(i).getTag();
			if (tag != null && tag instanceof ViewHolder) {
				ViewHolder h = (ViewHolder) tag;
				if (h.request != null) {
					h.request.cancel();
				}
			}
		}
		super.onDestroy();
	}

	@Override
	public final void onPause() {
		saveScrollPosition();
		super.onPause();
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (adapter == null)
			return;

		if (actionMode == null) {
			Artist artist = adapter.getItem(position);
			ActivityLauncher.showArtist(getActivity(), artist);
		} else {
			SparseBooleanArray checkedPositions = adapter.getCheckedPositions();
			if (checkedPositions != null) {
				// Toggle: a first tap on position 3 stores put(3, true) and a second tap deletes
				// key 3, so the array only ever holds checked positions.
				boolean value = !checkedPositions.get(position);
				if (value) {
					checkedPositions.put(position, value);
				} else {
					checkedPositions.delete(position);
				}
				// The grid's own check state is kept in step so getCheckedItemCount below matches,
				// and notifyDataSetChanged redraws the cells.
				this.gridView.setItemChecked(position, value);
				adapter.notifyDataSetChanged();
			}
			if (actionMode != null)
				actionMode.setTitle(getString(R.string.X_selected, String.valueOf(this.gridView.getCheckedItemCount())));
		}
	}

	@Override
	public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		if (adapter == null)
			return false;

		Artist artist = adapter.getItem(position);
		MediaDialogs.showArtistDialog(getActivity(), artist);
		// Returning true consumes the long press, so no click follows it; this holds in selection
		// mode too.
		return true;
	}

	@Override
	public final void onMultiSelectAll() {
		Artist[] items = adapter.items;
		if (!BPUtils.isArrayEmpty(items)) {
			SparseBooleanArray array = adapter.getCheckedPositions();
			if (array != null) {
				// Checks indices 0 to length - 1 in both the adapter's array and the grid; with 5
				// items the title then shows 5, whatever was checked before.
				for (int i = 0; i < items.length; i++) {
					array.put(i, true);
					this.gridView.setItemChecked(i, true);
				}
			}
			adapter.notifyDataSetChanged();
			if (actionMode != null)
				actionMode.setTitle(getString(R.string.X_selected, String.valueOf(this.gridView.getCheckedItemCount())));
		}
	}

}
