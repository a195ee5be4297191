/*
 * Shows one artist's albums in a grid. The artist comes from the fragment arguments, and a
 * background LoadTask loads the albums. A tap opens the album page and a long press opens the
 * album dialog. The task handle is kept so onDestroy can cancel it, and refresh replaces it with a
 * new run of the same load. An adapter kept from an earlier view creation is reattached without
 * reloading.
 */
package app.ui5;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.GridView;
import android.widget.ProgressBar;

import app.adapter.GridAdapter;
import app.library.ActivityLauncher;
import app.library.MediaDialogs;
import app.library.Prefs;
import app.media.Album;
import app.media.Artist;
import app.scanner.LoadTask;
import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

/**
 * Grid of the albums of one artist.
 */
public class AlbumGridFragment2 extends BaseFragment implements
        OnItemClickListener, OnItemLongClickListener {

    /**
     * Null until a load has produced one. Both click handlers return early while it is null.
     */
    public GridAdapter adapter;
    public GridView gridView;
    public Artist artist;
    /**
     * Holds the most recently started load so that onDestroy can cancel it.
     */
    public AsyncTask loadTask;

    @Override
    public final View onCreateView(LayoutInflater inf, ViewGroup cont, Bundle savedInstanceState) {
        return inf.inflate(R.layout.fragment_base_grid, cont, false);
    }

    @Override
    public final void refresh() {
        loadTask = new LoadTask(8, this, false)
                .executeOnExecutor(BPUtils.backgroundExecutor, (Void) null);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        gridView = getView().findViewById(R.id.gridview_album);
        Bundle arg = getArguments();
        artist = (Artist) arg.getSerializable("Artist");
        // Without an artist there is nothing to load, so the hosting activity is closed and no
        // listeners are attached.
        if (artist == null) {
            getActivity().finish();
            return;
        }
        if (adapter == null) {
            // The loading spinner is made visible only below API 22.
            if (!BPUtils.sdkAtLeast22) {
                ProgressBar progress = (ProgressBar) getView().findViewById(R.id.progress_albumgridloading);
                if (progress != null) progress.setVisibility(View.VISIBLE);
            }
            loadTask = new LoadTask(8, this, false)
                    .executeOnExecutor(BPUtils.backgroundExecutor, (Void) null);
        } else {
            // This runs only when an adapter is being reused. Non-tablet devices on API 23 and up
            // get three columns; otherwise the column count is left as configured.
            if (!Prefs.isTablet(getActivity()) && BPUtils.sdkAtLeast23) {
                gridView.setNumColumns(3);
            }
            gridView.setAdapter(adapter);
        }
        gridView.setSmoothScrollbarEnabled(true);
        gridView.setFastScrollEnabled(true);
        gridView.setScrollbarFadingEnabled(true);
        gridView.setOnItemClickListener(this);
        gridView.setOnItemLongClickListener(this);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public final void onDestroy() {
        // cancel(false) lets a running background step finish, but AsyncTask then calls
        // onCancelled instead of onPostExecute.
        if (loadTask != null) loadTask.cancel(false);
        super.onDestroy();
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
        if (adapter == null) return;
        Album item = adapter.getItem(pos);
        ActivityLauncher.showAlbumDetails(getActivity(), item);
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> adapterView, View view, int pos, long l) {
        // Any exception while opening the dialog is swallowed. The long press is then reported as
        // not handled by returning false.
        boolean success = false;
        try {
            if (adapter == null) return false;
            Album item = adapter.getItem(pos);
            MediaDialogs.showAlbumDialog(getActivity(), item);
            success = true;
        } catch (Exception ignored) {}
        return success;
    }
}
