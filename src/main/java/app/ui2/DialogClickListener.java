/*
 * Routes dialog button clicks to one of many actions, chosen by an integer code fixed at
 * construction, and casts the stored object to the type that code expects. Most codes cancel a
 * background AsyncTask, the dialog, or both. Others start tag-saving or loading tasks, clear image
 * caches and recent searches, remove songs from a playlist, or delete empty and duplicate
 * playlists. The code and the object's runtime type must be paired correctly by the creator, or
 * the cast in the chosen branch throws ClassCastException.
 */
package app.ui2;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.collection.LruCache;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ixvivio.blackplayerfree.activities.SettingsActivity;
import com.ixvivio.bpcommon.activity.PlaylistAddingActivity;
import com.ixvivio.bpcommon.activity.SearchActivity;
import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import pl.polidea.treeview.demo.ScannerFolderSelectActivity;

import app.ui3.PreferenceClickListener;
import app.ui4.AlbumCoverRepairTask;
import app.ui4.ArtistLoadTask;
import app.ui4.BaseSettingsActivity;
import app.ui4.DeleteEmptyPlaylistsListener;
import app.ui4.ImportPlaylistTask;
import app.ui4.MediaLoaderTask;
import app.ui4.PreferenceClickListener2;
import app.ui4.RecentSearchAdapter;
import app.ui4.RemoveDuplicatesListener;
import app.ui4.RestorePlaylistsListener;
import app.ui4.TagEditDialog;
import app.ui4.TagEditTask;
import app.ui4.TagEditTask2;
import app.ui4.TagEditorFragment;
import app.ui4.TagSaveTask;
import app.ui4.TagUpdateTask;
import app.ui5.PlaylistDetailFragment;
import app.ui5.PlaylistFragment;
import app.library.ActivityLauncher;
import app.library.AlbumArtHelper;
import app.library.LibraryQueries;
import app.library.MediaScanner;
import app.data.AlbumArtworkCache;
import app.data.CacheCleaner;
import app.ui.MediaScanTask;
import app.tree.ItemClickListener;
import app.media.Album;
import app.media.Artist;
import app.media.Genre;
import app.media.MediaItem2;
import app.media.Playlist;
import app.media.Track;

public final class DialogClickListener implements DialogInterface.OnClickListener {

	/**
	 * Selects the branch in onClick; the object must have the type that this branch casts to.
	 */
	public final int i;
	public final Object object;
	
	public DialogClickListener(Object object, int i) {
		this.i = i;
		this.object = object;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id) {
		switch (this.i) {
		case 0: {
			LyricsDialogFragment lyricsDialogFragment = (LyricsDialogFragment) this.object;
			// The current text of the fragment's edit field is passed as the task's only
			// parameter.
			new MediaLoadTask(lyricsDialogFragment, 0).execute(new String[]{lyricsDialogFragment.ed.getText().toString()});
			return;
		}
		case 1:
			((AtomicInteger) this.object).set(id);
			return;
		case 4: {
			ScannerFolderSelectActivity scannerFolderSelectActivity = (ScannerFolderSelectActivity) object;
			// The null check covers only the preference edits; the refreshState() call below still
			// dereferences the activity.
			if (scannerFolderSelectActivity != null) {
				SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(scannerFolderSelectActivity).edit();
				edit.remove("sd_card_uri_selected_list");
				edit.remove("sd_card_uri");
				// commit() writes synchronously, so both SD card keys are gone before refreshState() runs.
				edit.commit();
			}
			scannerFolderSelectActivity.refreshState();
			return;
		}
		case 6: {
            SettingsActivity settingsActivity = (SettingsActivity) ((PreferenceClickListener) object).target;
            // The in-memory art caches are evicted only when the stored artwork was deleted, so
            // bitmaps that are gone from storage are not served from memory; a failed delete
            // leaves them and only shows an error toast.
            if (AlbumArtworkCache.getInstance(settingsActivity).deleteAllArtwork()) {
                LruCache localLruCache1 = AlbumArtHelper.albumArtCache;
                if (localLruCache1 != null) {
                    localLruCache1.evictAll();
                }
                LruCache localLruCache2 = AlbumArtHelper.thumbnailCache;
                if (localLruCache2 != null) {
                    localLruCache2.evictAll();
                }
                settingsActivity.setResult(-1);
                System.gc();
                Toast.makeText(settingsActivity.getApplicationContext(), "Images cleared. Application might be slow in the start.", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(settingsActivity.getApplicationContext(), "Failed to delete images.", Toast.LENGTH_SHORT).show();
            }
			return;
		}
        case 7: {
            SettingsActivity settingsActivity = (SettingsActivity) ((PreferenceClickListener) object).target;
			if (settingsActivity.artistImageTask != null) {
				// cancel(false) only flags the task as cancelled and does not interrupt a thread
				// that is already running.
				settingsActivity.artistImageTask.cancel(false);
			}
			dialog.cancel();
			return;
		}
		case 8: {
			SettingsActivity settingsActivity = (SettingsActivity) ((PreferenceClickListener) object).target;
			if (settingsActivity.coverTask != null) {
				settingsActivity.coverTask.cancel(false);
			}
			dialog.cancel();
			return;
		}
		case 9:
			((ImportPlaylistTask) object).cancel(false);
			dialog.cancel();
			return;
		case 10: {
            BaseSettingsActivity settingsActivity = ((PreferenceClickListener2) object).activity;
            MediaScanner mediaScanner = settingsActivity.mediaHolder;
            MediaScanTask mediaScanTask = mediaScanner.task;
            boolean bRecursive = false;
            // Turns off the recursive flag on the scanner's current task, if there is one, and
            // then disconnects the scanner connection before closing the dialog.
            if (mediaScanTask != null) mediaScanTask.recursive = bRecursive;
            MediaScanTask mediaScanTask2 = mediaScanner.task;
            if (mediaScanTask2 != null) mediaScanTask2.recursive = bRecursive;
            mediaScanner.connection.disconnect();
			dialog.cancel();
			return;
		}
		case 11: {
			AlbumCoverRepairTask albumCoverRepairTask = (AlbumCoverRepairTask) object;
			if (albumCoverRepairTask.activity.scanTask != null) {
				albumCoverRepairTask.activity.scanTask.cancel(false);
			}
			dialog.cancel();
			return;
		}
		case 12: {
			ArtistLoadTask artistLoadTask = (ArtistLoadTask) object;
			if (((BaseSettingsActivity) artistLoadTask.activity).importTask != null) {
				((BaseSettingsActivity) artistLoadTask.activity).importTask.cancel(false);
			}
			dialog.cancel();
			return;
		}
		case 13: {
			TagEditDialog tagEditDialog = (TagEditDialog) object;
			// Runs on BPUtils.backgroundExecutor instead of AsyncTask's default executor.
			new TagEditTask(tagEditDialog, tagEditDialog.getActivity()).executeOnExecutor(BPUtils.backgroundExecutor, new Void[]{null});
			return;
		}
		case 14:
			((TagEditTask) object).cancel(false);
			return;
		case 15: {
			PlaylistAddingActivity playlistAddingActivity = (PlaylistAddingActivity) object;
			List list = playlistAddingActivity.trackAdapter.songs;
			// Nothing happens when the song list is null or empty.
			if (list != null && !list.isEmpty()) {
				List list2 = playlistAddingActivity.trackAdapter.selectedItems;
				MediaItem2 mediaItem;
				ArrayList arrayList = new ArrayList(8);
				// Collects the ids of songs that are also in the selection, in list order; null
				// entries are skipped.
				for (Object mediaItem2 : list) {
					mediaItem = (Track) mediaItem2;
					if (mediaItem != null) {
						if (list2.contains(mediaItem)) {
							arrayList.add(Long.valueOf(mediaItem.id));
						}
					}
				}
				LibraryQueries.removeSongsFromPlaylist(playlistAddingActivity, (Long[]) arrayList.toArray(new Long[arrayList.size()]), playlistAddingActivity.playlist);
				// After the removal, any pending load is cancelled and a fresh load starts with
				// the current search text, so the list shows the playlist without the removed
				// songs.
				AsyncTask asyncTask = playlistAddingActivity.loadTask;
				if (asyncTask != null) {
					asyncTask.cancel(false);
				}
				playlistAddingActivity.refreshPending = true;
				playlistAddingActivity.loadTask = new MediaLoaderTask(playlistAddingActivity.searchBox.getText().toString(), 0, playlistAddingActivity).execute((Void[]) null);
				return;
			}
			return;
		}
		case 16: {
			RecentSearchAdapter recentSearchAdapter = (RecentSearchAdapter) ((ItemClickListener) object).target;
			// Saves null as the recent searches, then gives the adapter a new empty list so the
			// view clears at once.
			SearchActivity.saveRecentSearches(null, recentSearchAdapter.searchActivity);
			recentSearchAdapter.items = new ArrayList();
			recentSearchAdapter.notifyDataSetChanged();
			return;
		}
		case 17: {
			TagEditorFragment tagEditorFragment = (TagEditorFragment) object;
			try {
				// The title is copied for every item type; the other fields depend on the item's
				// runtime type.
				tagEditorFragment.music.title = TagEditorFragment.getTrimmedText(tagEditorFragment.titleEdit);
				MediaItem2 mediaItem = tagEditorFragment.music;
				if (mediaItem instanceof Track) {
					Track track = (Track) mediaItem;
					track.artist = TagEditorFragment.getTrimmedText(tagEditorFragment.artistEdit);
					track.album = TagEditorFragment.getTrimmedText(tagEditorFragment.albumEdit);
					try {
						// Text that does not parse as a number leaves the old track number in
						// place; the disc number below works the same way.
						track.trackNumber = Integer.parseInt(TagEditorFragment.getTrimmedText(tagEditorFragment.trackEdit));
					} catch (Exception unused) {
					}
					try {
						tagEditorFragment.discNumber = Integer.parseInt(tagEditorFragment.discEdit.getText().toString());
					} catch (Throwable unused2) {
					}
					new TagSaveTask(tagEditorFragment, track, tagEditorFragment.getActivity()).execute(new Void[]{null});
				} else if (mediaItem instanceof Genre) {
					new TagUpdateTask(tagEditorFragment, (Genre) mediaItem, tagEditorFragment.getActivity(), 1).execute(new Void[]{null});
				} else if (mediaItem instanceof Artist) {
					new TagUpdateTask(tagEditorFragment, (Artist) mediaItem, tagEditorFragment.getActivity(), 0).execute(new Void[]{null});
				} else if (mediaItem instanceof Album) {
					// The genre is left null when the fragment holds the multiple-genres marker or
					// the genre field is disabled.
					String obj = (tagEditorFragment.genre == "* Multiple Genres found *" || !tagEditorFragment.genreEdit.isEnabled()) ? null : tagEditorFragment.genreEdit.getText().toString();
					if (obj != null) {
						obj = obj.trim();
					}
					// Whitespace-only input becomes null after trimming, e.g. "  " becomes "" and
					// then null.
					if ("".equals(obj)) {
						obj = null;
					}
					new TagEditTask2(tagEditorFragment, (Album) mediaItem, tagEditorFragment.getActivity(), tagEditorFragment.artistEdit.getText().toString(), obj).execute(new Void[]{null});
				}
			} catch (Exception e) {
				BPUtils.reportError(e);
				BPUtils.reportError(e);
				// Any croutons still showing are cleared first so the failure alert appears
				// straight away.
				Crouton.cancelAllCroutons();
				Crouton.showText(tagEditorFragment.getActivity(), "Failed to Update music", de.keyboardsurfer.android.widget.crouton.Style.ALERT);
			}
			return;
		}
		case 18:
			ActivityLauncher.chooseMusicFolder((FragmentActivity) object);
			return;
		case 19:
			((TagEditTask2) object).cancel(false);
			return;
		case 20:
			((TagUpdateTask) object).cancel(false);
			return;
		case 21:
			((TagUpdateTask) object).cancel(false);
			return;
		case 22:
			((RestorePlaylistsListener) object).activity.showImportDialog();
			return;
		case 23: {
			RemoveDuplicatesListener playlistDetailFragment = (RemoveDuplicatesListener) object;
			// The number of removed duplicates is shown in a toast, and then the library is
			// reloaded.
			int deleteDuplicatePlaylists = LibraryQueries.deleteDuplicatePlaylists(playlistDetailFragment.activity);
			Context context = playlistDetailFragment.activity;
			BPUtils.showToast(context, context.getString(R.string.X_duplicates_removed, new Object[]{String.valueOf(deleteDuplicatePlaylists)}), 1);
			playlistDetailFragment.activity.refreshLibrary();
			return;
		}
		case 24: {
			DeleteEmptyPlaylistsListener deleteEmptyPlaylistsListener = (DeleteEmptyPlaylistsListener) object;
			int deleteCount = 0;
			Fragment fragment = deleteEmptyPlaylistsListener.fragment;
			int deletedCount;
			// Both branches run the same routine; any fragment that is not a
			// PlaylistDetailFragment is cast to PlaylistFragment.
			if (fragment instanceof PlaylistDetailFragment) {
				PlaylistDetailFragment playlistDetailFragment2 = (PlaylistDetailFragment) fragment;
				// A missing or empty adapter shows an unknown-error toast and deletes nothing.
				if (playlistDetailFragment2.adapter == null || playlistDetailFragment2.adapter.isEmpty()) {
					BPUtils.showShortToast(playlistDetailFragment2.getActivity(), R.string.Error_unknown);
					return;
				}
				deletedCount = 0;
				for (Playlist next : playlistDetailFragment2.adapter.items) {
					// Only type-0 playlists with no songs are deleted, and only successful deletes
					// are counted; the short-circuit means the song query runs only for type 0 and
					// the delete only for empty ones. Example: three type-0 playlists, one of them
					// empty, reports 1 deleted.
					if (next.type == 0 && BPUtils.isEmpty(LibraryQueries.getPlaylistSongs(playlistDetailFragment2.getActivity(), next.id)) && LibraryQueries.deletePlaylist(playlistDetailFragment2.getActivity(), next)) {
						deletedCount++;
					}
				}
				Crouton.makeText(playlistDetailFragment2.getActivity(), playlistDetailFragment2.getString(R.string.X_Deleted, new Object[]{String.valueOf(deletedCount)}), Style.INFO).show();
				// The scroll position is saved before the reload so the list can return to the
				// same place.
				playlistDetailFragment2.saveScrollPosition();
				playlistDetailFragment2.loadAlbums();
				return;
			}
			PlaylistFragment playlistFragment = (PlaylistFragment) fragment;
			if (playlistFragment.adapter == null || playlistFragment.adapter.isEmpty()) {
				BPUtils.showShortToast(playlistFragment.getActivity(), R.string.Error_unknown);
				return;
			}
			for (Playlist next2 : (List<Playlist>) playlistFragment.adapter.items) {
				if (next2.type == 0 && BPUtils.isEmpty(LibraryQueries.getPlaylistSongs(playlistFragment.getActivity(), next2.id)) && LibraryQueries.deletePlaylist(playlistFragment.getActivity(), next2)) {
					deleteCount++;
				}
			}
			Crouton.makeText(playlistFragment.getActivity(), playlistFragment.getString(R.string.X_Deleted, new Object[]{String.valueOf(deleteCount)}), Style.INFO).show();
			playlistFragment.saveScrollPosition();
			playlistFragment.loadPlaylists();
			return;
		}
		case 25:
			((CacheCleaner) object).cancel(false);
			return;
		case 26:
			((AsyncTask) object).cancel(false);
			return;
		default:
			((AsyncTask) object).cancel(true);
			try {
				dialog.cancel();
				return;
			} catch (Exception unused3) {
				return;
			}
		}
	}
}
