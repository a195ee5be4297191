/*
 * Shows artists in a grid through an AlbumAdapter and supports multi-selection while an ActionMode
 * is active. createAdapter fills the adapter from the cached artist list, or starts it empty and
 * launches a LoadTask. onActivityCreated sets columns, fast scroll, padding and listeners before
 * attaching the adapter. While actionMode is set, taps toggle positions in both the adapter's
 * checked array and the grid; otherwise taps open the artist. Ending the selection clears the
 * checks and rebuilds the adapter from a fresh artist query.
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
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import app.adapter.AlbumAdapter;
import app.adapter.ViewHolder;
import app.library.ActivityLauncher;
import app.library.ArtworkTask;
import app.library.IndexedItemHolder;
import app.library.LibraryHelper;
import app.library.LibraryQueries;
import app.library.MediaDialogs;
import app.library.MultiSelectListener;
import app.library.Prefs;
import app.media.Artist;
import app.scanner.LoadTask;
import app.ui4.MultiChoiceCallback;

public class AlbumGridSelectFragment extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, MultiSelectListener {
    public GridView gridView;
    public AlbumAdapter adapter;
    /**
     * Static scroll position shared across instances, written in onPause and read by
     * restorePosition.
     */
    public static int savedPosition = 0;
    /**
     * Non-null while selection mode is active; onItemClick uses it to choose between opening an
     * artist and toggling a check.
     */
    public ActionMode actionMode;
    public AsyncTask loadTask;
    public final MultiChoiceCallback callback = new MultiChoiceCallback(this, 7);
    
    public AlbumGridSelectFragment() {
        super();
    }
    
    @Override
    public void onSelectionChanged() {
    	// The artist cache is dropped, so createAdapter below queries again instead of reusing the
    	// old holder.
    	LibraryHelper.clearArtistCache();
    	createAdapter();
        // createAdapter replaces the adapter field with a new object, so the grid must be pointed
        // at it again.
        gridView.setAdapter(adapter);
    }
    
    @Override
    public void onSelectionEnd() {
		if (actionMode != null) {
			actionMode.finish();
		}
    	if (adapter != null) {
	    	// Checks are cleared first, then a new adapter is built from a query run directly on
	    	// this thread, keeping the old viewType.
	    	SparseBooleanArray array = adapter.getCheckedPositions();
    		if (array != null) {
    			array.clear();
    		}
    		adapter = new AlbumAdapter(getActivity(), 
    				LibraryQueries.getArtists(getActivity(), true), 
    				adapter.viewType);
    		gridView.setAdapter(adapter);
    	}
    	this.restorePosition();
    }
    
	public final void createAdapter() {
    	// The "size" argument sets the column count; a missing argument or 0 falls back to 1,
    	// since getInt returns 0 when the key is absent.
    	int columnCount = 1;
		Bundle args = getArguments();
		if (args != null)
			columnCount = args.getInt("size");
		columnCount = columnCount == 0 ? 1 : columnCount;
    	
		// Reuses the cached artist list when its soft reference still holds it; otherwise it starts
		// empty and loads in the background.
		if (LibraryHelper.cachedArtistList != null && LibraryHelper.cachedArtistList.get() != null) {
			adapter = new AlbumAdapter(getActivity(), 
					(IndexedItemHolder) LibraryHelper.cachedArtistList.get(),
					columnCount);
		} else {
			adapter = new AlbumAdapter(getActivity(), null, columnCount);
	        // execute() runs on AsyncTask's default executor, not BPUtils.backgroundExecutor.
	        loadTask = new LoadTask(10, this, false).execute((Void)null);
		}
    }
    
    public final void restorePosition() {
        gridView.setSelection(savedPosition);    	
    }
    
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        gridView = (GridView)getView().findViewById(R.id.gridview_album);
        if (BPUtils.gridColumnsEnabled) {
        	boolean isTablet = Prefs.isTablet(getActivity());
        	// Both orientations resolve to the same count: 4 columns on tablets and 3 otherwise,
        	// so a phone in landscape gets 3.
        	int portraitNum = isTablet ? 4 : 3;
        	int landscapeNum = isTablet ? 4 : 3;
        	gridView.setNumColumns(BPUtils.isPortrait(this.getResources()) ? portraitNum : landscapeNum);
        }
        gridView.setFastScrollEnabled(Prefs.isArtistQuickScroll(getActivity()));
        // Padding is given in dp and converted to pixels for the device density: 10 on the right
        // and 1 on top.
        int paddingRight = BPUtils.dpToPixelsInt(getContext(), 10);
        int paddingTop = BPUtils.dpToPixelsInt(getContext(), 1);
        gridView.setPadding(0, paddingTop, paddingRight, 0);
        gridView.setOnItemClickListener(this);
        gridView.setOnItemLongClickListener(this);
        if (adapter == null || adapter.isEmpty()) {
        	createAdapter();
        }
       	gridView.setAdapter(adapter);
        restorePosition();
       	super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_base_grid, container, false);
    }

    @Override
    public void onDestroy() {
    	// cancel(false) marks the task cancelled without interrupting work already running.
    	if (loadTask != null)
    		loadTask.cancel(false);
    	if (this.actionMode != null) {
    		this.actionMode.finish();
    		this.actionMode = null;
    	}
    	
    	// Only views currently attached to the grid are visited; each one's pending artwork
    	// request is cancelled.
    	for (int i=0; i<gridView.getChildCount(); i++) {
    		View vi = gridView.getChildAt(i);
    		final Object tag = vi.getTag();
			if (tag instanceof ViewHolder) {
				final ViewHolder holder = (ViewHolder) tag;
				ArtworkTask task = holder.request;
				if (task != null) {
					task.cancel();
				}
			}
    	}
    	super.onDestroy();
   }

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
		if (adapter != null) {
	        if (actionMode == null) {
	        	ActivityLauncher.showArtist(getActivity(), adapter.getItem(pos));
	        } else {
				SparseBooleanArray checked = this.adapter.getCheckedPositions();
				if (checked != null) {
	        		// Toggles the position; unchecking deletes the key rather than storing false,
	        		// so the array holds only checked entries; tapping a checked pos 2, for
	        		// example, removes it.
	        		boolean value = !checked.get(pos);
	        		if (value) {
	        			checked.put(pos, value);
	        		} else {
	        			checked.delete(pos);
	        		}
	        		// The grid's own checked state is kept in step because the title below counts
	        		// it through getCheckedItemCount.
	        		gridView.setItemChecked(pos, value);
	        		adapter.notifyDataSetChanged();
				}

				if (actionMode != null) {
                actionMode.setTitle(getString(R.string.X_selected, String.valueOf(gridView.getCheckedItemCount())));
				}
	        }
		}
    }

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View v, int pos, long id) {
		if (adapter == null)
			return false;
		Artist artist = adapter.getItem(pos);
		MediaDialogs.showArtistDialog(getActivity(), artist);
		return true;
	}

	@Override
	public void onPause() {
    	try {
    		// gridView is null until onActivityCreated runs, so failures are swallowed and the
    		// last saved position stays.
    		savedPosition = gridView.getFirstVisiblePosition();
    	} catch (Throwable e) { }
		super.onPause();
	}
	
	@Override
	public void onMultiSelectAll() {
		// Nothing happens when BPUtils.isArrayEmpty reports the items empty; otherwise every index
		// from 0 to length-1 is marked in both the adapter and the grid, so five artists give
		// positions 0 to 4.
		Artist[] artists = adapter.items;
		if (BPUtils.isArrayEmpty(artists))
			return;
		SparseBooleanArray array = adapter.getCheckedPositions();
		if (array != null) {
    		for (int a=0; a< artists.length; a++) {
    			array.put(a, true);
    			gridView.setItemChecked(a, true);
    		}
		}
		adapter.notifyDataSetChanged();
		if (actionMode != null) {
			actionMode.setTitle(getString(R.string.X_selected, String.valueOf(gridView.getCheckedItemCount())));
		}
	}
}
