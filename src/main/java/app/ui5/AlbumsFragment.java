/*
 * Shows the library's albums in a list and lets the user open an album, long-press it for a
 * dialog, or tick several albums in a multi-select mode. Albums come either from LibraryHelper's
 * cached album holder or from a background MediaLoadTask, and an empty adapter sits on the list
 * until the task has run. The scroll position is kept in static fields on pause and restored
 * whenever the list gets a new adapter. The ActionMode field and the adapter's checked-item array
 * together hold the selection, and ending the selection finishes the mode and clears that array.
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import java.util.ArrayList;
import java.util.List;

import app.adapter.SongListAdapter;
import app.library.ActivityLauncher;
import app.library.SparseArrayHolder;
import app.library.LibraryHelper;
import app.library.LibraryQueries;
import app.library.MediaDialogs;
import app.library.MultiSelectListener;
import app.library.Prefs;
import app.media.Album;
import app.ads.banner.BaseSettingOption;
import app.ui2.MediaLoadTask;
import app.ui4.MainActivityBase;
import app.ui4.MultiChoiceCallback;

public class AlbumsFragment extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, MultiSelectListener {
	public AsyncTask loadTask;
	public ActionMode actionMode;
	public ListView listView;
	public SongListAdapter adapter;
	/**
	 * Static, so the saved position outlives this fragment instance and is reused by the next one
	 * created in the same process.
	 */
	public static int lastScrollPosition, lastScrollOffset;
	public ProgressBar loadingProgress;
	
	/**
	 * Clears the cached album list so that loadAlbums reloads fresh data instead of reusing the
	 * cache.
	 */
	@Override
	public final void onSelectionChanged() {
		LibraryHelper.clearAlbumCache();
		loadAlbums();
		listView.setAdapter(adapter);
	}
	
	@Override
	public final void onSelectionEnd() {
		// Finish the action mode before resetting the adapter, so the title and selection UI go
		// away along with the checks.
		if(actionMode != null) {
			actionMode.finish();
		}
		if(adapter != null) {
			SparseBooleanArray arr = adapter.getCheckedItems();
			if(arr != null) {
				arr.clear();
			}
			// Replaces the adapter with a fresh album query, which drops any remaining checked
			// state, then restores the saved scroll position.
			adapter = new SongListAdapter(getActivity(), LibraryQueries.getAlbums(getActivity()));
			listView.setAdapter(adapter);
		}
		listView.setSelectionFromTop(lastScrollPosition, lastScrollOffset);
	}

	public final MultiChoiceCallback reloadListener = new MultiChoiceCallback(this, 6);
	
	/**
	 * Needs the fragment's view to exist, because getView() is dereferenced directly.
	 */
	public final void loadAlbums() {
		loadingProgress = (ProgressBar) getView().findViewById(R.id.progress_albumloading);
		if(loadingProgress != null) {
			loadingProgress.setVisibility(View.VISIBLE);
		}
		// An empty placeholder adapter, so the list has something valid to show while the
		// background task runs.
		adapter = new SongListAdapter(getActivity(), new ArrayList<Album>(0), false);
		loadTask = new MediaLoadTask(this, getActivity().getApplicationContext(), 5).executeOnExecutor(BPUtils.backgroundExecutor, new Void[]{null});
	}
	
	public final void saveScrollPosition() {
		try {
			// If listView is still null, the exception is swallowed and the previous static values
			// are kept.
			lastScrollPosition = listView.getFirstVisiblePosition();
			View itemview = listView.getChildAt(0);
			// The offset is the first visible row's top edge in pixels, usually zero or negative;
			// it is 0 when no child is laid out.
			lastScrollOffset = itemview == null ? 0 : itemview.getTop();
		} catch (Throwable t) {  }
	}
	
	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		listView = (ListView)getView().findViewById(R.id.list_albums);
		listView.setSmoothScrollbarEnabled(true);
		// When preferences cannot be initialised, fast scroll defaults to on.
		listView.setFastScrollEnabled(Prefs.initPreferences(getActivity())?Prefs.prefs.getBoolean("show_album_quick_scroll", true):true);
	
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		
		if(adapter == null || adapter.isEmpty()) {
			// The cached holder is reused only when it has more than three items; a smaller or
			// missing cache triggers a full reload.
			if(LibraryHelper.cachedAlbumList != null && LibraryHelper.cachedAlbumList.get() instanceof SparseArrayHolder && ((SparseArrayHolder) LibraryHelper.cachedAlbumList.get()).items.size() > 3) {
				adapter = new SongListAdapter(getActivity(), (SparseArrayHolder) LibraryHelper.cachedAlbumList.get());
			} else
				loadAlbums();
		}
		
		listView.setAdapter(adapter);
		listView.setSelectionFromTop(lastScrollPosition, lastScrollOffset);
		if(Prefs.shouldShowPromo(getActivity())) {
			BaseSettingOption.showAd(getActivity(), (RelativeLayout) getView().findViewById(R.id.library_root), listView, 1);
		}
		
		// super is called last, after the list is wired up and the ad is placed.
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Acts only on request code 422 with RESULT_OK; other results just go to super.
		if (requestCode == 422 && resultCode == Activity.RESULT_OK) {

			if(adapter != null) {
				adapter.notifyDataSetChanged();
			}
			if(getActivity() instanceof MainActivityBase) {
				((MainActivityBase)getActivity()).refreshLibrary();
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_albums, container, false);
	}
	
	@Override
	public final void onDestroy() {
		// cancel(false) does not interrupt a task that is already running, so the reference is
		// nulled in any case.
		if(loadTask != null) loadTask.cancel(false);
        loadTask = null;
        
        if(actionMode != null) actionMode.finish();
        
        if(Prefs.shouldShowPromo(getActivity())) {
        	try {
        		MainActivityBase act = (MainActivityBase)getActivity();
        		// A View can have only one parent, so the activity's cached promo view is detached
        		// here and can then be attached again elsewhere; a failed cast is caught and
        		// reported.
        		View promoView = act.firstCachedRef != null ? (View) act.firstCachedRef.get() : null;
        		if(promoView != null) {
        			ViewGroup p = (ViewGroup)promoView.getParent();
        			if(p != null) p.removeView(promoView);
        		}
        	} catch (Throwable t) {
        		BPUtils.reportError(t);
        	}
        }
		super.onDestroy();
	}

	@Override
	public final void onItemClick(AdapterView<?> adapterview, View view, int position, long id) {
		if(actionMode != null) {
            SparseBooleanArray arr = adapter.getCheckedItems();
            if(arr != null) {
				final boolean isItemChecked = arr.get(position);
				final boolean checked = !isItemChecked;
				// Toggles the tap: a checked entry is deleted from the sparse array, and an
				// unchecked one is stored as true. The ListView's own checked state is kept in
				// step, because the title count is read from it.
				if(isItemChecked) arr.delete(position);
				else arr.put(position, checked);
	            listView.setItemChecked(position, checked);
	            adapter.notifyDataSetChanged();
            }
    		if(actionMode != null) {
    			actionMode.setTitle(getString(R.string.X_selected, String.valueOf(listView.getCheckedItemCount())));
    		}
		} else {
			// Outside selection mode a tap opens the album's details.
			Album album = adapter.getItem(position);
			ActivityLauncher.showAlbumDetails(getActivity(), album);
		}
	}
	
	@Override
	public final boolean onItemLongClick(AdapterView<?> adapterview, View view, int position, long id) {
		// A long press always opens the album dialog and consumes the event; it never starts
		// selection from here.
		Album album = adapter.getItem(position);
		MediaDialogs.showAlbumDialog(getActivity(), album);
		return true;
	}
	
	@Override
	public final void onMultiSelectAll() {
		List<?> items = adapter.items;
		if(!BPUtils.isEmpty(items)) {
			SparseBooleanArray arr = adapter.getCheckedItems();
			if(arr != null) {
				// Marks every index from 0 to size-1 in both the adapter's array and the ListView,
				// so both report the same count.
				for(int i = 0;i<items.size();i++) {
					arr.put(i, true);
					listView.setItemChecked(i, true);
				}
			}
			adapter.notifyDataSetChanged();
			if(actionMode != null) {
				actionMode.setTitle(getString(R.string.X_selected, String.valueOf(listView.getCheckedItemCount())));
			}
		}
	}
	
	@Override
	public final void onPause() {
		saveScrollPosition();
		super.onPause();
	}
}
