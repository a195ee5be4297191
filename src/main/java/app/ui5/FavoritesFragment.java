/*
 * Shows the favorites playlist in a drag-and-sort list with footer rows for sorting, adding tracks
 * and removing duplicates. Tracks are loaded by LoadTask 13, started on creation, on request 290,
 * on band 9 and through reloadFavorites. Drops and fling removals write to the playlist first and
 * only then change the adapter. A removal stores the track and its indices for the undo snackbar.
 * List position 0 is not a track, so playlist order indices are list positions minus one.
 * playlistChanged makes onDestroy rescan the shown songs in the background.
 */
package app.ui5;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ixvivio.bpcommon.util.BPUtils;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.musicplayer.blackplayerfree.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.adapter.SongDragAdapter;
import app.callbacks.BandListener;
import app.library.ActivityLauncher;
import app.library.LibraryHelper;
import app.library.LibraryQueries;
import app.library.MediaDialogs;
import app.library.PlaybackController;
import app.library.Prefs;
import app.tree.ItemClickListener;
import app.media.Playlist;
import app.media.Track;
import app.scanner.LoadTask;
import app.sort.SortOption;
import app.ui2.OnOverflowClickListener;
import app.ui4.MenuActionListener;
import app.util.DialogUtils;
import app.widget.Snackbar2;

public class FavoritesFragment extends Fragment implements BandListener, OnOverflowClickListener,
		View.OnClickListener, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener, 
		DragSortListView.RemoveListener, DragSortListView.DropListener {

    public DragSortListView listView;
	/**
	 * Footer views are told apart by identity in onClick.
	 */
	public View sortFooter, addTracksFooter, removeDuplicatesFooter, exportFooter;
	public SongDragAdapter adapter;
	public Snackbar2 undoSnackbar;
	public AsyncTask loadTask;

	/**
	 * Static, so a recreated fragment can restore the first visible row and its pixel offset.
	 */
	public static int savedFirstPosition, savedTop;
	/**
	 * playlistChanged is set by any edit and checked in onDestroy.
	 */
	public boolean playlistChanged = false, reloadRequested;
	/**
	 * Set only after a successful removal and overwritten by the next one.
	 */
	public Track lastRemovedTrack;
	public int removedPlaylistIndex, removedAdapterPosition;

	public FavoritesFragment() { }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {
		return inflater.inflate(R.layout.fragment_favorites, container, false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(loadTask != null) {
			loadTask.cancel(false);
		}
		if(undoSnackbar != null) {
			undoSnackbar.dismiss(3);
			undoSnackbar = null;
		}
		// Rescans only when the playlist was edited and the adapter still holds songs.
		if(playlistChanged && adapter != null && !adapter.isEmpty()) {
			LibraryQueries.scanFilesInBackground(getActivity(), adapter.songs, null, true);
		}
	}

	@Override
	public void onResume() {
		// Band callbacks are registered only between onResume and onPause.
		PlaybackController.PlaybackController.addListener(this);
		if(adapter != null) {
			adapter.notifyDataSetChanged();
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		PlaybackController.PlaybackController.removeListener(this);

		saveScrollPosition();

		super.onPause();
	}

	public void saveScrollPosition() {
		try {
			savedFirstPosition = listView.getFirstVisiblePosition();
			View v = listView.getChildAt(0);
			// savedTop is the first child's pixel offset, 0 when the list has no children; on an
			// exception both saved values keep their old values.
			savedTop = (v == null) ? 0 : v.getTop();
		} catch (Throwable ignored) { }
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		final FragmentActivity a = getActivity();

		addTracksFooter = BPUtils.createFooterView(getActivity());
		exportFooter = BPUtils.createFooterView(getActivity());
		removeDuplicatesFooter = BPUtils.createFooterView(getActivity());
		sortFooter = BPUtils.createFooterView(getActivity());

		TextView addTracksTitle = addTracksFooter.findViewById(R.id.tv_footer_title);
		TextView exportTitle = exportFooter.findViewById(R.id.tv_footer_title);
		TextView removeDupTitle = removeDuplicatesFooter.findViewById(R.id.tv_footer_title);
		TextView sortTitle = sortFooter.findViewById(R.id.tv_footer_title);

		listView = a.findViewById(R.id.list_favorites);
		// The layout may lack the list; super is still called before returning.
		if(listView == null) { 
			super.onActivityCreated(savedInstanceState);
			return; 
		}

		// Drags start from the R.id.drag handle, fling removal follows the swipe-remove
		// preference, and sorting is always on; the controller is both float view manager and
		// touch listener.
		DragSortController controller = new DragSortController(listView);
		controller.setDragHandleId(R.id.drag);
		controller.setRemoveEnabled(Prefs.isPlaylistSwipeRemove(a));
		controller.setSortEnabled(true);
		controller.setRemoveMode(DragSortController.FLING_REMOVE);
		controller.setDragInitMode(DragSortController.ON_DRAG);
		listView.setFloatViewManager(controller);
		listView.setOnTouchListener(controller);
		listView.setDropListener(this);
		listView.setRemoveListener(this);

		// While empty, the footers are made INVISIBLE, which hides them but keeps their space.
		if(adapter == null || adapter.isEmpty()) {
			adapter = new SongDragAdapter(a, null);
			reloadRequested = true;
			loadTask = new LoadTask(13, this, false).execute((Void)null);
			addTracksFooter.setVisibility(View.INVISIBLE);
			exportFooter.setVisibility(View.INVISIBLE);
			removeDuplicatesFooter.setVisibility(View.INVISIBLE);
			sortFooter.setVisibility(View.INVISIBLE);
		}

		addTracksTitle.setText(R.string.Add_tracks_uppercase);
		addTracksFooter.setOnClickListener(this);
		exportTitle.setText(R.string.export);
		exportTitle.setAllCaps(true);
		exportFooter.setOnClickListener(this);
		sortTitle.setText(R.string.Sort);
		sortTitle.setAllCaps(true);
		sortFooter.setOnClickListener(this);
		removeDupTitle.setText(R.string.remove_duplicates);
		removeDupTitle.setAllCaps(true);
		removeDuplicatesFooter.setOnClickListener(this);

		// The order of these calls is the order of the footers under the list.
		listView.addFooterView(sortFooter);
		listView.addFooterView(addTracksFooter);
		listView.addFooterView(removeDuplicatesFooter);

		listView.setSmoothScrollbarEnabled(true);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		listView.setAdapter(adapter);

		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 290) {
			reloadFavorites();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Saves the scroll position and clears the rows before reloading; cancelling the old task
	 * keeps its result from being delivered.
	 */
	public void reloadFavorites() {
		if(adapter != null) {
			saveScrollPosition();
			adapter.setSongs(null);
		}
		if(loadTask != null) { 
			loadTask.cancel(false); 
		}
		loadTask = new LoadTask(13, this, false).execute((Void)null);
	}

	@Override
	public void onBandChanged(int band) {
		// Band 1 only redraws rows; band 9 restarts the load.
		if(band == 1 && adapter != null) {
			adapter.notifyDataSetChanged();
		} else if(band == 9) {
			if(loadTask != null) { loadTask.cancel(false); }
			loadTask = new LoadTask(13, this, false).execute((Void)null);
		}
	}

	@Override
	public void onClick(View view) {
		if(view == addTracksFooter) {
			reloadRequested = true;
			playlistChanged = true;
			Playlist p = LibraryQueries.getFavoritesPlaylist2(getActivity());
			ActivityLauncher.addToPlaylist(getActivity(), p);
		} 
		else if(view == exportFooter) { 
			ActivityLauncher.exportPlaylist(getActivity(), 
					LibraryQueries.getFavoritesPlaylist2(getActivity()));
		} 
		else if(view == removeDuplicatesFooter) {
			// -1 shows an error; above 0 reloads and marks the playlist changed; 0 or more shows
			// the count. Example: 3 reloads and reports 3, while 0 only reports 0.
			int removedCount = LibraryQueries.countMisplacedEntries(getActivity(), 
					adapter.songs, LibraryQueries.getFavoritesPlaylist2(getActivity()));
			if(removedCount == -1) {
				BPUtils.showShortToast(getActivity(), R.string.Error_unknown);
			}
			if(removedCount > 0) {
				reloadFavorites();
				playlistChanged = true;
			}
			if(removedCount >= 0) {
				// A toast is used when there is a navigation bar, otherwise a snackbar on the
				// list.
				if(BPUtils.hasNavigationBar(getActivity())) {
					BPUtils.showToast(getActivity(), getString(R.string.X_duplicates_removed, 
							String.valueOf(removedCount)), Toast.LENGTH_SHORT);
				} else {
					Snackbar2 sb = Snackbar2.make(listView, getString(
							R.string.X_duplicates_removed, String.valueOf(removedCount)), 
							-1);
					sb.show();
				}
			}
		} 
		else if(view == sortFooter) {
			PopupMenu popup = new PopupMenu(getActivity(), view);
			Menu menu = popup.getMenu();
			// The six items are handed to SortMenuListener so it can match the clicked item.
			MenuItem[] menuItems = {
					menu.add(R.string.sort_Title_AZ),
					menu.add(R.string.sort_Title_ZA),
    				menu.add(R.string.sort_album_track_number),
    				menu.add(R.string.sort_album_artist),
    				menu.add(R.string.sort_artist_asc),
    				menu.add(R.string.sort_filepath_ascending)
			};
	        popup.setOnMenuItemClickListener(new SortMenuListener(this, menuItems[0], menuItems[1],
	        		menuItems[2], menuItems[3], menuItems[4], menuItems[5]));
	        popup.show();
		}
		else if(view == null) {
			MediaDialogs.showPlaylistFileContents(getActivity(), LibraryQueries.getFavoritesPlaylist2(getActivity()));
		}
	}

	/**
	 * Collects the non-null tracks whose id is not -1, removes those ids from the playlist, sorts
	 * the collected list and adds it back. Tracks that were skipped are neither removed nor
	 * re-added. Any exception is reported and shown as a failure.
	 */
	public static void sortFavorites(FavoritesFragment f, Comparator comparator) {
		try {
			if(f.adapter == null || f.adapter.isEmpty()) {
				return;
			}

			ArrayList<Track> newOrder = new ArrayList<>(f.adapter.songs.size());
			List<Long> trackIds = new ArrayList<>(f.adapter.songs.size());
			for(Object media : f.adapter.songs) {
				Track track = (Track)media;
				if(track != null && track.id != -1) {
					newOrder.add(track);
					trackIds.add(track.id);
				}
			}

			Playlist p = LibraryQueries.getFavoritesPlaylist2(f.getActivity());
			if(p == null) {
				Crouton.cancelAllCroutons();
				Crouton.showText(f.getActivity(), "Failed load Favorites", Style.ALERT);
				return;
			}
			// Re-adding happens only if the removal succeeded; otherwise the playlist is left as
			// it was and a failure message is shown.
			if(LibraryQueries.removeSongsFromPlaylist(f.getActivity(), trackIds.toArray(new Long[trackIds.size()]), p)) {
				Collections.sort(newOrder, comparator);
				LibraryQueries.addSongListToPlaylist(f.getActivity(), newOrder, p, true);
				PlaybackController.PlaybackController.onFavoritesChanged(-2);
			} else {
				Crouton.cancelAllCroutons();
				Crouton.showText(f.getActivity(), "Failed to sort", Style.ALERT);
			}
		} catch (Throwable t) {
			BPUtils.reportError(t);
			Crouton.cancelAllCroutons();
			Crouton.showText(f.getActivity(), "Failed to sort", Style.ALERT);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(position == 0) {
			// Row 0 plays every track instead of a single one.
			LibraryHelper.playAllTracks(getActivity(), adapter, true);
			return;
		}
		LibraryHelper.handleClick(getActivity(), adapter, position, 1);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		if(position == 0) {
			// Returning false leaves the long press unconsumed on row 0.
			return false;
		}
		Track track = adapter.getItem(position);
		MediaDialogs.showTrackDialog(track, getActivity(), null);
		return true;
	}

	@Override
	public void onOverflowClick(View v) {
		PopupMenu popup = new PopupMenu(getActivity(), v);
        Menu menu = popup.getMenu();
	    SortOption[] options = {
    			LibraryQueries.sortStandard,
    			LibraryQueries.sortTitleAsc,
    			LibraryQueries.sortTitleDesc,
    			LibraryQueries.sortDateAddedDesc,
    			LibraryQueries.sortAlbumAsc2,
    			LibraryQueries.sortAlbumDesc2,
    			LibraryQueries.sortArtistAsc2,
    			LibraryQueries.sortArtistDesc,
    			LibraryQueries.sortDurationAsc,
    			LibraryQueries.sortByFilePath,
    			LibraryQueries.SORT_YEAR_ASC,
    			LibraryQueries.sortYearDesc
	    };
	    // Each of the twelve options gets its own MenuActionListener with id 6.
	    for(SortOption option : options) {
	    	menu.add(option.name).setOnMenuItemClickListener(
	    			new MenuActionListener(this, option, 6));
	    }
        popup.show();
	}

	@Override
	public void remove(int which) {
		if(adapter == null) {
			return;
		}
		// Row 0 is never removed; refreshing redraws the row that was swiped away.
		if(which == 0) {
			adapter.notifyDataSetChanged();
			return;
		}
		Track track = adapter.getItem(which);
		if(track != null) {
			Playlist p = LibraryQueries.getFavoritesPlaylist2(getActivity());
			if(p == null) {
				BPUtils.showShortToast(getActivity(), R.string.Error_unknown);
				return;
			} 

			// The track's play order is looked up from its id and the playlist id, and the entry
			// is removed by that order.
			int playlistIndex = LibraryQueries.getPlaylistPlayOrder(getActivity(), 
					getActivity().getContentResolver(), track.id, p.id);
			boolean removed = LibraryQueries.removeTrackFromPlaylistByOrder(getActivity(), playlistIndex, p);
			if(removed) {
				PlaybackController.PlaybackController.onFavoritesChanged(track.id);
			} else {
				// On failure the refresh brings back the row the list already hid.
				adapter.notifyDataSetChanged();
				return;
			}
			playlistChanged = true;
			
			if(undoSnackbar != null) {
				// Only one undo snackbar is kept; the previous one is dismissed first.
				undoSnackbar.dismiss(3);
			}

			undoSnackbar = Snackbar2.make(getView(), getString(R.string.X_Removed, track.title), 0);
			undoSnackbar.setAction(R.string.undo_uppercase, undoListener);
			DialogUtils.styleSnackbar(undoSnackbar, getActivity());
			// In portrait with a navigation bar, the bottom margin grows by the bar's height.
			if(BPUtils.hasNavigationBar(getActivity()) && BPUtils.isPortrait(getResources())) {
				// keep the snackbar above the navigation bar
				try {
					View sv = undoSnackbar.view;
					int navbarHeight = BPUtils.getNavigationBarHeight(getActivity());
					ViewGroup.MarginLayoutParams vg = (ViewGroup.MarginLayoutParams)sv.getLayoutParams();
					vg.setMargins(vg.leftMargin,
							vg.topMargin, vg.rightMargin, vg.bottomMargin + navbarHeight);
					sv.setLayoutParams(vg);
				} catch (Throwable t) { BPUtils.reportError(t); }
			}
			undoSnackbar.show();
			// Saved for the undo listener: the track, its old playlist order and its list
			// position.
			lastRemovedTrack = track;
			removedPlaylistIndex = playlistIndex;
			removedAdapterPosition = which;
		}
	}

	public final ItemClickListener undoListener = new ItemClickListener(this, 22);

	@Override
	public void drop(int arg0, int arg1) {
		// A drop to or from row 0 is ignored.
		if(arg0 == 0 || arg1 == 0) {
			return;
		}

		FragmentActivity a = getActivity();
		int playlistId = -1;
		try {
			// The playlist is looked up by name; if the lookup fails or throws, playlistId stays
			// -1.
			playlistId = LibraryQueries.getPlaylistId(a, "BlackPlayer Favorites");
		} catch (Exception ignored) {}

		if(playlistId == -1) {
			// Refreshing restores the rows to the unchanged playlist order.
			adapter.notifyDataSetChanged();
			return;
		}

		Track track = adapter.getItem(arg0);
		// Example: a drag from row 3 to row 1 moves playlist order 2 to order 0.
		boolean moved = LibraryQueries.moveTrackInPlaylist(
				getActivity(), track, adapter.getItem(arg1), playlistId, arg0-1, arg1-1);
		if(moved) {
			// mirror the move in the adapter's list
			try {
				List tracks = adapter.songs;
				// The move is mirrored only when the track is found and removed from the list; it
				// is then reinserted at arg1.
				if(tracks != null && tracks.remove(track)) {
					adapter.songs.add(arg1, track);
					adapter.notifyDataSetChanged();
				}
			} catch (Exception ignored) {}
			playlistChanged = true;
		}
	}
}
