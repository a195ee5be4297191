/*
 * Lists one artist's albums through an AlbumYearAdapter. The artist is read from the fragment
 * arguments, and the activity is closed when it is absent. A LoadTask is started when no adapter
 * with items exists, and again on each refresh; the kept handle lets onDestroy cancel the latest
 * run. Scroll position is saved to static fields in onPause and restored when the view is next
 * created. A tap opens album details and a long press opens the album dialog. A successful result
 * for request 422 redraws the list and refreshes a MainActivityBase host.
 */
package app.ui5;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;
import android.widget.ProgressBar;

import app.adapter.AlbumYearAdapter;
import app.drawable.FilteredBitmapDrawable;
import app.library.ActivityLauncher;
import app.library.MediaDialogs;
import app.library.TypefaceLoader;
import app.media.Album;
import app.media.Artist;
import app.ui2.DefaultArtCache;
import app.ui4.MainActivityBase;
import app.scanner.LoadTask;
import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;
import util.checksum.ArtLoader;

public class ArtistAlbumListFragment extends BaseFragment implements
        OnItemClickListener, OnItemLongClickListener {

    /**
     * Shared by every instance, so a newly created list scrolls back to where the last one paused.
     */
    public static int savedFirstVisible, savedTopOffset;
    public AlbumYearAdapter adapter;
    public ListView listView;
    public Artist artist;
    public AsyncTask loadTask;

    @Override
    public final View onCreateView(LayoutInflater inf, ViewGroup cont, Bundle savedInstanceState) {
        return inf.inflate(R.layout.fragment_albums, cont, false);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        // The arguments must carry a serializable "Artist". A missing value closes the activity
        // before any view is set up.
        artist = (Artist)getArguments().getSerializable("Artist");
        if (artist == null) {
            getActivity().finish();
            return;
        }
        listView = getView().findViewById(R.id.list_albums);
        listView.setSmoothScrollbarEnabled(true);
        listView.setFastScrollEnabled(true);
        
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        // A kept adapter with items is reused. Otherwise a new adapter is stored in the field
        // before the LoadTask is started with this fragment.
        if (adapter == null || adapter.isEmpty()) {
            Context activity = getActivity();
            AlbumYearAdapter yearAdapter = new AlbumYearAdapter(activity);
            yearAdapter.titleTypeface = TypefaceLoader.getTitleTypeface(activity);
            FilteredBitmapDrawable defaultArt = DefaultArtCache.getAlbumSmallArt(activity);
            // Small album art is the default image for the art loader.
            yearAdapter.artLoader = new ArtLoader(activity, defaultArt);
            yearAdapter.subtitleTypeface = TypefaceLoader.getRegularTypeface(activity);
            yearAdapter.screenDensity = activity.getResources().getDisplayMetrics().densityDpi;
            adapter = yearAdapter;
            loadTask = new LoadTask(9, this, false)
                    .executeOnExecutor(BPUtils.backgroundExecutor, (Void) null);
            // The spinner is shown only below API 22.
            if (!BPUtils.sdkAtLeast22) {
                ProgressBar progress = (ProgressBar) getView().findViewById(R.id.progress_albumloading);
                if (progress != null) progress.setVisibility(View.VISIBLE);
            }
        }
        listView.setAdapter(adapter);
        // Values of 0 and 0 before any pause place the list at the top.
        listView.setSelectionFromTop(savedFirstVisible, savedTopOffset);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public final void onDestroy() {
        if (loadTask != null) loadTask.cancel(false);
        super.onDestroy();
    }

    @Override
    public final void refresh() {
        // Replaces the kept handle with a new run of the same load.
        loadTask = new LoadTask(9, this, false)
                .executeOnExecutor(BPUtils.backgroundExecutor, (Void) null);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 422 && resultCode == Activity.RESULT_OK) {
            // The null check covers a result that arrives before onActivityCreated has built the
            // adapter.
            if (adapter != null) adapter.notifyDataSetChanged();
            if (getActivity() instanceof MainActivityBase)
                ((MainActivityBase) getActivity()).refreshState();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onItemClick(AdapterView<?> arg0, View arg1, int pos,
            long arg3) {
        // Every row is an Album, so no type check is made before opening its details.
        Album album = adapter.getItem(pos);
        ActivityLauncher.showAlbumDetails(getActivity(), album);
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
        Album album = adapter.getItem(pos);
        MediaDialogs.showAlbumDialog(getActivity(), album);
        return true;
    }

    @Override
    public final void onPause() {
        // After the early finish in onActivityCreated, listView stays null. The exception that
        // follows is caught and the old position is kept.
        try {
            savedFirstVisible = listView.getFirstVisiblePosition();
            View v = listView.getChildAt(0);
            // With no visible child the offset is 0. Otherwise the first row's top is kept, which
            // is negative when that row is partly scrolled out.
            savedTopOffset = (v == null) ? 0 : v.getTop();
        } catch (Throwable ignored) {}
        super.onPause();
    }
}
