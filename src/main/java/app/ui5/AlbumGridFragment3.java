/*
 * Shows library genres in a grid through a FolderGenreAdapter. onActivityCreated builds the
 * adapter when it is missing or empty. It fills the adapter at once from
 * LibraryHelper.cachedPlaylist, or, when that cannot be used or the "Year" argument is set, it
 * shows the progress bar and starts a LoadTask that is handed this fragment. It then wires the
 * click handlers and scrolls to the static savedPosition, which onPause stores. Taps open the
 * genre, long presses open its dialog, and onDestroy cancels any pending load.
 */
package app.ui5;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import app.library.ActivityLauncher;
import app.library.AlbumArtCollector;
import app.library.LibraryHelper;
import app.library.MediaDialogs;
import app.library.TypefaceLoader;
import app.media.Genre;
import app.media.MediaItem2;
import app.scanner.LoadTask;
import app.ui4.FolderGenreAdapter;

@SuppressLint("NewApi")
public class AlbumGridFragment3 extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    public GridView gridView;
    /**
     * Static, so every instance shares it and it outlives the fragment; onPause writes it and
     * onActivityCreated applies it.
     */
    public static int savedPosition = 0;
    public FolderGenreAdapter adapter;
    public boolean byYear = false;
    public AsyncTask loadTask;
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        gridView = (GridView)getView().findViewById(R.id.gridview_album);

        Bundle args = getArguments();
        if (args != null) {
        	byYear = args.getBoolean("Year", false);
        }
        // A non-empty adapter kept from an earlier view is reattached unchanged, without
        // reloading.
        if (adapter == null || adapter.isEmpty()) {
			FragmentActivity activity = getActivity();
			FolderGenreAdapter genreAdapter = new FolderGenreAdapter(activity, 1);
			TypefaceLoader.getRegular(activity);
			genreAdapter.typeface = TypefaceLoader.getBold(activity);
			TypefaceLoader.getLight(activity);
			genreAdapter.documents = new AlbumArtCollector(activity);
			// Starting with an empty array keeps the length checks in the click handlers valid
			// before any data arrives.
			genreAdapter.dataArray = new Genre[0];
			activity.getString(R.string.tracks_lowercase);
			adapter = genreAdapter;
            // Loads in the background when sorting by year, or when the cache is absent, cleared,
            // or holds one entry or fewer; a cached array of length 1 therefore still triggers a
            // load.
            if (byYear || LibraryHelper.cachedPlaylist == null || LibraryHelper.cachedPlaylist.get() == null ||
            		((MediaItem2[]) LibraryHelper.cachedPlaylist.get()).length <= 1) {
            	ProgressBar progress = (ProgressBar)getView().findViewById(R.id.progress_albumgridloading);
            	if (progress != null) {
            		progress.setVisibility(View.VISIBLE);
            	}
            	this.loadTask = new LoadTask(15, this, false).executeOnExecutor(BPUtils.backgroundExecutor, (Void)null);
            } else {
            	Genre[] genres = (Genre[]) LibraryHelper.cachedPlaylist.get();
            	if (genres == null) {
            		adapter.dataArray = new Genre[0];
            	} else {
            		adapter.dataArray = genres;
            	}
            	adapter.notifyDataSetChanged();
            }
        } 
        gridView.setAdapter(adapter);
        gridView.setSmoothScrollbarEnabled(true);
        gridView.setOnItemClickListener(this);
        gridView.setOnItemLongClickListener(this);
        gridView.setSelection(savedPosition);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_base_grid, container, false);
    }

    @Override
    public void onDestroy() {
        if (this.loadTask != null)
        	this.loadTask.cancel(true);
    	super.onDestroy();
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
		Genre[] items = (Genre[]) adapter.dataArray;
		// An out-of-range position passes null instead of throwing; with 3 genres, pos 3 yields
		// null.
		ActivityLauncher.showGenre(items.length > pos ? items[pos] : null, getActivity());
    }

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View v, int pos, long id) {
		Genre[] items = (Genre[]) adapter.dataArray;		
		Genre genre = items.length > pos ? items[pos] : null;
		MediaDialogs.showGenreDialog(genre, getActivity());
		return true;
	}
	
	@Override
	public void onPause() {
    	try {
    		// gridView is set only in onActivityCreated, so the catch covers a pause before that;
    		// savedPosition then keeps its old value.
    		savedPosition = gridView.getFirstVisiblePosition();
    	} catch (Throwable e) { }
		super.onPause();
	}
}
