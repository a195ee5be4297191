/*
 * Displays a track list through a ViewModeAdapter that is created empty in onActivityCreated,
 * where a LoadTask is also started for this fragment. Until it is dismissed, a "more" footer is
 * added to the list; tapping it sets a static flag, removes the footer and starts another load.
 * Between onResume and onPause the fragment is registered with PlaybackController as a band
 * listener and redraws its rows when band 1 changes. Taps go to LibraryHelper.handleClick and long
 * presses open the track dialog.
 */
package app.ui5;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.adapter.TrackListAdapter;
import app.callbacks.BandListener;
import app.library.LibraryHelper;
import app.library.MediaDialogs;
import app.library.PlaybackController;
import app.scanner.LoadTask;
import app.ui4.ViewModeAdapter;
import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import java.util.ArrayList;

public class AlbumsFragment2 extends Fragment implements AdapterView.OnItemLongClickListener,
        AdapterView.OnItemClickListener, BandListener, View.OnClickListener {
    public ViewModeAdapter adapter;
    public ListView listView;
    public View footerView;
    public AsyncTask loadTask;
    /**
     * Static, so once set it stays set for later instances and they skip adding the footer.
     */
    public static boolean footerDismissed;

    @Override
    public void onBandChanged(int band) {
        // Only band 1 causes a redraw; every other band value is ignored.
        if (band == 1) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // A new adapter with an empty list is made on every call, so rows from an earlier adapter
        // are not carried over.
        adapter = new ViewModeAdapter(getActivity(), new ArrayList(0), false);
        listView = (ListView) getView().findViewById(R.id.list_albums);
        if (!footerDismissed) {
            footerView = BPUtils.createFooterViewWithText(getActivity(), R.string.settings_more, false);
            footerView.setOnClickListener(this);
            footerView.setVisibility(View.INVISIBLE);
            // The footer is added before setAdapter below, which older platform versions require
            // for addFooterView, and it starts invisible.
            listView.addFooterView(footerView);
        }
        listView.setSmoothScrollbarEnabled(true);
        listView.setFastScrollEnabled(true);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        listView.setAdapter(adapter);

        // Unlike the other loads here, this uses AsyncTask.execute and so the default serial
        // executor.
        loadTask = new LoadTask(20, this, false).execute((Void)null);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // Only the footer is handled; clicks from any other view do nothing.
        if (v == footerView) {
            footerDismissed = true;
            footerView.setVisibility(View.INVISIBLE);
            loadTask = new LoadTask(20, this, false).execute((Void)null);
            try {
                // A failed removal is reported instead of thrown, so the click still returns
                // normally.
                listView.removeFooterView(footerView);
            } catch (Throwable t) {
                BPUtils.reportError(t);
            }
            return;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_albums, container, false);
    }

    @Override
    public void onDestroy() {
        if (loadTask != null) {
            // cancel(false) marks the task cancelled without interrupting a doInBackground that is
            // already running.
            loadTask.cancel(false);
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View v, int pos, long arg3) {
        LibraryHelper.handleClick(getActivity(), adapter, pos, 0);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> arg0, View v, int pos, long arg3) {
        TrackListAdapter adapter = (TrackListAdapter) this.adapter;
        // The adapter is null until onActivityCreated has run. Returning false then leaves the
        // long press unconsumed.
        if (adapter == null) {
            return false;
        }
        MediaDialogs.showTrackDialog(adapter.getItem(pos), getActivity(), null);
        return true;
    }

    @Override
    public void onPause() {
        // Removal pairs with the addListener in onResume, so band changes only reach the fragment
        // while it is resumed.
        PlaybackController.instance.removeListener(this);
        super.onPause();

    }

    @Override
    public void onResume() {
        PlaybackController.instance.addListener(this);

        TrackListAdapter t = (TrackListAdapter) adapter;
        // The list is redrawn only when rows already exist, so an empty list is left alone.
        if (t != null && t.songs.size() > 0)
            adapter.notifyDataSetChanged();

        super.onResume();
    }

}
