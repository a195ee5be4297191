/*
 * Shows Genre entries in a ListView. It reuses a cached Genre array when a suitable one exists and
 * otherwise starts a background load that fills the adapter. onActivityCreated builds the adapter
 * once, picks the row layout from the "genre_viewtype" preference, wires the click handlers and
 * restores the scroll position. onPause stores that position in static fields, so the next
 * instance of the fragment reopens at the same place. Clicks map the row position into
 * adapter.genres and pass the Genre to a launcher or dialog helper, and onDestroy cancels any
 * pending load.
 */
package app.ui5;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.adapter.AlbumListAdapter;
import app.library.ActivityLauncher;
import app.library.AlbumArtCollector;
import app.library.LibraryHelper;
import app.library.MediaDialogs;
import app.library.TypefaceLoader;
import app.scanner.LoadTask;
import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import app.media.Genre;

@SuppressLint("NewApi")
public class AlbumsByGroupFragment extends Fragment implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {
    public AlbumListAdapter adapter;
    public ListView listView;
    public boolean showByYear = false;
    public AsyncTask loadTask;
    /**
     * Static, so the scroll position outlives a single fragment instance. onPause writes it and
     * onActivityCreated reads it, and both start at 0 before any pause.
     */
    public static int savedFirstPosition, savedTopOffset;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        listView = (ListView) getView().findViewById(R.id.list_albums);

        Bundle arg = getArguments();
        String viewSetting = PreferenceManager
                .getDefaultSharedPreferences(getActivity())
                .getString("genre_viewtype", "Big List");
        // Any setting other than "Big List" gives view type 1. "Big List", which is also the
        // default when nothing is stored, gives 2.
        int viewMode = 1;
        if (viewSetting.equals("Big List")) {
            viewMode = 2;
        }
        if (arg != null) {
            showByYear = arg.getBoolean("Year", false);
        }
        // The adapter is rebuilt only when it is absent or empty, so a retained adapter that
        // already holds rows keeps them and no second load starts.
        if (this.adapter == null || this.adapter.isEmpty()) {
            FragmentActivity a = getActivity();
            adapter = new AlbumListAdapter();
            adapter.viewType = viewMode;
            adapter.context = a;
            adapter.inflater = LayoutInflater.from(a);
            adapter.typeface = TypefaceLoader.getRegular(a);
            adapter.genreLoader = new AlbumArtCollector(a);
            // Starts empty; the cache or the load below fills it.
            adapter.genres = new Genre[0];
            // The cache is used only outside the year view and only when it holds a Genre array
            // with at least two entries. For example, a cached array of length 1, or any cache in
            // the year view, falls through to LoadTask.
            if (!showByYear && LibraryHelper.cachedPlaylist != null
                    && LibraryHelper.cachedPlaylist.get() instanceof Genre[]
                    && ((Genre[]) LibraryHelper.cachedPlaylist.get()).length > 1) {
                adapter.genres = (Genre[]) LibraryHelper.cachedPlaylist.get();
                adapter.notifyDataSetChanged();
            } else {
                ProgressBar pb = (ProgressBar) getView().findViewById(
                        R.id.progress_albumloading);
                // The view lookup can return null, so the bar is only shown when it is found.
                if (pb != null) {
                    pb.setVisibility(View.VISIBLE);
                }
                // The handle is kept so onDestroy can cancel the load. It runs on the shared
                // background executor rather than the default serial one.
                loadTask = new LoadTask(14, this, false).executeOnExecutor(BPUtils.backgroundExecutor, (Void)null);
            }

        }
        listView.setAdapter(this.adapter);
        listView.setSmoothScrollbarEnabled(true);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        listView.setSelectionFromTop(savedFirstPosition, savedTopOffset);

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_albums, container, false);
    }

    @Override
    public void onDestroy() {
        if (loadTask != null)
            loadTask.cancel(true);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View v, int pos, long arg3) {
        Genre al = null;
        // A position at or past the end of the array leaves al null, and that null is passed on to
        // showGenre unchanged.
        if (pos < adapter.genres.length)
            al = adapter.genres[pos];
        ActivityLauncher.showGenre(al, getActivity());
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> arg0, View v, int pos,
            long arg3) {
        Genre al = null;
        // Same bounds rule as onItemClick: an out-of-range position sends a null Genre to the
        // dialog, and the long press is always consumed.
        if (pos < adapter.genres.length)
            al = adapter.genres[pos];
        MediaDialogs.showGenreDialog(al, getActivity());
        return true;
    }

    @Override
    public void onPause() {
        try {
            // Any failure while reading the position is swallowed so the pause always proceeds.
            // The offset is the first visible child's top in pixels, or 0 when no child exists.
            savedFirstPosition = listView.getFirstVisiblePosition();
            View v = listView.getChildAt(0);
            savedTopOffset = (v == null) ? 0 : v.getTop();
        } catch (Throwable t) {
        }
        super.onPause();
    }
}
