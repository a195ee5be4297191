/*
 * Routes clicks from several list dialogs through one listener. The int mode chosen at
 * construction picks a branch, and that branch casts the three Object fields to the types it
 * needs, so each creator must pass values in the positions and types its mode expects. The
 * branches delete playlists and refresh the list adapter, apply a track-menu choice to a list of
 * tracks, add a track to a playlist, rename a playlist, save an artist summary to the image cache
 * database, or forward the chosen row to an action callback. Feedback is shown as Crouton
 * messages, and only modes 0 to 3 and 5 cancel the dialog themselves.
 */
package app.ui5;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import app.adapter.PlaylistAdapter;
import app.adapter.PlaylistGridAdapter;
import app.adapter.ThemeOptionAdapter;
import app.data.ArtistImageCache;
import app.library.ActivityLauncher;
import app.library.DoneCallback;
import app.library.ItemActionCallback;
import app.library.LibraryHelper;
import app.library.LibraryQueries;
import app.library.MediaDialogs;
import app.media.Album;
import app.media.Artist;
import app.media.Playlist;
import app.media.Track;
import app.ads.banner.BaseSettingOption;

import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

// Shared DialogInterface.OnClickListener for several dialogs: mode selects
// the handler and the three fields hold the values it works on.
public final class DialogClickHandler implements DialogInterface.OnClickListener {
    /**
     * Selects the branch in onClick: 0 to 8 each have their own handler, while 9, 10, 11 and any
     * other value forward the row to an ItemActionCallback and differ only in the cast applied to
     * target.
     */
    public final int mode;
    public final Object target;
    public final Object data;
    public final Object context;

    /**
     * Arguments arrive in the order target, data, context; the second constructor takes data,
     * context, target instead, so callers must match the order to the constructor they use.
     */
    public DialogClickHandler(Object target, Object data, Object context, int mode) {
        this.mode = mode;
        this.target = target;
        this.data = data;
        this.context = context;
    }

    /**
     * Fills the same fields as the first constructor in a different argument order; the boolean
     * only tells the signatures apart and is not stored.
     */
    public DialogClickHandler(Object data, Object context, Object target, int mode, boolean b) {
        this.mode = mode;
        this.data = data;
        this.context = context;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Declared outside the switch so that modes 5, 6 and 7 can reuse it.
        Playlist playlist = null;
        switch(mode) {
            case 0:
                // Mode 0: which is the row index into the theme option adapter; a null item skips
                // loading, but the dialog is still cancelled.
                ListEntry entry = (ListEntry) ((ThemeOptionAdapter) data).getItem(which);
                if(entry != null) {
                    ((BaseSettingOption) target).loadData((Context) context, entry);
                }

                // dialog may be null in this mode, so the cancel is guarded.
                if(dialog != null) {
                    dialog.cancel();
                }
                return;
            case 1:
                PlaylistFragment playlistFragment = (PlaylistFragment) target;
                FragmentActivity activity = (FragmentActivity) context;
                // Counts only the playlists whose database delete succeeded; failed ones stay in
                // the adapter and are not counted, so three selected with one failure shows 2.
                int deleted = 0;
                Iterator iterator = ((List) data).iterator();
                while(iterator.hasNext()) {
                    Playlist playlist1 = (Playlist) iterator.next();
                    if(!LibraryQueries.deletePlaylist(activity, playlist1)) {
                        continue;
                    }

                    PlaylistAdapter playlistAdapter = playlistFragment.adapter;
                    // The adapter is refreshed only when the playlist was actually in its item
                    // list.
                    if(playlistAdapter.items.remove(playlist1)) {
                        playlistAdapter.notifyDataSetChanged();
                    }

                    ++deleted;
                }

                Crouton.makeText(activity, activity.getString(R.string.X_Deleted, String.valueOf(deleted)), Style.INFO).show();
                // Ends the multi-select action mode, if one is active, once the whole batch is
                // done.
                if(playlistFragment.actionMode != null) {
                    playlistFragment.actionMode.finish();
                }

                dialog.cancel();
                return;
            case 2:
                // Mode 2 repeats mode 1 for the detail fragment, whose adapter is a
                // PlaylistGridAdapter.
                PlaylistDetailFragment playlistDetailFragment = (PlaylistDetailFragment) target;
                FragmentActivity activity2 = (FragmentActivity) context;
                int deleted2 = 0;
                Iterator iterator2 = ((List) data).iterator();
                while(iterator2.hasNext()) {
                    Playlist playlist2 = (Playlist) iterator2.next();

                    if(!LibraryQueries.deletePlaylist(activity2, playlist2)) {
                        continue;
                    }

                    PlaylistGridAdapter playlistGridAdapter = playlistDetailFragment.adapter;
                    if(playlistGridAdapter.items.remove(playlist2)) {
                        playlistGridAdapter.notifyDataSetChanged();
                    }

                    ++deleted2;
                }

                Crouton.makeText(activity2, activity2.getString(R.string.X_Deleted, String.valueOf(deleted2)), Style.INFO).show();
                if(playlistDetailFragment.actionMode != null) {
                    playlistDetailFragment.actionMode.finish();
                }

                dialog.cancel();
                return;
            case 3:
                // Mode 3 deletes a single playlist; here data holds the Activity and context holds
                // the Playlist.
                Activity activity3 = (Activity) data;
                Playlist deletedPlaylist = (Playlist) context;

                if(LibraryQueries.deletePlaylist(activity3, deletedPlaylist)) {
                    PlaylistGridAdapter playlistGridAdapter3 = ((PlaylistDetailFragment) target).adapter;
                    if(playlistGridAdapter3.items.remove(deletedPlaylist)) {
                        playlistGridAdapter3.notifyDataSetChanged();
                    }

                    // Clears any queued Crouton so the result message appears at once.
                    Crouton.cancelAllCroutons();
                    // The message is formatted with the playlist title, not with a count as in
                    // modes 1 and 2.
                    Crouton.makeText(activity3, activity3.getString(R.string.X_Deleted, deletedPlaylist.title), Style.INFO).show();
                }
                else {
                    Crouton.cancelAllCroutons();
                    Crouton.makeText(activity3, R.string.Failed_to_Delete, Style.ALERT).show();
                }

                dialog.cancel();
                return;
            case 4:
                // Mode 4: which is the row of the track menu; rows 0 to 7 map to play, enqueue,
                // append, add to playlist, add to favorites, delete, tag editor and share, and any
                // other row does nothing.
                DoneCallback done = (DoneCallback) target;
                List list3 = (List) context;
                FragmentActivity menuActivity = (FragmentActivity) data;
                if(which == 0) {
                    // done may be null and is called only when the operation reports success.
                    if(LibraryHelper.playTrackList(menuActivity, list3, false) && done != null) {
                        done.onDone();
                    }
                } else if(which == 1) {
                    if(LibraryHelper.enqueueTracks(menuActivity, list3)) {
                        // The count shown is the size of the whole list, so 12 tracks gives "12"
                        // queued.
                        Crouton.showText(menuActivity, menuActivity.getString(R.string.X_Tracks_Queued, String.valueOf(list3.size())), Style.INFO);
                        if(done != null) {
                            done.onDone();
                        }
                    }
                    else {
                        Crouton.showText(menuActivity, R.string.Error_unknown, Style.INFO);
                    }
                }
                else if(which == 2) {
                    if(LibraryHelper.appendTracks(menuActivity, list3)) {
                        Crouton.showText(menuActivity, menuActivity.getString(R.string.X_Tracks_Queued, String.valueOf(list3.size())), Style.INFO);
                        if(done != null) {
                            done.onDone();
                        }
                    }
                    else {
                        Crouton.showText(menuActivity, R.string.Error_unknown, Style.INFO);
                    }
                }
                else if(which == 3) {
                    MediaDialogs.showSelectPlaylistDialog(list3, menuActivity, done);
                }
                else if(which == 4) {
                    LibraryQueries.addTracksToFavorites(menuActivity, list3);
                }
                else if(which == 5) {
                    MediaDialogs.showDeleteTracksDialog(list3, menuActivity, done);
                }
                else if(which == 6) {
                    MediaDialogs.showTagEditorFragment(menuActivity, list3);
                }
                else if(which == 7) {
                    LibraryHelper.shareTracks(list3, menuActivity);
                }

                return;
            case 5:
                // Mode 5: row 0 creates a new playlist holding only this track; row n adds the
                // track to the playlist at index n - 1 of target, because that first row shifts
                // the list by one.
                Track current = (Track) data;
                Activity activity4 = (Activity) context;
                if(which == 0) {
                    ArrayList tracks = new ArrayList<>(2);
                    tracks.add(current);
                    MediaDialogs.showCreatePlaylistDialog(tracks, activity4, null, null);
                }
                else {
                    // A null playlist entry returns before the dialog is cancelled.
                    playlist = (Playlist) ((List) target).get(which - 1);
                    if(playlist == null) {
                        return;
                    }
                    // A track already in the playlist is not added again; the duplicate dialog
                    // takes over that case.
                    if(LibraryQueries.isTrackInPlaylist(playlist.id, current.id, activity4)) {
                        MediaDialogs.showDuplicateTrackDialog(playlist, activity4, current);
                    }
                    else if(LibraryQueries.addTrackToPlaylistEnd(activity4, playlist, current)) {
                        Crouton.cancelAllCroutons();
                        Crouton.showText(activity4, activity4.getString(R.string.X_added_to_Y, current.title, playlist.title), Style.INFO);
                    }
                    else {
                        Crouton.cancelAllCroutons();
                        Crouton.makeText(activity4, R.string.Error_unknown, Style.ALERT).show();
                    }
                }

                if(dialog != null) {
                    dialog.cancel();
                }
                return;
            case 6:
                // Mode 6 appends the track to the given playlist without a duplicate check; any
                // exception is reported and shown as an alert instead of propagating.
                playlist = (Playlist) context;
                Track currentTrack = (Track) data;
                Activity activity7 = (Activity) target;
                try {
                    if(LibraryQueries.addTrackToPlaylistEnd(activity7, playlist, currentTrack)) {
                        Crouton.cancelAllCroutons();
                        Crouton.showText(activity7, activity7.getString(R.string.X_added_to_Y, currentTrack.title, playlist.title), Style.INFO);
                    }
                    else {
                        Crouton.cancelAllCroutons();
                        Crouton.makeText(activity7, R.string.Error_unknown, Style.ALERT).show();
                    }
                }
                catch(Exception exc) {
                    BPUtils.reportError(exc);
                    Crouton.cancelAllCroutons();
                    Crouton.makeText(activity7, R.string.Failed_to_Delete, Style.ALERT).show();
                }

                return;
            case 7:
                // Mode 7: the typed name is trimmed and passed through sanitizeFileName before the
                // rename, so the stored and displayed name is the sanitized one.
                String newName = BPUtils.sanitizeFileName(((EditText) data).getText().toString().trim());
                playlist = (Playlist) context;
                Activity activity5 = (Activity) target;
                if(LibraryQueries.renamePlaylist(activity5, newName, playlist)) {
                    Crouton.cancelAllCroutons();
                    // If formatting the resource string throws, a plain English message is shown
                    // instead.
                    try {
                        Crouton.makeText(activity5, activity5.getString(R.string.Playlist_Renamed_To_X, newName), Style.INFO).show();
                    }
                    catch(Throwable exc) {
                        BPUtils.reportError(exc);
                        Crouton.makeText(activity5, "Playlist renamed to " + newName, Style.INFO).show();
                    }

                    // The in-memory title changes only after the database rename has succeeded.
                    playlist.title = newName;
                    ActivityLauncher.completeResult(activity5);
                    // -1 is Activity.RESULT_OK, telling the calling activity that the playlist
                    // changed.
                    activity5.setResult(-1);
                }
                else {
                    Crouton.makeText(activity5, activity5.getString(R.string.Playlist_Renaming_Failed), Style.ALERT).show();
                }

                return;
            case 8:
                Activity activity6 = (Activity) context;
                // Mode 8: an empty summary does nothing; otherwise the text goes into the summary
                // column of the images table, in the row whose photo_title equals the artist
                // title.
                String summary = ((EditText) data).getText().toString();
                if(!BPUtils.isStringEmpty(summary)) {
                    try {
                        SQLiteOpenHelper helper = ArtistImageCache.getInstance(activity6);
                        String photoTitle = ((Artist) target).title;
                        // With a null artist title no update runs, but completeResult is still
                        // called.
                        if(photoTitle != null) {
                            SQLiteDatabase db = helper.getWritableDatabase();
                            ContentValues values = new ContentValues();
                            values.put("summary", summary);
                            try {
                                // A failed update is only reported, so completeResult still runs
                                // after it.
                                db.update("images", values, "photo_title =?", new String[]{photoTitle});
                            }
                            catch(Throwable exc2) {
                                BPUtils.reportError(exc2);
                            }
                        }
                        ActivityLauncher.completeResult(activity6);
                    }
                    catch(Throwable exc2) {
                        BPUtils.reportError(exc2);
                        BPUtils.showShortToast(activity6, R.string.Error_unknown);
                    }
                }
                return;
            // Modes 9 to 11 and the default: which indexes the callback list, and target is passed
            // as a Track, as a plain Object, as an Album or as an Artist, in that order.
            case 9:
                ((ArrayList<ItemActionCallback>) data).get(which).onItemAction(((FragmentActivity) context), ((Track) target));
                return;
            case 10:
                ((ArrayList<ItemActionCallback>) data).get(which).onItemAction(((FragmentActivity) context), target);
                return;
            case 11:
                ((ArrayList<ItemActionCallback>) data).get(which).onItemAction(((FragmentActivity) context), ((Album) target));
                return;
            default:
                ((ArrayList<ItemActionCallback>) data).get(which).onItemAction(((FragmentActivity) context), ((Artist) target));
        }
    }
}
