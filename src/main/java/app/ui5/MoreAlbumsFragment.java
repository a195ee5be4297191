/*
 * Shows a list of tracks from a RatingListAdapter that a LoadTask fills in the background. An
 * optional footer can be tapped once; it is then removed for every later instance while the
 * process lives, and the list is loaded again. The fragment listens for playback band changes only
 * while resumed and redraws the list on band 1. A tap is passed to LibraryHelper and a long press
 * opens the track dialog.
 */
package app.ui5;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.adapter.RatingListAdapter;
import app.callbacks.BandListener;
import app.library.LibraryHelper;
import app.library.MediaDialogs;
import app.library.PlaybackController;
import app.scanner.LoadTask;
import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import java.util.ArrayList;

public class MoreAlbumsFragment extends Fragment implements 
         OnItemLongClickListener,
        OnItemClickListener,
        BandListener, OnClickListener {
    /**
     * Static, so once the footer is dismissed it stays gone for every later instance until the
     * process ends.
     */
    public static boolean footerDismissed;

    public RatingListAdapter adapter;
    public AsyncTask loadTask;
    public ListView listView;
    public View footerView;

    @Override
    public final View onCreateView(LayoutInflater inf, ViewGroup cont, Bundle savedInstanceState) {
        return inf.inflate(R.layout.fragment_albums, cont, false);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        // Starts with an empty list for the load task to fill.
        adapter = new RatingListAdapter(getActivity(), new ArrayList<>(0),
                false);

        listView = getView().findViewById(R.id.list_albums);

        if (!footerDismissed) {
            footerView = BPUtils.createFooterViewWithText(getActivity(), R.string.settings_more, false);
            footerView.setOnClickListener(this);
            footerView.setVisibility(View.INVISIBLE);
            // The footer is added before setAdapter below, which older ListView versions require.
            listView.addFooterView(footerView);
        }

        listView.setSmoothScrollbarEnabled(true);
        listView.setFastScrollEnabled(true);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        listView.setAdapter(adapter);

        // A load runs each time the view is created. Its handle lets onDestroy cancel it.
        loadTask = new LoadTask(19, this, false)
                .execute((Void) null);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public final void onDestroy() {
        if (loadTask != null) loadTask.cancel(false);
        super.onDestroy();
    }

    @Override
    public final void onResume() {
        // Registering in onResume and unregistering in onPause limit band callbacks to the visible
        // period. The two calls must stay paired.
        PlaybackController.instance.register(this);
        super.onResume();
    }

    @Override
    public final void onPause() {
        PlaybackController.instance.unregister(this);
        super.onPause();
    }

    @Override
    public final void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
        LibraryHelper.handleClick(getActivity(), adapter, pos, 0);
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> arg0, View arg1, int pos,
            long arg3) {
        if (adapter == null) return false;
        MediaDialogs.showTrackDialog(adapter.getItem(pos),
                getActivity(), null);
        return true;
    }

    @Override
    public final void onBandChanged(int band) {
        // Only band 1 causes a redraw. Every other band is ignored.
        switch (band) {
        case 1:
            if (adapter != null) adapter.notifyDataSetChanged();
            break;
        }
    }

    @Override
    public final void onClick(View v) {
        // Only the footer has this fragment as its click listener, but the check keeps other views
        // from acting.
        if (v == footerView) {
            footerDismissed = true;
            footerView.setVisibility(View.INVISIBLE);
            // Marks the footer as dismissed, hides it and reloads the list. The footer is then
            // detached, and a failure during removal is reported instead of thrown.
            loadTask = new LoadTask(19, this, false)
                    .execute((Void) null);
            try {
                listView.removeFooterView(footerView);
            } catch (Throwable e) {
                BPUtils.reportError(e);
            }
        }
    }
}
