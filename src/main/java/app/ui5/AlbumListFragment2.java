/*
 * Lists albums and artists together in one ListView. The scroll position is kept across fragment
 * instances through two static fields: onPause writes them and onActivityCreated reads them. On
 * first creation, or when the kept adapter is empty, it builds and configures an AlbumListAdapter
 * and starts an AdapterLoadTask to fill it in the background. Taps and long presses branch on the
 * item type: type 3 items are albums, and any other item is treated as an artist named by its
 * title. A successful result for request 422 redraws the list and asks a MainActivityBase host to
 * refresh.
 */
package app.ui5;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.adapter.AlbumListAdapter;
import app.drawable.FilteredBitmapDrawable;
import app.library.ActivityLauncher;
import app.library.LibraryQueries;
import app.library.MediaDialogs;
import app.library.TypefaceLoader;
import app.media.Album;
import app.media.ArtistItem;
import app.media.MediaItem2;
import app.ui.AdapterLoadTask;
import app.ui2.AccentColorUtils;
import app.ui2.DefaultArtCache;
import app.ui4.MainActivityBase;
import util.checksum.ArtLoader;
import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import java.util.Collections;

/**
 * List of albums and artists that keeps its scroll position between instances.
 */
public class AlbumListFragment2 extends Fragment implements
        OnItemClickListener, OnItemLongClickListener {
    /**
     * Static so the position outlives this fragment. All instances share one saved position.
     */
    public static int savedFirstVisible;
    public static int savedTopOffset;

    public ListView listView;
    public AlbumListAdapter adapter;

    @Override
    public final View onCreateView(LayoutInflater inf, ViewGroup cont, Bundle savedInstanceState) {
        return inf.inflate(R.layout.fragment_albums, cont, false);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        listView = getView().findViewById(R.id.list_albums);
        listView.setSmoothScrollbarEnabled(true);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        // A kept adapter that has items is reused as it is. Otherwise a new one is built, so an
        // empty result is loaded again each time the view is created.
        if (adapter == null || adapter.isEmpty()) {
            ProgressBar progressIndicator = (ProgressBar) getView().findViewById(R.id.progress_albumloading);
            FragmentActivity activity = getActivity();
            AlbumListAdapter listAdapter = new AlbumListAdapter();
            listAdapter.context = activity;
            listAdapter.titleTypeface = TypefaceLoader.getTitleTypeface(activity);
            listAdapter.progressBar = progressIndicator;
            listAdapter.inflater = LayoutInflater.from(activity);
            // Starts empty so the list can be drawn before the load task supplies items.
            listAdapter.items = Collections.EMPTY_LIST;
            listAdapter.primaryTextColor = -1052689;
            listAdapter.secondaryTextColor = -9276814;
            if (progressIndicator != null) {
                progressIndicator.setVisibility(View.VISIBLE);
            }
            // The task is handed listAdapter to fill in the background. The remaining labels, art,
            // typefaces and colors below are assigned after it starts.
            new AdapterLoadTask(listAdapter, 1).executeOnExecutor(BPUtils.backgroundExecutor, new String[]{""});
            // The singular label carries its own count, for example "1 track". The plural text is
            // only a suffix with a leading space, to follow a count.
            listAdapter.singleTrackLabel = "1 " + activity.getString(R.string.Track).toLowerCase();
            listAdapter.tracksSuffix = " " + activity.getString(R.string.tracks_lowercase);
            ArtLoader defaultArt = DefaultArtCache.getDefaultArt(activity);
            listAdapter.placeholderDrawable = new FilteredBitmapDrawable(activity, defaultArt);
            listAdapter.regularTypeface = TypefaceLoader.getRegularTypeface(activity);
            listAdapter.accentColor = AccentColorUtils.getAccentColor(activity);
            listAdapter.densityDpi = activity.getResources().getDisplayMetrics().densityDpi;
            adapter = listAdapter;
        }
        listView.setAdapter(adapter);
        // Restores the position saved by the most recent onPause. Before any pause both values are
        // 0, which scrolls to the top.
        listView.setSelectionFromTop(savedFirstVisible, savedTopOffset);
        super.onActivityCreated(savedInstanceState);
    }
    
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result with request code 422 triggers a redraw. Every result still
        // reaches the superclass.
        if (requestCode == 422 && resultCode == Activity.RESULT_OK) {
            if (adapter != null) adapter.notifyDataSetChanged();
            if (getActivity() instanceof MainActivityBase)
                ((MainActivityBase) getActivity()).refreshState();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
        MediaItem2 item = adapter.getItem(pos);
        // Type 3 items are cast to Album and open the album page. Any other type is opened as an
        // artist by its title.
        if (item.getType() == 3) {
            Album album = (Album) item;
            ActivityLauncher.showAlbumDetails(getActivity(), album);
        } else {
            ActivityLauncher.showArtistByName(item.title, getActivity());
        }
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
        MediaItem2 item = adapter.getItem(pos);
        if (item.getType() == 3) {
            Album album = (Album) item;
            MediaDialogs.showAlbumDialog(getActivity(), album);
        } else {
            String artistName = item.title;
            // The artist record is looked up by name before its dialog can be shown.
            ArtistItem artist = LibraryQueries.getArtistByName(getActivity(), artistName, true);
            MediaDialogs.showArtistDialog(getActivity(), artist);
        }
        return true;
    }

    @Override
    public final void onPause() {
        // If listView is null the exception is caught, and the previously saved values stay in
        // place.
        try {
            savedFirstVisible = listView.getFirstVisiblePosition();
            View v = listView.getChildAt(0);
            // With no visible child the offset falls back to 0. Otherwise the first child's top is
            // kept, for example -20 when that row is scrolled 20 px up, so setSelectionFromTop
            // restores the exact pixel position.
            savedTopOffset = (v == null) ? 0 : v.getTop();
        } catch (Throwable ignored) {}
        super.onPause();
    }
}
