/*
 * Abstract list of artists in an ArtistAdapter. The adapter is built at once when createSource
 * returns a holder; otherwise a LoadTask on a background executor loads the artists while a
 * progress bar shows. Subclasses supply items through createSourceImpl and keep the scroll
 * position. A tap opens the artist and a long press its dialog. startMultiSelect swaps in a
 * SelectionBackgroundAdapter with multiple choice and an ActionMode, and onSelectionEnd rebuilds
 * the plain adapter.
 */
package app.ui5;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import app.adapter.ArtistAdapter;
import app.adapter.SelectionBackgroundAdapter;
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

public abstract class ArtistListFragment extends Fragment implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, MultiSelectListener {

	/** Loader for the artists */
	public AsyncTask loadTask;

	/** Main ListView that displays Artist data */
	public ListView listView;

	public ProgressBar progressBar;

	/** Main list with artist data */
	public ArtistAdapter adapter;

	/**
	 * Available ActionMode that handles selection of artists
	 */
	public ActionMode actionMode;

	public final MultiChoiceCallback actionCallback = new MultiChoiceCallback(this, 4);

	@Override
	public final void onSelectionChanged() {
		LibraryHelper.clearArtistCache();
		startLoading();
		// Until the load finishes the current adapter stays on the list; it is set again here, not
		// replaced by an empty one.
		listView.setAdapter(adapter);
	}

	@Override
	public final void onSelectionEnd() {
		if (actionMode != null)
			actionMode.finish();

		if (adapter != null) {
			SparseBooleanArray array = adapter.getCheckedPositions();
			if (array != null)
				array.clear();

			adapter = new ArtistAdapter(getActivity(), createSourceImpl());
			listView.setAdapter(adapter);
		}
		restoreScrollPosition();
	}

	/**
	 * Returning null, the default, makes onActivityCreated start a background load; a subclass
	 * that returns a holder gets its adapter at once.
	 */
	public IndexedItemHolder createSource() {
		return null;
	}

	public abstract IndexedItemHolder createSourceImpl();

	public final IndexedItemHolder loadItems() { return createSourceImpl(); }

	public final void reload() { startMultiSelect(); }

	public abstract void restoreScrollPosition();

	public abstract void saveScrollPosition();

	public final void startLoading() {
		// Looked up from the current view on each call, so this needs onCreateView to have run; a
		// layout without the bar just skips it.
		progressBar = (ProgressBar) getView().findViewById(R.id.progress_albumloading);
		if (progressBar != null)
			progressBar.setVisibility(View.VISIBLE);
		// Runs on BPUtils.backgroundExecutor rather than the default serial executor that
		// AsyncTask.execute() uses.
		loadTask = new LoadTask(6, this, false).executeOnExecutor(BPUtils.backgroundExecutor, null);
	}

	public final void startMultiSelect() {
		// A second call while selection is active ends it instead, which is what reload relies on.
		if (actionMode != null) {
			onSelectionEnd();
			return;
		}
		if (listView == null || adapter == null || adapter.isEmpty())
			return;

		BPUtils.vibrate2(getActivity());

		SparseBooleanArray array = adapter.getCheckedPositions();
		if (array != null)
			array.clear();

		saveScrollPosition();

		// Stored in the ArtistAdapter field, so adapter.items and getCheckedPositions keep working
		// during selection.
		adapter = new SelectionBackgroundAdapter(getActivity(), createSourceImpl());
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.clearChoices();
		listView.setAdapter(adapter);
		actionMode = getActivity().startActionMode(actionCallback);
		restoreScrollPosition();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_albums, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		listView = ((ListView) this.getView().findViewById(R.id.list_albums));

		listView.setSmoothScrollbarEnabled(true);

		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);

		if (adapter == null || adapter.isEmpty()) {
			IndexedItemHolder source = createSource();
			if (source != null) {
				adapter = new ArtistAdapter(getActivity(), source);
			} else {
				// When loading starts here, adapter may still be null, and setAdapter(null) leaves
				// the list empty for now.
				startLoading();
			}
		}
		listView.setAdapter(adapter);
		listView.setFastScrollEnabled(true);
		listView.setFastScrollEnabled(Prefs.isArtistQuickScroll(getActivity()));
		restoreScrollPosition();
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		if (loadTask != null) {
			// cancel(false) does not interrupt a running load, but AsyncTask then skips
			// onPostExecute.
			loadTask.cancel(false);
		}
		if (actionMode != null)
			actionMode.finish();
		super.onDestroy();
	}

	@Override
	public final void onPause() {
		saveScrollPosition();
		super.onPause();
	}

	// Handle item clicks
	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (adapter != null) {

			if (actionMode == null) {
				// Reads the items array directly by list position, so positions must match array
				// indices.
				Artist artist = adapter.items[position];
				ActivityLauncher.showArtist(getActivity(), artist);
			} else {
				SparseBooleanArray array = adapter.getCheckedPositions();
				if (array != null) {
					// Toggle: a first tap on position 2 stores true and a second deletes key 2, so
					// only checked positions stay in the array.
					boolean checked = !array.get(position);
					if (checked) {
						array.put(position, checked);
					} else {
						array.delete(position);
					}
					this.listView.setItemChecked(position, checked);
					adapter.notifyDataSetChanged();
				}
				if (actionMode != null)
					actionMode.setTitle(getString(R.string.X_selected, String.valueOf(this.listView.getCheckedItemCount())));
			}
		}
	}

	// On long item click
	@Override
	public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		if (adapter == null)
			return false;

		Artist artist = adapter.items[position];
		MediaDialogs.showArtistDialog(getActivity(), artist);
		// Returning true consumes the long press so no click follows, in and out of selection
		// mode.
		return true;
	}

	@Override
	public final void onMultiSelectAll() {
		Artist[] items = adapter.items;
		if (!BPUtils.isArrayEmpty(items)) {
			SparseBooleanArray array = adapter.getCheckedPositions();
			if (array != null) {
				// Checks every index in both the array and the list; with 4 artists the title
				// shows 4 regardless of earlier checks.
				for (int i = 0; i < items.length; i++) {
					array.put(i, true);
					this.listView.setItemChecked(i, true);
				}
			}
			adapter.notifyDataSetChanged();
			if (actionMode != null)
				actionMode.setTitle(getString(R.string.X_selected, String.valueOf(this.listView.getCheckedItemCount())));
		}
	}

}
