/*
 * Runs the contextual multi-select action mode for several library screens through one listener.
 * The integer kind set at construction picks the behaviour, and target is cast to the matching
 * screen type. The framework calls onCreateActionMode to build the menu and title, and
 * onItemCheckedStateChanged on every toggle to refresh the checked-count title. It calls
 * onActionItemClicked when an entry is tapped and onDestroyActionMode when the mode ends. Most
 * kinds turn the checked rows into tracks and pass them to LibraryQueries.handleTrackAction, while
 * the playlist kinds build their own menu and confirmation dialogs.
 */
package app.ui4;

import android.os.Handler;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import app.adapter.AlbumAdapter;
import app.adapter.AlbumDetailAdapter;
import app.adapter.ArtistAdapter;
import app.adapter.ArtistListAdapter;
import app.adapter.ArtistSongAdapter;
import app.adapter.FolderAdapter;
import app.adapter.GridAdapter;
import app.adapter.GridSelectionAdapter;
import app.adapter.MostPlayedAdapter;
import app.adapter.SongListAdapter;
import app.adapter.SongListAdapter2;
import app.adapter.SongSelectionAdapter;
import app.data.LibraryDatabase;
import app.settings.EventDispatcher;
import app.library.LibraryHelper;
import app.library.LibraryQueries;
import app.library.MediaDialogs;
import app.library.Prefs;
import app.media.Album;
import app.media.Artist;
import app.media.FolderItem;
import app.media.MediaItem2;
import app.media.Playlist;
import app.media.Track;
import ads.client.AnimationEndAction;
import app.ui2.DialogNoopListener;
import app.ui5.AlbumGridFragment;
import app.ui5.AlbumGridSelectFragment;
import app.ui5.AlbumListFragment;
import app.ui5.AlbumsFragment;
import app.ui5.ArtistListFragment;
import app.ui5.DialogButtonListener;
import app.ui5.DialogClickHandler;
import app.ui5.FolderFragment;
import app.ui5.PlaylistDetailFragment;
import app.ui5.PlaylistFragment;
import app.util.DialogUtils;
import com.ixvivio.bpcommon.activity.AlbumActivity;
import com.ixvivio.bpcommon.activity.ArtistActivity2;
import com.ixvivio.bpcommon.activity.PlaylistActivity;
import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Common MultiChoice Action Mode behaviour.
 */
public final class MultiChoiceCallback implements AbsListView.MultiChoiceModeListener {
    /** 0=AlbumActivity, 1=ArtistActivity2, 2=PlaylistActivity, 3=AlbumListFragment, 4=ArtistListFragment, 5=AlbumGridFragment, 6=AlbumsFragment, 7=AlbumGridSelectFragment, 8=FolderFragment, 9=PlaylistFragment, other=PlaylistDetailFragment */
    public final int kind;

    /**
     * Screen whose views, adapter and fields the callbacks read and write. Its runtime class must
     * agree with kind, because every callback casts it without a check and a mismatch throws
     * ClassCastException at that point.
     */
    public final Object target;

    /**
     * Stores the pair without validation. Any kind outside 0 to 9 is handled as a
     * PlaylistDetailFragment, and a wrong pairing only fails when a callback first runs.
     */
    public MultiChoiceCallback(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Returning false tells the framework the menu was not changed here. All menu building happens
     * once, in onCreateActionMode.
     */
    @Override
    public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    /**
     * Fills the contextual menu and sets the initial title from the checked count of the view
     * belonging to this kind. Every branch returns true so the action mode is allowed to start.
     */
    @Override
    public final boolean onCreateActionMode(final ActionMode mode, Menu menu) {
        switch (kind) {
        case 0: {
            AlbumActivity ctx = (AlbumActivity) target;
            // Track-based screens share one menu layout from setupTrackActionMode. The title
            // passes the checked count as text into X_selected, so three checked rows supply the
            // string "3".
            LibraryQueries.setupTrackActionMode(ctx, mode, menu, ctx.getString(R.string.X_selected, String.valueOf(ctx.songList.getCheckedItemCount())));
            return true;
        }
        case 1: {
            ArtistActivity2 ctx = (ArtistActivity2) target;
            LibraryQueries.setupTrackActionMode(ctx, mode, menu, ctx.getString(R.string.X_selected, String.valueOf(ctx.songList.getCheckedItemCount())));
            return true;
        }
        case 2: {
            PlaylistActivity ctx = (PlaylistActivity) target;
            // mi stays null unless the Delete entry is added, which is why the icon step further
            // down checks it.
            MenuItem mi = null;

            menu.add(0, R.id.menu_play, 1, R.string.Play);

            menu.add(0, R.id.menu_playnext, 1, R.string.Play_Next);

            menu.add(0, R.id.menu_select_all, 1, R.string.select_all);

            menu.add(0, R.id.menu_queue, 1, R.string.Queue);

            MenuItem mSub = menu.add(0, R.id.menu_add_to_playlist, 1, R.string.Add_to_Playlist);

            menu.add(0, R.id.menu_add_favorites, 1, R.string.Add_To_Favorites);

            // Delete appears when ensurePrefs returns false, or when the delete_shortcut
            // preference is true or missing, since the default is true. Only a stored false hides
            // it.
            if (!Prefs.ensurePrefs(ctx)
                    || Prefs.prefs.getBoolean(
                            "delete_shortcut", true))
                mi = menu.add(0, R.id.menu_delete, 1, R.string.Delete);

            // Remove-from-playlist is offered only for list types 0 and 3. Type 3 is also the one
            // for which onActionItemClicked fetches the default playlist when none is loaded.
            if (ctx.listType == 0
                    || ctx.listType == 3)
                menu.add(0, R.id.menu_remove_playlist, 1,
                        R.string.remove_from_playlist);

            // Edit is added only when canEditTags reports that tag editing is possible for this
            // context.
            if (LibraryDatabase.canEditTags(ctx))
                menu.add(0, R.id.menu_edit, 1, R.string.Edit);
            menu.add(0, R.id.menu_share, 1, R.string.Share);

            // Icons are set after all items exist. Menu.add returns the new item, so mSub is never
            // null here, while mi is null whenever Delete was skipped.
            if (mi != null) {
                mi.setIcon(R.drawable.ic_action_trash);
            }
            mSub.setIcon(R.drawable.ic_action_add);
            // Counted on listView, the same view onItemCheckedStateChanged uses for this kind, so
            // the title stays consistent as rows toggle.
            mode.setTitle(ctx.getString(R.string.X_selected,
                    String.valueOf(ctx.listView.getCheckedItemCount())));

            return true;
        }
        case 3: {
            AlbumListFragment ctx = (AlbumListFragment) target;
            // Fragment kinds pass their host activity as the context for the menu but format the
            // title with the fragment's own getString. The view counted here, gridView or
            // listView, is the same one named again in onItemCheckedStateChanged, so the two
            // places must change together.
            LibraryQueries.setupTrackActionMode(ctx.getActivity(), mode, menu, ctx.getString(R.string.X_selected, String.valueOf(ctx.gridView.getCheckedItemCount())));
            return true;
        }
        case 4: {
            ArtistListFragment ctx = (ArtistListFragment) target;
            LibraryQueries.setupTrackActionMode(ctx.getActivity(), mode, menu, ctx.getString(R.string.X_selected, String.valueOf(ctx.listView.getCheckedItemCount())));
            return true;
        }
        case 5: {
            AlbumGridFragment ctx = (AlbumGridFragment) target;
            LibraryQueries.setupTrackActionMode(ctx.getActivity(), mode, menu, ctx.getString(R.string.X_selected, String.valueOf(ctx.gridView.getCheckedItemCount())));
            return true;
        }
        case 6: {
            AlbumsFragment ctx = (AlbumsFragment) target;
            LibraryQueries.setupTrackActionMode(ctx.getActivity(), mode, menu, ctx.getString(R.string.X_selected, String.valueOf(ctx.listView.getCheckedItemCount())));
            return true;
        }
        case 7: {
            AlbumGridSelectFragment ctx = (AlbumGridSelectFragment) target;
            LibraryQueries.setupTrackActionMode(ctx.getActivity(), mode, menu, ctx.getString(R.string.X_selected, String.valueOf(ctx.gridView.getCheckedItemCount())));
            return true;
        }
        case 8: {
            FolderFragment ctx = (FolderFragment) target;
            LibraryQueries.setupTrackActionMode(ctx.getActivity(), mode, menu, ctx.getString(R.string.X_selected, String.valueOf(ctx.listView.getCheckedItemCount())));
            return true;
        }
        case 9: {
            // Playlist lists get a single Delete entry with a trash icon, and Delete is the only
            // id onActionItemClicked acts on for this kind.
            MenuItem mi = menu.add(0, R.id.menu_delete, 1, R.string.Delete);
            PlaylistFragment ctx = (PlaylistFragment) target;
            ctx.getActivity();
            mi.setIcon(R.drawable.ic_action_trash);
            mode.setTitle(ctx.getString(R.string.X_selected, String.valueOf(ctx.listView.getCheckedItemCount())));
            return true;
        }
        default: {
            // PlaylistDetailFragment
            MenuItem mi = menu.add(0, R.id.menu_delete, 1, R.string.Delete);
            // Same single-entry menu as kind 9, but for this screen the checked count comes from
            // gridView.
            PlaylistDetailFragment ctx = (PlaylistDetailFragment) target;
            ctx.getActivity();
            mi.setIcon(R.drawable.ic_action_trash);
            mode.setTitle(ctx.getString(R.string.X_selected, String.valueOf(ctx.gridView.getCheckedItemCount())));
            return true;
        }
        }
    }

    /**
     * Turns the checked rows into the objects an action needs and runs it. The return value tells
     * the framework whether the click was handled. Track kinds return handleTrackAction's result,
     * kind 2 returns false only for select-all on an empty list, and the playlist kinds reach the
     * final return true.
     */
    @Override
    public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (kind) {
        case 0: {
            AlbumActivity ctx = (AlbumActivity) target;
            ArrayList<Track> tracksList = null;
            // The selection array maps adapter position to a checked flag. Entries can exist with
            // a false value, so each value is tested and not just each key. When the array is
            // null, tracksList stays null and is passed on as null.
            SparseBooleanArray checked = ctx.adapter.getSelectedPositions();
            if (checked != null && ctx.adapter != null) {
                // Get tracks corresponding to the checked rows
                tracksList = new ArrayList<Track>();
                // Walks the stored entries by index, and keyAt(i) gives the adapter position. For
                // example, entries {2:true, 5:false, 7:true} collect the tracks at positions 2 and
                // 7, and a null getItem result is dropped.
                for (int i = 0; i < checked.size(); i++) {
                    int pos = checked.keyAt(i);
                    if (checked.get(pos)) {
                        Track track = ctx.adapter.getItem(pos);
                        if (track != null) {
                            tracksList.add(track);
                        }
                    }
                }
            }

            // The activity is passed both as the context and as the final argument, so the shared
            // handler can reach this screen for whatever it does after the action.
            return LibraryQueries.handleTrackAction(ctx, tracksList, item, ctx);
        }
        case 1: {
            ArtistActivity2 ctx = (ArtistActivity2) target;
            ArrayList<Track> tracksList = null;
            // Same gathering as kind 0, run against the artist screen's adapter and selection
            // array.
            SparseBooleanArray checked = ctx.adapter.getSelectedPositions();
            if (checked != null && ctx.adapter != null) {
                // Get tracks corresponding to the checked rows
                tracksList = new ArrayList<Track>();
                for (int i = 0; i < checked.size(); i++) {
                    int pos = checked.keyAt(i);
                    if (checked.get(pos)) {
                        Track track = ctx.adapter.getItem(pos);
                        if (track != null) {
                            tracksList.add(track);
                        }
                    }
                }
            }

            return LibraryQueries.handleTrackAction(ctx, tracksList, item, ctx);
        }
        case 2: {
            PlaylistActivity ctx = (PlaylistActivity) target;
            // Each branch reads the checked songs fresh from the activity. Most branches then call
            // resetAdapter, but favourites and share skip it when their helper returns false, and
            // Delete does not call it here.
            if (item.getItemId() == R.id.menu_delete) {
                // Delete opens a dialog instead of acting at once. The EventDispatcher built from
                // this callback and code 5 is passed to that dialog.
                MediaDialogs.showDeleteTracksDialog(ctx.getCheckedSongs(), ctx, new EventDispatcher(this, 5));
            } else if (item.getItemId() == R.id.menu_play) {
                // Plays the checked songs and then resets the adapter. The same play-then-reset
                // order follows for play next, queue, add to playlist and edit.
                List<Track> songs = ctx.getCheckedSongs();
                LibraryHelper.playTracks(ctx, songs, false);
                ctx.resetAdapter();
            } else if (item.getItemId() == R.id.menu_playnext) {
                LibraryHelper.playNext(ctx, ctx.getCheckedSongs());
                ctx.resetAdapter();
            } else if (item.getItemId() == R.id.menu_queue) {
                LibraryHelper.queueTracks(ctx, ctx.getCheckedSongs());
                ctx.resetAdapter();
            } else if (item.getItemId() == R.id.menu_add_to_playlist) {
                MediaDialogs.showAddToPlaylist(ctx.getCheckedSongs(),
                        ctx, null);
                ctx.resetAdapter();
            } else if (item.getItemId() == R.id.menu_add_favorites) {
                List<Track> songs = ctx.getCheckedSongs();
                // The adapter is reset only when addToFavorites returns true, so after a false
                // result the current selection is left in place.
                if (LibraryQueries.addToFavorites(ctx, songs)) {
                    ctx.resetAdapter();
                }
            } else if (item.getItemId() == R.id.menu_edit) {
                List<Track> songs = ctx.getCheckedSongs();
                MediaDialogs.showTagEditor(ctx, songs);
                ctx.resetAdapter();
            } else if (item.getItemId() == R.id.menu_share) {
                List<Track> songs = ctx.getCheckedSongs();
                // As with favourites, a false result from shareTracks leaves the selection and
                // adapter untouched.
                if (LibraryHelper.shareTracks(songs, ctx)) {
                    ctx.resetAdapter();
                }
            } else if (item.getItemId() == R.id.menu_select_all) {
                // Select-all works on the adapter's complete songs list. When BPUtils.isEmpty
                // reports it empty, false is returned and the click counts as not handled.
                List<Track> songs = ctx.songAdapter.songs;
                boolean impossible = BPUtils.isEmpty(songs);
                if (impossible) {
                    return false;
                } else {
                    // Positions are written both into the adapter's selection array, which drives
                    // the row drawing, and into the ListView's checked state, which
                    // getCheckedItemCount reads.
                    SparseBooleanArray booleen = ctx.songAdapter
                            .getSelectedPositions();
                    if (booleen != null) {
                        // Go through every row after the first and set it to 'checked'
                        for (int positionIndex = 1; positionIndex < songs
                                .size(); positionIndex++) {
                            // With five songs the loop marks positions 1 through 4 in both places.
                            booleen.put(positionIndex, true);
                            ctx.listView.setItemChecked(positionIndex, true);
                        }
                    }
                    // notifyDataSetChanged redraws the rows with the new marks. The title is
                    // updated through the activity's stored actionMode, which is null-checked
                    // because onDestroyActionMode clears that field.
                    ctx.songAdapter.notifyDataSetChanged();
                    ActionMode am = ctx.actionMode;
                    if (am != null) {
                        am.setTitle(ctx.getString(
                                R.string.X_selected,
                                String.valueOf(ctx.listView
                                        .getCheckedItemCount())));
                    }
                }
            } else if (item.getItemId() == R.id.menu_remove_playlist) {
                // The removal is wrapped so that any Throwable shows an error toast and resets the
                // adapter. That path skips reloadTracks.
                try {
                    List<Track> songs = ctx.getCheckedSongs();
                    if (!BPUtils.isEmpty(songs)) {
                        // Collects ids in checked-song order. Three checked songs give a Long[3]
                        // of their ids, and that length is the number shown in the X_Removed
                        // toast.
                        Long[] tracksList = new Long[songs.size()];
                        for (int i = 0; i < songs.size(); i++) {
                            tracksList[i] = songs.get(i).id;
                        }

                        // For list type 3 with no playlist loaded, the default playlist is fetched
                        // and stored on the activity so later removals reuse it. Other list types
                        // pass whatever playlist is already set, possibly null.
                        if (ctx.playlist == null) {
                            if (ctx.listType == 3) {
                                ctx.playlist = LibraryQueries
                                        .getDefaultPlaylist(ctx);
                            }
                        }

                        // The boolean from removeFromPlaylist decides between the success toast
                        // and the error toast. Either way the adapter is reset and the tracks
                        // reloaded afterwards.
                        if (LibraryQueries.removeFromPlaylist(ctx, tracksList,
                                ctx.playlist)) {
                            BPUtils.showToast(ctx, ctx.getString(
                                    R.string.X_Removed,
                                    String.valueOf(tracksList.length)),
                                    Toast.LENGTH_SHORT);
                        } else {
                            BPUtils.showErrorToast(ctx);
                        }
                        ctx.resetAdapter();
                        ctx.reloadTracks();
                    }
                } catch (Throwable t) {
                    BPUtils.showErrorToast(ctx);
                    ctx.resetAdapter();
                }

            }
            // Kind 2 reports every click as handled, including ids none of its branches match.
            return true;
        }
        case 3: {
            AlbumListFragment ctx = (AlbumListFragment) target;
            ArrayList<Artist> artistList = null;
            // This adapter's items are Artist objects. The checked artists are gathered the same
            // way as tracks above, using getCheckedPositions as the selection source.
            SparseBooleanArray checked = ctx.adapter.getCheckedPositions();
            if (checked != null && ctx.adapter != null) {
                // Get artists corresponding to the checked rows
                artistList = new ArrayList<Artist>();
                for (int i = 0; i < checked.size(); i++) {
                    int pos = checked.keyAt(i);
                    if (checked.get(pos)) {
                        Artist artist = ctx.adapter.getItem(pos);
                        if (artist != null) {
                            artistList.add(artist);
                        }
                    }
                }
            }

            // The artists are expanded into their tracks before the shared track action runs.
            // artistList is still null here when no selection array existed.
            List<Track> songList = LibraryHelper.getArtistTracks(ctx.getActivity(), artistList);

            return LibraryQueries.handleTrackAction(ctx.getActivity(), songList, item, ctx);
        }
        case 4: {
            ArtistListFragment ctx = (ArtistListFragment) target;
            ArrayList<Artist> artistList = null;
            // Looks the artist up by position in the adapter's items array instead of through
            // getItem, and adds it as found.
            SparseBooleanArray checked = ctx.adapter.getCheckedPositions();
            if (checked != null && ctx.adapter != null) {
                // Get artists corresponding to the checked rows
                artistList = new ArrayList<Artist>();
                for (int i = 0; i < checked.size(); i++) {
                    int pos = checked.keyAt(i);
                    if (checked.get(pos)) {
                        Artist artist = ctx.adapter.items[pos];
                        artistList.add(artist);
                    }
                }
            }

            List<Track> songList = LibraryHelper.getArtistTracks(ctx.getActivity(), artistList);

            return LibraryQueries.handleTrackAction(ctx.getActivity(), songList, item, ctx);
        }
        case 5: {
            AlbumGridFragment ctx = (AlbumGridFragment) target;
            ArrayList<Album> albumList = null;
            // Albums come from getSelectedItems and are expanded into their tracks with
            // getAlbumTracks. The track action then runs against the host activity.
            SparseBooleanArray checked = ctx.adapter.getSelectedItems();
            if (checked != null && ctx.adapter != null) {
                // Get albums corresponding to the checked rows
                albumList = new ArrayList<Album>();
                for (int i = 0; i < checked.size(); i++) {
                    int pos = checked.keyAt(i);
                    if (checked.get(pos)) {
                        Album album = ctx.adapter.getItem(pos);
                        if (album != null) {
                            albumList.add(album);
                        }
                    }
                }
            }

            List<Track> songList = LibraryHelper.getAlbumTracks(ctx.getActivity(), albumList);

            boolean success = LibraryQueries.handleTrackAction(ctx.getActivity(), songList, item, ctx);
            return success;
        }
        case 6: {
            AlbumsFragment ctx = (AlbumsFragment) target;
            ArrayList<Album> albumList = null;
            // Same album flow as kind 5, except the selection is read from getCheckedItems.
            SparseBooleanArray checked = ctx.adapter.getCheckedItems();
            if (checked != null && ctx.adapter != null) {
                // Get albums corresponding to the checked rows
                albumList = new ArrayList<Album>();
                for (int i = 0; i < checked.size(); i++) {
                    int pos = checked.keyAt(i);
                    if (checked.get(pos)) {
                        Album album = ctx.adapter.getItem(pos);
                        if (album != null) {
                            albumList.add(album);
                        }
                    }
                }
            }

            List<Track> trackList = LibraryHelper.getAlbumTracks(ctx.getActivity(),
                    albumList);

            return LibraryQueries.handleTrackAction(ctx.getActivity(), trackList, item, ctx);
        }
        case 7: {
            AlbumGridSelectFragment ctx = (AlbumGridSelectFragment) target;
            ArrayList<Artist> artistList = null;
            // Gathers Artist objects from this grid's adapter and expands them through
            // getArtistTracks, as kind 3 does.
            SparseBooleanArray checked = ctx.adapter.getCheckedPositions();
            if (checked != null && ctx.adapter != null) {
                // Get artists corresponding to the checked rows
                artistList = new ArrayList<Artist>();
                for (int i = 0; i < checked.size(); i++) {
                    int pos = checked.keyAt(i);
                    if (checked.get(pos)) {
                        Artist artist = ctx.adapter.getItem(pos);
                        if (artist != null) {
                            artistList.add(artist);
                        }
                    }
                }
            }

            List<Track> songList = LibraryHelper.getArtistTracks(ctx.getActivity(), artistList);

            boolean success = LibraryQueries.handleTrackAction(ctx.getActivity(), songList, item, ctx);
            return success;
        }
        case 8: {
            FolderFragment ctx = (FolderFragment) target;
            FragmentActivity context = ctx.getActivity();
            ArrayList<Track> finalList = null;
            // Folder rows can hold a Track or a FolderItem. A track is taken as it is, while a
            // folder is replaced by the tracks getFolderTracks returns for its path. One checked
            // folder holding ten tracks plus two checked tracks gives twelve entries.
            SparseBooleanArray checked = ctx.adapter.getSelectedPositions();
            if (checked != null && ctx.adapter != null) {
                finalList = new ArrayList<Track>();

                for (int i = 0; i < checked.size(); i++) {
                    int pos = checked.keyAt(i);
                    if (checked.get(pos)) {
                        MediaItem2 item2 = ctx.adapter.getItem(pos);
                        if (item2 != null) {
                            // Rows of any other MediaItem2 type add nothing, and neither does an
                            // empty folder.
                            if (item2 instanceof Track) {
                                finalList.add((Track) item2);
                            } else if (item2 instanceof FolderItem) {
                                String folder = ((FolderItem) item2).path;
                                List<Track> subFolder = LibraryQueries.getFolderTracks(ctx.getActivity(), folder);
                                if (!BPUtils.isEmpty(subFolder)) {
                                    for (Track t : subFolder) {
                                        finalList.add(t);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // context is read once before the loop, while each folder lookup calls getActivity()
            // again.
            boolean success = LibraryQueries.handleTrackAction(context, finalList, item, ctx);
            return success;
        }
        case 9: {
            PlaylistFragment ctx = (PlaylistFragment) target;
            // Only Delete is acted on. Any other id falls through to the break and is still
            // reported as handled.
            if (item.getItemId() == R.id.menu_delete) {
                ArrayList<Playlist> pList = null;
                // The adapter's selected array is read directly. pList stays null if that array is
                // null.
                SparseBooleanArray checked = ctx.adapter.selected;
                if (checked != null) {
                    pList = new ArrayList<Playlist>();
                    for (int i = 0; i < checked.size(); i++) {
                        int pos = checked.keyAt(i);
                        if (checked.get(pos)) {
                            Playlist p = ctx.adapter.getItem(pos);
                            if (p != null) {
                                pList.add(p);
                            }
                        }
                    }
                }
                // Show alert
                FragmentActivity a = ctx.getActivity();
                // A dialog needs a live activity, so nothing is shown when the fragment is
                // detached or nothing was collected. Deletion happens only in the positive-button
                // handler, which is built with the fragment, the list, the activity and code 1.
                if (!BPUtils.isEmpty(pList) && a != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(a);
                    builder.setMessage(R.string.delete_these_playlists);
                    builder.setIcon(R.drawable.ic_action_note);
                    builder.setPositiveButton(android.R.string.yes,
                            new DialogClickHandler(ctx, pList, a, 1));
                    builder.setNegativeButton(android.R.string.no,
                            new DialogNoopListener(29));
                    AlertDialog ad = builder.create();
                    // Styling is applied to the created dialog before show is called.
                    DialogUtils.styleDialog(ad, ctx
                            .getActivity());
                    ad.show();
                }
            }
            break;
        }
        default: {
            // PlaylistDetailFragment
            PlaylistDetailFragment ctx = (PlaylistDetailFragment) target;
            if (item.getItemId() == R.id.menu_delete) {
                ArrayList<Playlist> playlistList = null;
                // Same confirmation flow as kind 9. Here the selection comes from
                // selectedPositions, and code 2 goes to both button handlers.
                SparseBooleanArray checked = ctx.adapter.selectedPositions;
                if (checked != null) {
                    playlistList = new ArrayList<Playlist>();
                    for (int i = 0; i < checked.size(); i++) {
                        int pos = checked.keyAt(i);
                        if (checked.get(pos)) {
                            Playlist p = ctx.adapter.getItem(pos);
                            if (p != null) {
                                playlistList.add(p);
                            }
                        }
                    }
                }

                // Show alert
                FragmentActivity ac = ctx.getActivity();
                if (!BPUtils.isEmpty(playlistList) && ac != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ac);
                    builder.setMessage(R.string.delete_these_playlists);
                    builder.setIcon(R.drawable.ic_action_note);
                    builder.setPositiveButton(android.R.string.yes,
                            new DialogClickHandler(ctx, playlistList, ac, 2));
                    builder.setNegativeButton(android.R.string.no,
                            new DialogButtonListener(2));
                    AlertDialog ad = builder.create();
                    DialogUtils.styleDialog(ad, ctx
                            .getActivity());
                    ad.show();
                }
            }
            break;
        }
        }
        // Reached only by kind 9 and the default kind after their break.
        return true;
    }

    /**
     * Undoes the multi-select state when the mode ends. Each kind clears its stored action-mode
     * reference, clears the view's choices, sets the choice mode back to none, and deactivates and
     * untags the visible child views. The adapter selection is then cleared, and kinds 0 to 8
     * install a new adapter built from the old one's data before restoring the scroll position.
     */
    @Override
    public final void onDestroyActionMode(ActionMode mode) {
        switch (kind) {
        case 0: {
            AlbumActivity ctx = (AlbumActivity) target;
            ctx.actionMode = null;
            ctx.songList.clearChoices();
            ctx.songList.setChoiceMode(ListView.CHOICE_MODE_NONE);
            // getChildCount covers only the views currently attached, so views scrolled off screen
            // are not touched here. They are rebound through the adapter set further down.
            final int childCount = ctx.songList.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View currentView = ctx.songList.getChildAt(i);
                if (currentView != null) {
                    currentView.setActivated(false);
                    currentView.setTag(null);
                }
            }

            // The position is saved before the adapter swap, because setAdapter resets the list's
            // scroll. setSelectionFromTop at the end puts it back.
            ctx.saveScrollPosition();

            SparseBooleanArray checked = ctx.adapter.getSelectedPositions();
            if (checked != null) {
                checked.clear();
            }

            // The old adapter's songs are carried into the new one, so this swap needs no library
            // query.
            List<Track> tracks = ctx.adapter.songs;

            // A new AlbumDetailAdapter starts without the old selection state. The tint colour,
            // slim-layout flag and theme are set again on it here.
            ctx.adapter = new AlbumDetailAdapter(ctx, ctx.album, ctx.songList, ctx, DialogUtils.getListTheme(ctx));
            ctx.adapter.fabTintColor = ctx.titleBackgroundColor;
            ctx.adapter.setSongs(tracks);
            ctx.adapter.slimLayout = !AlbumActivity.isShowArtist(ctx);
            ctx.songList.setAdapter(ctx.adapter);
            // The saved offset has the list's top padding subtracted. savedTopOffset 120 with 40
            // padding restores the row at offset 80.
            ctx.songList.setSelectionFromTop(ctx.savedFirstPosition,
                    ctx.savedTopOffset - ctx.songList.getPaddingTop());
            return;
        }
        case 1: {
            ArtistActivity2 ctx = (ArtistActivity2) target;
            ctx.actionMode = null;
            ctx.songList.clearChoices();
            ctx.songList.setChoiceMode(ListView.CHOICE_MODE_NONE);
            final int childCount = ctx.songList.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View currentView = ctx.songList.getChildAt(i);
                if (currentView != null) {
                    currentView.setActivated(false);
                    currentView.setTag(null);
                }
            }

            ctx.saveScrollPosition();

            SparseBooleanArray checked = ctx.adapter.getSelectedPositions();
            if (checked != null) {
                checked.clear();
            }

            // The songs, albums, biography, counts, scroll and colour are copied out of the old
            // adapter first, so the replacement can show the same data without fetching it again.
            List<Track> tracks = ctx.adapter.songs;

            List<Album> cachedAlbums = ctx.adapter.albums;
            String oldBio = ctx.adapter.biography;

            int oldDuration = ctx.adapter.totalDuration;
            int oldNumTracks = ctx.adapter.trackCount;
            int topTracksCount = ctx.adapter.topTrackCount;
            int oldScrollX = ctx.adapter.scrollX;
            int oldBackground = ctx.adapter.backgroundColor;

            ctx.adapter = new ArtistSongAdapter(ctx, ctx.artist, ctx, DialogUtils.getListTheme(ctx));
            // A dominantColor of 0 is treated as unset, and the new adapter keeps its own accent
            // colour.
            if (ctx.dominantColor != 0) {
                ctx.adapter.accentColor = ctx.dominantColor;
            }
            ctx.adapter.totalDuration = oldDuration;
            ctx.adapter.trackCount = oldNumTracks;
            ctx.adapter.showAlbums = Prefs
                    .isArtistAlbumsEnabled(ctx);
            ctx.adapter.showBio = Prefs.isArtistBioEnabled(ctx);
            ctx.adapter.setSongs(tracks);
            // The cached albums are assigned directly, and refreshAlbums is set so the adapter
            // treats that list as new.
            ctx.adapter.setBiography(oldBio, false);
            ctx.adapter.albums = cachedAlbums;
            ctx.adapter.refreshAlbums = true;
            ctx.adapter.topTrackCount = topTracksCount;

            ctx.adapter.scrollX = oldScrollX;
            ctx.adapter.backgroundColor = oldBackground;

            ctx.songList.setAdapter(ctx.adapter);
            // Restored with padding subtracted, the same way as the album screen.
            ctx.songList.setSelectionFromTop(ctx.savedPosition,
                    ctx.savedOffset - ctx.songList.getPaddingTop());
            return;
        }
        case 2: {
            PlaylistActivity ctx = (PlaylistActivity) target;
            // The playlist screen keeps the same data and only swaps the adapter class, choosing
            // it from listType below.
            ctx.actionMode = null;

            ctx.listView.clearChoices();
            ctx.listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
            final int childCount = ctx.listView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View currentView = ctx.listView.getChildAt(i);
                if (currentView != null) {
                    currentView.setActivated(false);
                    currentView.setTag(null);
                }
            }

            ctx.saveScrollPosition();

            SparseBooleanArray sa = ctx.songAdapter.getSelectedPositions();
            if (sa != null)
                sa.clear();

            // listType 0 gives SongSelectionAdapter, 1 or 2 give MostPlayedAdapter, and 8 gives
            // GridSelectionAdapter. Any other value, such as 3, gives FolderAdapter. Each one
            // receives the old songs and the default primary colour.
            if (ctx.listType == 0) {
                SongSelectionAdapter newAdapter = new SongSelectionAdapter(ctx,
                        ctx.songAdapter.songs);
                newAdapter.unselectedColor = ctx.defaultPrimaryColor;
                ctx.songAdapter = newAdapter;
            } else if (ctx.listType == 1
                    || ctx.listType == 2) {
                MostPlayedAdapter newAdapter = new MostPlayedAdapter(ctx,
                        ctx.songAdapter.songs);
                newAdapter.normalColor = ctx.defaultPrimaryColor;
                ctx.songAdapter = newAdapter;
            } else if (ctx.listType == 8) {
                GridSelectionAdapter newAdapter = new GridSelectionAdapter(ctx, ctx.songAdapter.songs);
                newAdapter.unselectedColor = ctx.defaultPrimaryColor;
                ctx.songAdapter = newAdapter;
            } else {
                FolderAdapter newAdapter = new FolderAdapter(ctx, ctx.songAdapter.songs);
                newAdapter.normalColor = ctx.defaultPrimaryColor;
                ctx.songAdapter = newAdapter;
            }

            ctx.listView.setAdapter(ctx.songAdapter);
            // Unlike the album and artist activities, savedTop is used without subtracting
            // padding.
            ctx.listView.setSelectionFromTop(ctx.savedFirstPosition,
                    ctx.savedTop);
            return;
        }
        case 3: {
            AlbumListFragment ctx = (AlbumListFragment) target;
            ctx.actionMode = null;
            ctx.gridView.clearChoices();
            ctx.gridView.setChoiceMode(ListView.CHOICE_MODE_NONE);
            final int childCount = ctx.gridView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View currentView = ctx.gridView.getChildAt(i);

                if (currentView != null) {
                    currentView.setActivated(false);
                    currentView.setTag(null);
                }
            }

            ctx.saveScrollPosition();

            SparseBooleanArray sa = ctx.adapter.getCheckedPositions();
            if (sa != null)
                sa.clear();

            // The adapter is rebuilt only while the fragment is attached. viewType is read from
            // the old adapter as a constructor argument, before the assignment replaces
            // ctx.adapter.
            if (ctx.getActivity() != null) {
                ctx.adapter = new AlbumAdapter(
                        ctx.getActivity(), ctx.loadItems(), ctx.adapter.viewType);
                ctx.gridView.setAdapter(ctx.adapter);
            }
            // restoreScrollPosition runs even when the fragment was detached and the adapter was
            // kept.
            ctx.restoreScrollPosition();
            return;
        }
        case 4: {
            ArtistListFragment ctx = (ArtistListFragment) target;
            ctx.actionMode = null;
            ctx.listView.clearChoices();
            ctx.listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
            final int childCount = ctx.listView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View currentView = ctx.listView.getChildAt(i);

                if (currentView != null) {
                    currentView.setActivated(false);
                    currentView.setTag(null);
                }
            }

            ctx.saveScrollPosition();

            final SparseBooleanArray checked = ctx.adapter.getCheckedPositions();
            if (checked != null) {
                checked.clear();
            }

            if (ctx.getActivity() != null) {
                // loadItems supplies fresh data for the replacement ArtistAdapter. The old
                // adapter's items are not reused.
                ctx.adapter = new ArtistAdapter(ctx.getActivity(),
                        ctx.loadItems());
                ctx.listView.setAdapter(ctx.adapter);
            }

            ctx.restoreScrollPosition();
            return;
        }
        case 5: {
            AlbumGridFragment ctx = (AlbumGridFragment) target;
            ctx.multiSelectActionMode = null;
            ctx.gridView.clearChoices();
            ctx.gridView.setChoiceMode(GridView.CHOICE_MODE_NONE);
            final int childCount = ctx.gridView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View currentView = ctx.gridView.getChildAt(i);

                if (currentView != null) {
                    currentView.setActivated(false);
                    currentView.setTag(null);
                }
            }
            // This kind keeps its first visible position in a static field instead of calling
            // saveScrollPosition. Any Throwable is swallowed so the rest of the teardown still
            // runs.
            try {
                AlbumGridFragment.lastPosition = ctx.gridView
                        .getFirstVisiblePosition();
            } catch (Throwable t) {
            }

            SparseBooleanArray checked = ctx.adapter.getSelectedItems();
            if (checked != null) {
                checked.clear();
            }

            if (ctx.getActivity() != null) {
                // Albums are queried again with the current sort order. largeText is read from the
                // old adapter before ctx.adapter changes.
                ctx.adapter = new GridAdapter(ctx.getActivity(),
                        LibraryQueries.getAlbums(ctx.getActivity(), true,
                                LibraryQueries.getAlbumSorting(ctx.getActivity())),
                        ctx.adapter.largeText);
                ctx.gridView.setAdapter(ctx.adapter);
            }

            // Restores from the static lastPosition, which keeps its earlier value if the read
            // above threw.
            if (ctx.gridView != null)
                ctx.gridView.setSelection(AlbumGridFragment.lastPosition);
            return;
        }
        case 6: {
            AlbumsFragment ctx = (AlbumsFragment) target;
            ctx.actionMode = null;
            ctx.listView.clearChoices();
            ctx.listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
            int childCount = ctx.listView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View currentView = ctx.listView.getChildAt(i);

                if (currentView != null) {
                    currentView.setActivated(false);
                    currentView.setTag(null);
                }
            }

            ctx.saveScrollPosition();

            SparseBooleanArray checked = ctx.adapter.getCheckedItems();
            if (checked != null) {
                checked.clear();
            }

            if (ctx.getActivity() != null) {
                // The album list is loaded again for a new SongListAdapter. Scroll is restored
                // from AlbumsFragment's static fields, not from instance fields.
                ctx.adapter = new SongListAdapter(ctx.getActivity(),
                        LibraryQueries.getAlbumList(ctx.getActivity()));
                ctx.listView.setAdapter(ctx.adapter);
            }

            ctx.listView.setSelectionFromTop(
                    AlbumsFragment.lastScrollPosition,
                    AlbumsFragment.lastScrollOffset);
            return;
        }
        case 7: {
            AlbumGridSelectFragment ctx = (AlbumGridSelectFragment) target;
            ctx.actionMode = null;
            ctx.gridView.clearChoices();
            ctx.gridView.setChoiceMode(ListView.CHOICE_MODE_NONE);
            final int childCount = ctx.gridView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View currentView = ctx.gridView.getChildAt(i);
                if (currentView != null) {
                    currentView.setActivated(false);
                    currentView.setTag(null);
                }
            }

            try {
                // Same static position store as kind 5, with failures ignored.
                AlbumGridSelectFragment.savedPosition = ctx.gridView
                        .getFirstVisiblePosition();
            } catch (Throwable t) {
            }
            SparseBooleanArray checked = ctx.adapter.getCheckedPositions();
            if (checked != null) {
                checked.clear();
            }

            if (ctx.getActivity() != null) {
                // The new AlbumAdapter is filled from getArtists and keeps the old adapter's
                // viewType.
                ctx.adapter = new AlbumAdapter(
                        ctx.getActivity(),
                        LibraryQueries.getArtists(ctx.getActivity(), true),
                        ctx.adapter.viewType);
                ctx.gridView.setAdapter(ctx.adapter);
            }

            ctx.restorePosition();
            return;
        }
        case 8: {
            FolderFragment ctx = (FolderFragment) target;
            ctx.actionMode = null;

            ctx.listView.clearChoices();
            ctx.listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
            final int childCount = ctx.listView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View currentView = ctx.listView.getChildAt(i);
                if (currentView != null) {
                    currentView.setActivated(false);
                    currentView.setTag(null);
                }
            }

            ctx.saveScrollPosition();

            SparseBooleanArray checked = ctx.adapter.getSelectedPositions();
            if (checked != null) {
                checked.clear();
            }
            // Both the selected-position array and the selected-item list are cleared, so neither
            // carries into a later selection.
            List<MediaItem2> items = ctx.adapter.getSelectedItems();
            if (items != null) {
                items.clear();
            }

            // Items and selectMode are captured before ctx.adapter is replaced. showFolderImages
            // chooses between ArtistListAdapter and SongListAdapter2, and both then receive the
            // same select mode and items.
            SongListAdapter2 a = ctx.adapter;
            List<Track> tracks = a.items;
            boolean artistsTable = a.selectMode;

            FragmentActivity activity = ctx.getActivity();
            if (activity != null) {
                if (ctx.showFolderImages()) {
                    ctx.adapter = new ArtistListAdapter(activity, tracks,
                            ctx.hideEmptyFolders);
                } else {
                    ctx.adapter = new SongListAdapter2(activity,
                            tracks, ctx.hideEmptyFolders, false);
                }
                ctx.adapter.setSelectMode(artistsTable);
                ctx.adapter.setItems(tracks);
                ctx.listView.setAdapter(ctx.adapter);
            }

            // Restored with the list's top padding subtracted from the saved offset.
            ctx.listView.setSelectionFromTop(ctx.savedPosition, ctx.savedOffset
                    - ctx.listView.getPaddingTop());
            return;
        }
        case 9: {
            PlaylistFragment ctx = (PlaylistFragment) target;
            ctx.actionMode = null;

            ctx.listView.clearChoices();
            ctx.listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
            final int childCount = ctx.listView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View currentView = ctx.listView.getChildAt(i);
                if (currentView != null) {
                    currentView.setActivated(false);
                    currentView.setTag(null);
                }
            }

            // Kind 9 keeps its adapter. Clearing the selected array and notifying the adapter
            // redraws the rows without loading data again.
            ctx.saveScrollPosition();

            ctx.adapter.selected.clear();
            ctx.adapter.notifyDataSetChanged();
            return;
        }
        default: {
            // PlaylistDetailFragment
            PlaylistDetailFragment ctx = (PlaylistDetailFragment) target;
            ctx.actionMode = null;

            ctx.gridView.clearChoices();
            // A Handler on the current thread's looper runs an AnimationEndAction built from this
            // callback and code 23 after 100 ms. The rest of this teardown runs immediately.
            new Handler().postDelayed(new AnimationEndAction(this, 23), 100L);
            ctx.gridView.setChoiceMode(ListView.CHOICE_MODE_NONE);
            final int childCount = ctx.gridView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View currentView = ctx.gridView.getChildAt(i);
                if (currentView != null) {
                    currentView.setActivated(false);
                    currentView.setTag(null);
                }
            }

            ctx.saveScrollPosition();

            // As in kind 9, the adapter is kept. Its selectedPositions are cleared and the grid is
            // redrawn.
            ctx.adapter.selectedPositions.clear();
            ctx.adapter.notifyDataSetChanged();
            return;
        }
        }
    }

    /**
     * Runs on every toggle. position, id and checked are not used, and the title is rebuilt from
     * the view's total checked count. Checking a fourth row shows 4 no matter which row changed.
     */
    @Override
    public final void onItemCheckedStateChanged(ActionMode mode, int position,
            long id, boolean checked) {
        switch (kind) {
        case 0: {
            AlbumActivity ctx = (AlbumActivity) target;
            // Each branch counts the same view that onCreateActionMode used for the kind, so the
            // first title and later titles agree.
            mode.setTitle(ctx.getString(R.string.X_selected,
                    String.valueOf(ctx.songList.getCheckedItemCount())));
            return;
        }
        case 1: {
            ArtistActivity2 ctx = (ArtistActivity2) target;
            mode.setTitle(ctx.getString(R.string.X_selected,
                    String.valueOf(ctx.songList.getCheckedItemCount())));
            return;
        }
        case 2: {
            PlaylistActivity ctx = (PlaylistActivity) target;
            mode.setTitle(ctx.getString(R.string.X_selected,
                    String.valueOf(ctx.listView.getCheckedItemCount())));
            return;
        }
        case 3: {
            AlbumListFragment ctx = (AlbumListFragment) target;
            mode.setTitle(ctx.getString(R.string.X_selected,
                    String.valueOf(ctx.gridView.getCheckedItemCount())));
            return;
        }
        case 4: {
            ArtistListFragment ctx = (ArtistListFragment) target;
            mode.setTitle(ctx.getString(R.string.X_selected,
                    String.valueOf(ctx.listView.getCheckedItemCount())));
            return;
        }
        case 5: {
            AlbumGridFragment ctx = (AlbumGridFragment) target;
            mode.setTitle(ctx.getString(R.string.X_selected,
                    String.valueOf(ctx.gridView.getCheckedItemCount())));
            return;
        }
        case 6: {
            AlbumsFragment ctx = (AlbumsFragment) target;
            mode.setTitle(ctx.getString(R.string.X_selected,
                    String.valueOf(ctx.listView.getCheckedItemCount())));
            return;
        }
        case 7: {
            AlbumGridSelectFragment ctx = (AlbumGridSelectFragment) target;
            mode.setTitle(ctx.getString(R.string.X_selected,
                    String.valueOf(ctx.gridView.getCheckedItemCount())));
            return;
        }
        case 8: {
            FolderFragment ctx = (FolderFragment) target;
            mode.setTitle(ctx.getString(R.string.X_selected,
                    String.valueOf(ctx.listView.getCheckedItemCount())));
            return;
        }
        case 9: {
            PlaylistFragment ctx = (PlaylistFragment) target;
            mode.setTitle(ctx.getString(R.string.X_selected,
                    String.valueOf(ctx.listView.getCheckedItemCount())));
            return;
        }
        default: {
            // PlaylistDetailFragment
            PlaylistDetailFragment ctx = (PlaylistDetailFragment) target;
            // The detail screen counts its gridView, matching the title set when the mode was
            // created.
            mode.setTitle(ctx.getString(R.string.X_selected,
                    String.valueOf(ctx.gridView.getCheckedItemCount())));
            return;
        }
        }
    }

}
