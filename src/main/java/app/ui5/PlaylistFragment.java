/*
 * Lists playlists with two footer rows, one that creates an empty playlist and one that imports,
 * plus pull-to-refresh, a long-press action menu and multi-selection through an ActionMode.
 * onActivityCreated builds the adapter when it is missing or empty and starts a LoadTask on the
 * background executor, then adds both footers and attaches the adapter. While actionMode is set,
 * taps toggle entries in the adapter's selected array; otherwise they open the playlist. onPause
 * stores the scroll position in static fields, and onDestroy cancels the load, ends the action
 * mode and detaches a cached view held by the activity.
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
import android.widget.ListView;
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
import app.adapter.PlaylistAdapter;
import app.data.LibraryDatabase;
import app.library.ActivityLauncher;
import app.library.Prefs;
import app.media.Playlist;
import app.scanner.LoadTask;
import app.ads.banner.BaseSettingOption;
import app.ui4.PlaylistLongClickListener;
import app.ui4.MainActivityBase;
import app.ui4.MultiChoiceCallback;
import app.util.DialogUtils;

public class PlaylistFragment extends Fragment implements AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {
    /**
     * Static, so all instances share them and they are kept after the fragment is destroyed;
     * savedOffset is the first row's top edge in pixels.
     */
    public static int savedPosition = 0, savedOffset = 0;
    public ListView listView;
    public View importFooter;
	public View createPlaylistFooter;
	public AsyncTask loadTask;
	public ActionMode actionMode;
	public final MultiChoiceCallback callback = new MultiChoiceCallback(this, 9);
	public PlaylistAdapter adapter;
	
    public PlaylistFragment() {
        super();
    }
    
    public final void loadPlaylists() {
    	// The task is kept so onDestroy can cancel it.
    	loadTask = new LoadTask(16, this, false).executeOnExecutor(BPUtils.backgroundExecutor, (Void)null);
    }
    
    public final void saveScrollPosition() {
    	try {
    		savedPosition = listView.getFirstVisiblePosition();
    		View v2 = listView.getChildAt(0);
    		// A partly scrolled first row gives a negative offset, such as -30 when 30 pixels are
    		// hidden above the list; with no row the offset is 0.
    		savedOffset = (v2 == null) ? 0 : v2.getTop();
    	} catch (Throwable e) {
    	}
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        listView = (ListView)getView().findViewById(R.id.list_playlist);

    	LayoutInflater inflater = LayoutInflater.from(getActivity());
    	createPlaylistFooter = BPUtils.createFooterViewWithText(getActivity(), R.string.Create_empty_playlist_uppercase, true);
        // A non-empty adapter from an earlier view is reused without reloading.
        if (adapter == null || adapter.isEmpty()) {
            adapter = new PlaylistAdapter(getActivity());

            ProgressBar progress = (ProgressBar)getView().findViewById(R.id.progress_playlistloading);
            if (progress == null) {
                // View is destroyed
                super.onActivityCreated(savedInstanceState);
                // super.onActivityCreated is still called, as Fragment requires, but the footers,
                // listeners and adapter are left unset.
                return;
            }
            progress.setVisibility(View.GONE);
            loadPlaylists();
            // INVISIBLE hides the create footer but keeps its space in the list, unlike GONE.
            createPlaylistFooter.setVisibility(View.INVISIBLE);
        } else {
        	ProgressBar p =(ProgressBar)getView().findViewById(R.id.progress_playlistloading);
    		p.setVisibility(View.GONE);
        }
        
        listView.setOnItemClickListener(this);
        
        final androidx.swiperefreshlayout.widget.SwipeRefreshLayout pullRefreshLayout =
                (androidx.swiperefreshlayout.widget.SwipeRefreshLayout)getView().findViewById(R.id.pullToRefresh);
        pullRefreshLayout.setOnRefreshListener(new RefreshListener(this, pullRefreshLayout));
        
        createPlaylistFooter.setOnClickListener(new ActionClickListener(this, 0));
        // Footers are added before setAdapter, which ListView required before Android 4.4; footers
        // follow the adapter's rows, so item positions are unaffected.
        listView.addFooterView(createPlaylistFooter);
        importFooter = BPUtils.createFooterView(getActivity());
	    TextView import_main_text = (TextView) importFooter.findViewById(R.id.tv_footer_title);
	    import_main_text.setAllCaps(true);
	    import_main_text.setText(R.string.import_);
	    importFooter.setOnLongClickListener(new PlaylistLongClickListener(this, 1));
	    // The two footers use different action codes on the same ActionClickListener type; the
	    // import footer also reacts to long presses.
	    importFooter.setOnClickListener(new ActionClickListener(this, 1));
        listView.addFooterView(importFooter);
        
        listView.setAdapter(adapter);
        listView.setOnItemLongClickListener(this);
        listView.setSmoothScrollbarEnabled(true);
        listView.setFastScrollEnabled(true);
        
        // The ad is placed only when the promo preference holds and the screen is in portrait.
        if (Prefs.shouldShowPromo(getActivity()) && BPUtils.isPortrait(this.getResources())) {
        	RelativeLayout layoutRoot = (RelativeLayout) getView().findViewById(R.id.layout_playlist_root);
        	BaseSettingOption.showAd(getActivity(), layoutRoot, pullRefreshLayout, 2);
        }
        
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_playlist, container, false);
    }

    @Override
    public void onDestroy() {
    	super.onDestroy();
    	if (loadTask != null)
    		loadTask.cancel(false);
    	if (actionMode != null)
    		actionMode.finish();
    	// A view can have only one parent, so the activity's cached view is removed from its
    	// current one; any failure, including the cast to MainActivityBase, is reported rather
    	// than thrown.
    	if (Prefs.shouldShowPromo(getActivity())) {
			try {
				View cache = null;
				if (((MainActivityBase)getActivity()).secondCachedRef != null)
					cache = (View) ((MainActivityBase)getActivity()).secondCachedRef.get();
		        if (cache != null) {
		        	ViewGroup parent = (ViewGroup) cache.getParent();
		        	if (parent != null)
		        		parent.removeView(cache);
		        }
			} catch (Throwable e) {
                BPUtils.reportError(e);
			}
		}
    }

	@Override
	public void onItemClick(AdapterView<?> parent1, View v, int pos, long id) {
		if (adapter != null) {
			// Header rows are subtracted so the index matches the adapter; with no headers pos1
			// equals pos.
			int pos1 = pos-listView.getHeaderViewsCount();
	        if (actionMode == null) {
	        	Playlist playlist = adapter.getItem(pos1);
	        	ActivityLauncher.showPlaylist(getActivity(), playlist);
	        } else {
				SparseBooleanArray checked1 = adapter.selected;
				if (checked1 != null) {
	        		// Toggles the playlist; unchecking deletes the key, so the array holds only
	        		// selected entries.
	        		boolean value = !checked1.get(pos1);
	        		if (value) {
	        			checked1.put(pos1, value);
	        		} else {
	        			checked1.delete(pos1);
	        		}
	        		listView.setItemChecked(pos1, value);
	        		adapter.notifyDataSetChanged();
				}

				// The title shows how many rows the list reports as checked.
				if (actionMode != null)
                    actionMode.setTitle(getString(R.string.X_selected, String.valueOf(listView.getCheckedItemCount())));
	        }
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View v, int pos, long id) {
		if (adapter == null)
			return false;
		Playlist playlist = adapter.getItem(pos);
		final FragmentActivity context = getActivity();
		// When the fragment has no activity, the press is consumed and no menu is shown.
		if (context == null)
			return true;
		
		if (playlist == null) {
			Crouton.showText(context, R.string.Playlist_not_found, Style.ALERT);
			return true;
		}
		
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(playlist.title);
        // The seven fixed entries come first in this order, with an optional pin entry last; the
        // listener receives the same list and the label strings.
        ArrayList<String> menuItems = new ArrayList<String>();
        menuItems.add(context.getString(R.string.Play));
        menuItems.add(context.getString(R.string.Play_Next));
        menuItems.add(context.getString(R.string.Queue));
        menuItems.add(context.getString(R.string.Delete));
        menuItems.add(context.getString(R.string.Rename));
        menuItems.add(context.getString(R.string.Add_tracks_to_playlist));
        menuItems.add(context.getString(R.string.export));
        
        final String PIN_TO_PLAY_NOW = context.getString(R.string.pin_to_play_now);
        final String UNPIN_TO_PLAY_NOW = context.getString(R.string.unpin_to_play_now);
        final String SHOW_PLAYLIST_FILE = context.getString(R.string.show_playlist_file);
        
        // The pin entry appears only when play-now pinning is enabled, and it reads as unpin when
        // this playlist is already pinned.
        if (Prefs.isPlayNowPinned(context)) {
        	if (LibraryDatabase.isPinnedToPlayNow(context, playlist))
        		menuItems.add(UNPIN_TO_PLAY_NOW);
        	else
        		menuItems.add(PIN_TO_PLAY_NOW);
		}
        
        builder.setAdapter(new DialogRowAdapter(context, menuItems),
                new PlaylistMenuListener(this, context, playlist, menuItems, SHOW_PLAYLIST_FILE, UNPIN_TO_PLAY_NOW, PIN_TO_PLAY_NOW, 0));
        builder.setCancelable(true);
        AlertDialog dialog = builder.create();
        DialogUtils.styleDialog(dialog);
        dialog.show();

		return true;
	}
	
	@Override
    public void onPause() {
    	saveScrollPosition();
    	super.onPause();
    }
}
