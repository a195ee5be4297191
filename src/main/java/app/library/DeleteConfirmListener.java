/*
 * Handles one click on a dialog for a single playlist, reading its three untyped fields
 * differently depending on mode. In mode 0 they are the menu's label list and two label strings
 * that are compared with the clicked entry. In any other mode they are an optional checkbox, a
 * SharedPreferences and an optional PlaylistAdapter. Deletion goes through LibraryQueries and may
 * also remove the playlist's file. Afterwards it either updates the adapter's list or ends the
 * activity with RESULT_OK.
 */
package app.library;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.CheckBox;

import androidx.fragment.app.FragmentActivity;

import app.adapter.PlaylistAdapter;
import app.data.LibraryDatabase;
import app.media.Playlist;
import app.media.Track;

import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.File;
import java.util.ArrayList;

/**
 * Handles clicks in the playlist menu (mode 0) and in the playlist delete
 * confirmation dialog (other modes).
 */
public final class DeleteConfirmListener implements DialogInterface.OnClickListener {
    public final Activity activity;
    /**
     * Mode 0: the ArrayList<String> of menu labels; other modes: the CheckBox, or null when the
     * dialog has none.
     */
    public final Object primary;
    /**
     * Mode 0: the label that adds a shortcut; other modes: the SharedPreferences that stores the
     * checkbox choice.
     */
    public final Object secondary;
    public final int mode;
    /**
     * Mode 0: the label that hides the playlist; other modes: the PlaylistAdapter to update, or
     * null.
     */
    public final Object tertiary;
    public final Playlist playlist;

    /**
     * Creates a listener for the given playlist and dialog mode.
     */
    public DeleteConfirmListener(Activity activity, Playlist item, Object list, Object labels, Object deleteLabel, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.playlist = item;
        this.primary = list;
        this.secondary = labels;
        this.tertiary = deleteLabel;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0:
                // This unchecked cast is only valid in mode 0, where primary holds the label list.
                ArrayList<String> items = (ArrayList<String>) primary;
                FragmentActivity a = (FragmentActivity) activity;

                // Positions 0 to 7 are matched by index, so the menu's first eight entries must be
                // built in exactly this order.
                if (which == 0) {
                    BPUtils.openNowPlayingIfNeeded(a);
                    LibraryQueries.playPlaylist(a, playlist.id);
                } else if (which == 1) {
                    LibraryQueries.enqueuePlaylist(a, playlist.id);
                    Crouton.cancelAllCroutons();
                    Crouton.makeText(a, a.getString(R.string.X_Queued, playlist.title), Style.INFO).show();
                } else if (which == 2) {
                    LibraryQueries.playAlbum(a, playlist.id);
                    Crouton.cancelAllCroutons();
                    Crouton.makeText(a, a.getString(R.string.X_Queued, playlist.title), Style.INFO).show();
                } else if (which == 3) {
                    MediaDialogs.showDeletePlaylistDialog(playlist, a, null);
                } else if (which == 4) {
                    MediaDialogs.showRenamePlaylistDialog(playlist, a);
                } else if (which == 5) {
                    ArrayList<Track> songsList = LibraryQueries.getPlaylistSongs(a, playlist.id);
                    MediaDialogs.showSelectPlaylistDialog(songsList, a, null);
                } else if (which == 6) {
                    ActivityLauncher.exportPlaylist(a, playlist);
                } else if (which == 7) {
                    ArrayList<Track> trackList = LibraryQueries.getPlaylistSongs(a, playlist.id);
                    LibraryQueries.addTracksWithLabel(trackList, a, playlist.title);
                } else if (items.get(which).equals((String) secondary)) {
                    LibraryDatabase.addShortcut(a, playlist);
                } else if (items.get(which).equals((String) tertiary)) {
                    LibraryDatabase.hideItem(a, playlist);
                }
                break;
            default:
                // Deleting playlist
                final CheckBox checkBox = (CheckBox) primary;
                boolean deleteResult = LibraryQueries.deletePlaylist(activity,
                        this.playlist);
                if (deleteResult) {
                    Crouton.cancelAllCroutons();
                    Crouton.makeText(activity, activity.getString(R.string.X_Deleted, playlist.title), Style.INFO).show();
                    if (checkBox != null) {
                        ((SharedPreferences) secondary).edit().putBoolean("playlist_show_delete_backup", checkBox.isChecked()).apply();
                        if (checkBox.isChecked()) {
                            // A failure while deleting the file is only reported. It does not undo
                            // the playlist deletion that already succeeded, and the boolean
                            // returned by delete is ignored.
                            try {
                                File f = LibraryQueries.getPlaylistFile(activity, playlist);
                                if (f != null) {
                                    f.delete();
                                }
                            } catch (Throwable e) {
                                BPUtils.reportError(e);
                            }
                        }
                    }

                    Object adapter = this.tertiary;
                    if (adapter != null) {
                        // The adapter is refreshed only if the playlist was actually found and
                        // removed from its items.
                        if (((PlaylistAdapter) adapter).items.remove(playlist)) {
                            ((PlaylistAdapter) adapter).notifyDataSetChanged();
                        }
                    } else {
                        // With no adapter, the playlist's id is set to -1 and the activity's
                        // result becomes RESULT_OK before completeResult runs.
                        playlist.id = -1;
                        activity.setResult(Activity.RESULT_OK);
                        ActivityLauncher.completeResult(activity);
                    }

                } else {
                    Crouton.cancelAllCroutons();
                    Crouton.makeText(activity, R.string.Failed_to_Delete, Style.ALERT).show();
                }
                // Only the delete branch cancels the dialog itself, and it does so whether or not
                // the deletion succeeded.
                dialog.cancel();
        }
    }
}
