/*
 * Shows tracks in a ListView, loading them in the background and playing them on tap.
 * onActivityCreated starts a LoadTask with id 18 behind an empty TrackListAdapter, unless an
 * adapter that already holds data exists, so a recreated view reuses the loaded songs. Row 0 plays
 * the whole list and any other row plays from that position; a long press on any row except 0
 * opens item options. While resumed, the fragment listens to PlaybackController and redraws rows
 * on band 1 changes; onDestroy cancels the load and releases the adapter.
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

import com.musicplayer.blackplayerfree.R;

import java.util.ArrayList;

public class AlbumListFragment3 extends Fragment implements AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener, View.OnClickListener, BandListener {
    public TrackListAdapter adapter;
    public ListView listView;
    /**
     * Kept so that onDestroy can cancel a load that is still running.
     */
    public AsyncTask loadTask;

    @Override
    public final void onBandChanged(int frequencyBand) {
        // Only band 1 triggers a redraw; other values are ignored, and so is a call that comes
        // before the adapter exists.
        if (frequencyBand == 1 && this.adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        // Reuses an adapter that already holds songs, for example when the view is rebuilt but the
        // fragment instance survives.
        if (adapter == null || adapter.isEmpty()) {
            this.adapter = new TrackListAdapter(this.getActivity(), new ArrayList<>(0), null);
            loadTask = new LoadTask(18, this, false).execute((Void[]) null);
        }
        this.listView = (ListView) this.getView().findViewById(R.id.list_albums);
        this.listView.setAdapter(this.adapter);
        this.listView.setSmoothScrollbarEnabled(true);
        this.listView.setFastScrollEnabled(true);
        this.listView.setOnItemClickListener(this);
        this.listView.setOnItemLongClickListener(this);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public final void onClick(View v) {

    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_albums, container, false);
    }

    @Override
    public final void onDestroy() {
        if (this.loadTask != null) {
            // cancel(false) does not interrupt a task that is already running; it only marks it
            // cancelled.
            this.loadTask.cancel(false);
        }
        if (adapter != null) {
            adapter.release();
        }
        super.onDestroy();
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 acts as a play-all row rather than a single track.
        if (position == 0) {
            LibraryHelper.playAll(this.getActivity(), this.adapter, true);
        } else {
            LibraryHelper.playAt(this.getActivity(), this.adapter, position, 1);
        }
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Row 0 has no item options, so the long press is not consumed there.
        if (this.adapter != null && position != 0) {
            MediaDialogs.showItemOptions(this.adapter.getItem(position), this.getActivity(), null);
            return true;
        }
        return false;
    }

    @Override
    public final void onPause() {
        PlaybackController.instance.removeListener(this);
        super.onPause();
    }

    @Override
    public final void onResume() {
        // Added here and removed in onPause, so band changes reach the fragment only while it is
        // resumed.
        PlaybackController.instance.addListener(this);
        // Redraws rows on return in case playback state changed while paused; this is skipped when
        // no songs are loaded.
        if (adapter != null && adapter.songs.size() > 0) {
            adapter.notifyDataSetChanged();
        }
        super.onResume();
    }
}
