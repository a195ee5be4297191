/*
 * Shows playlists in a GridView, loading them with LoadTask code 0x11 on the background executor
 * unless a non-empty adapter is kept. A tap opens the playlist. While an ActionMode exists, a tap
 * instead toggles the position in the adapter's selection, mirrors it in the grid's checked state
 * and puts the checked count in the mode title. A long press builds an action dialog whose labels
 * are passed, together with the list itself, to PlaylistMenuListener. A promo banner may be placed
 * under library_root in portrait, and onDestroy detaches the promo view cached on the main
 * activity.
 */
package app.ui5;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;

import app.adapter.DialogRowAdapter;
import app.adapter.PlaylistGridAdapter;
import app.ui4.MainActivityBase;
import app.ui4.MultiChoiceCallback;
import app.ui4.PlaylistLongClickListener;
import app.scanner.LoadTask;
import app.library.ActivityLauncher;
import app.library.Prefs;
import app.data.LibraryDatabase;
import app.media.Playlist;
import app.tree.ItemClickListener;
import app.ads.banner.BaseSettingOption;

public class PlaylistDetailFragment extends Fragment implements AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {
    /**
     * Static first visible grid position, written on pause.
     */
    public static int lastScrollPosition;
    public PlaylistGridAdapter adapter;
    public GridView gridView;
    public ActionMode actionMode;
    public AsyncTask loadTask;
    public View footerView;
    public final MultiChoiceCallback actionHandler = new MultiChoiceCallback(this, 0x0a);

    public PlaylistDetailFragment() {
    }

    /**
     * Runs LoadTask code 0x11 with false on the shared background executor and keeps the task so
     * onDestroy can cancel it.
     */
    public final void loadAlbums() {
        loadTask = (new LoadTask(0x11, this, false)).executeOnExecutor(BPUtils.backgroundExecutor, new Void[]{null});
    }

    public final void saveScrollPosition() {
        try {
            lastScrollPosition = gridView.getFirstVisiblePosition();
            View view = gridView.getChildAt(0);
            if (view != null) {
                view.getTop();
            }

        } catch (Throwable throwable) {
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        gridView = (GridView) getView().findViewById(R.id.gridview_album);

        if (adapter == null || adapter.isEmpty()) {
            adapter = new PlaylistGridAdapter(getActivity());

            final ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress_albumgridloading);

            // Without the progress bar view, setup stops here: no load starts and no listeners or
            // adapter are attached.
            if (progressBar == null) {
                super.onActivityCreated(savedInstanceState);
                return;
            } else {
                // The bar is hidden before the load starts, so no progress indicator shows while
                // playlists load.
                progressBar.setVisibility(View.GONE);
                loadAlbums();
            }
        } else {
            ((ProgressBar) getView().findViewById(R.id.progress_albumgridloading)).setVisibility(View.GONE);
        }

        gridView.setOnItemClickListener(this);

        footerView = BPUtils.createFooterView(getActivity());
        TextView tv = (TextView) footerView.findViewById(R.id.tv_footer_title);
        tv.setAllCaps(true);
        tv.setText(R.string.import_);
        // The footer gets a long-click listener (code 2) and a click listener (code 23), and shows
        // the import label in capitals.
        footerView.setOnLongClickListener(new PlaylistLongClickListener(this, 2));
        footerView.setOnClickListener(new ItemClickListener(this, 23));
        gridView.setAdapter(adapter);

        gridView.setOnItemLongClickListener(this);

        // The promo goes only into portrait layouts, passed with the grid and placement 2.
        if (Prefs.shouldShowPromo(getActivity())) {

            if (BPUtils.isPortrait(getResources())) {
                BaseSettingOption.showAd(getActivity(), (RelativeLayout) getView().findViewById(R.id.library_root), gridView, 2);
            }
        }

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_base_grid, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadTask != null) {
            loadTask.cancel(false);
        }

        if (actionMode != null) {
            actionMode.finish();
        }

        // Detaches the promo view cached on the main activity from its parent. A host that is not
        // a MainActivityBase throws ClassCastException, which is caught and reported.
        if (Prefs.shouldShowPromo(getActivity())) {
            try {
                View promoView = null;
                if (((MainActivityBase) getActivity()).secondCachedRef != null) {
                    promoView = (View) ((MainActivityBase) getActivity()).secondCachedRef.get();
                }
                if (promoView != null) {
                    ViewGroup promoViewParent = (ViewGroup) promoView.getParent();
                    if (promoViewParent != null) {
                        promoViewParent.removeView(promoView);
                    }
                }
            } catch (Throwable throwable) {
                BPUtils.reportError(throwable);
            }
        }

    }

    @Override
    public void onItemClick(AdapterView adapterview, View view, int position, long id) {
        if (adapter != null) {

            // With no action mode, a tap opens the playlist.
            if (actionMode == null) {
                Playlist playlist = adapter.getItem(position);
                ActivityLauncher.showPlaylist(getActivity(), playlist);
            } else {
                // Selection toggle: an unselected position is stored as true, and a selected one
                // is deleted rather than stored as false. The grid's checked state is updated in
                // step, so getCheckedItemCount gives the title count.
                if (adapter.selectedPositions != null) {
                    boolean isChecked = adapter.selectedPositions.get(position);
                    boolean checkedAfter = !isChecked;
                    if (isChecked) {
                        adapter.selectedPositions.delete(position);
                    } else {
                        adapter.selectedPositions.put(position, checkedAfter);
                    }

                    gridView.setItemChecked(position, checkedAfter);
                    adapter.notifyDataSetChanged();
                }
                if (actionMode != null) {
                    actionMode.setTitle(getString(R.string.X_selected, String.valueOf(gridView.getCheckedItemCount())));
                }
            }

        }

    }

    @Override
    public boolean onItemLongClick(AdapterView adapterview, View view, int position, long id) {
        if (adapter == null) {
            return false;
        }
        Playlist playlist = adapter.getItem(position);
        final FragmentActivity context = getActivity();
        if (context == null) {
            return true;
        }
        // The dialog is built only for a real playlist; a null item shows an alert and still
        // consumes the long press.
        if (playlist == null) {
            Crouton.showText(context, R.string.Playlist_not_found, Style.ALERT);
            return true;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(playlist.title);
        // Row order fixes what each row means: Play, Play Next, Queue, Delete, Rename, Add tracks,
        // Export, then an optional pin entry.
        ArrayList<String> stringList = new ArrayList<>();
        stringList.add(context.getString(R.string.Play));
        stringList.add(context.getString(R.string.Play_Next));
        stringList.add(context.getString(R.string.Queue));
        stringList.add(context.getString(R.string.Delete));
        stringList.add(context.getString(R.string.Rename));
        stringList.add(context.getString(R.string.Add_tracks_to_playlist));
        stringList.add(context.getString(R.string.export));
        String pinToPlayNow = context.getString(R.string.pin_to_play_now);
        String unpinFromPlayNow = context.getString(R.string.unpin_to_play_now);
        final String showPlaylistF = context.getString(R.string.show_playlist_file);
        // The pin entry appears only when Prefs.isPlayNowPinned is true, and its label depends on
        // whether this playlist is already pinned. The listener gets both labels and the list so
        // it can tell which row was tapped.
        if (Prefs.isPlayNowPinned(context)) {
            if (LibraryDatabase.isPlaylistPinned(context, playlist)) {
                stringList.add(unpinFromPlayNow);
            } else {
                stringList.add(pinToPlayNow);
            }
        }
        builder.setAdapter(new DialogRowAdapter(context, stringList), new PlaylistMenuListener(this, context, playlist, stringList, showPlaylistF, unpinFromPlayNow, pinToPlayNow, 0x01));
        builder.setCancelable(true);
        AlertDialog dialog = builder.create();
        dialog.show();
        return true;
    }

    @Override
    public void onPause() {
        // Keeps lastScrollPosition current each time the fragment pauses.
        saveScrollPosition();
        super.onPause();
    }

}
