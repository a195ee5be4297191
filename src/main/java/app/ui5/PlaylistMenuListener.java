/*
 * Dispatches a tap in a playlist's option menu to one of two helpers by action: 0 for a
 * PlaylistFragment and any other value for a PlaylistDetailFragment. The stored Fragment is cast
 * to match, so the pair must agree or the cast throws. Positions 0 to 6 are fixed actions: play,
 * enqueue, play through playAlbum, delete, rename, add the songs to another playlist and export.
 * Later positions are matched by reference against three labels, so the caller must place those
 * same String objects in options. The helpers differ only in how delete and rename are wired, and
 * both cancel the menu dialog at the end.
 */
package app.ui5;

import android.content.DialogInterface;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.library.ActivityLauncher;
import app.library.LibraryQueries;
import app.library.MediaDialogs;
import app.library.TypefaceLoader;
import app.data.LibraryDatabase;
import app.ui2.DialogNoopListener;
import app.ui2.PlaylistDialogClickListener;
import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import app.util.DialogUtils;
import app.media.Playlist;

import java.util.ArrayList;
import java.util.List;

import app.media.Track;

/**
 * Handles the choices of a playlist's option menu.
 */
public final class PlaylistMenuListener implements DialogInterface.OnClickListener {
    public final Fragment fragment;
    public final FragmentActivity activity;
    public final Playlist playlist;
	/**
	 * Menu entries in display order; the dialog's which value indexes into this list.
	 */
	public final ArrayList options;
	/**
	 * Optional extra entries, compared by reference against elements of options.
	 */
	public final String labelOne, labelTwo, labelThree;
	/**
	 * 0 selects the PlaylistFragment branch; any other value selects the PlaylistDetailFragment
	 * branch.
	 */
	public final int action;
	
	public PlaylistMenuListener(Fragment frag, FragmentActivity act, Playlist playlist, ArrayList options, String labelOne, String labelTwo, String labelThree, int action) {
	    this.action = action;
        this.fragment = frag;
        this.activity = act;
        this.playlist = playlist;
		this.options = options;
		this.labelOne = labelOne;
		this.labelTwo = labelTwo;
		this.labelThree = labelThree;
	}

	@Override 
	public void onClick(DialogInterface dialogInterface, int which) {
        String labelThree;
        String labelTwo;
        String labelOne;
        ArrayList options;
        Playlist playlist;
        FragmentActivity fragAct;
        Fragment fragment;
        switch (action) {
            case 0:
                // The locals only hold copies of the fields passed straight through; the cast of
                // fragment happens here.
                playlistFragClick(dialogInterface, which, labelThree = this.labelThree, labelTwo = this.labelTwo, labelOne = this.labelOne, options = this.options, playlist = this.playlist, fragAct = this.activity, (PlaylistFragment) (fragment = this.fragment));
                return;
            default:
                playlistDetailClick(dialogInterface, which, labelThree = this.labelThree, labelTwo = this.labelTwo, labelOne = this.labelOne, options = this.options, playlist = this.playlist, fragAct = this.activity, (PlaylistDetailFragment) (fragment = this.fragment));
                return;
        }
    }

    private void playlistFragClick(DialogInterface dialogInterface, int which, String labelThree, String labelTwo, String labelOne, ArrayList options, Playlist playlist, final FragmentActivity fragAct, PlaylistFragment fragment) {
        // For position 0, now-playing is opened if needed before playback starts.
        if (which == 0) {
            BPUtils.openNowPlayingIfNeeded(fragment.getActivity());
            LibraryQueries.playPlaylist(fragAct, playlist.id);
        } else if (which == 1) {
            LibraryQueries.enqueuePlaylist(fragAct, playlist.id);
            Crouton.cancelAllCroutons();
            Crouton.showText(fragment.getActivity(), fragment.getString(R.string.X_Queued, playlist.title), Style.INFO);
        } else if (which == 2) {
            // Position 2 passes the playlist id to playAlbum and shows the same queued message as
            // position 1.
            LibraryQueries.playAlbum(fragAct, playlist.id);
            Crouton.cancelAllCroutons();
            Crouton.showText(fragment.getActivity(), fragment.getString(R.string.X_Queued, playlist.title), Style.INFO);
        } else if (which == 3) {
            // Confirmation is delegated to MediaDialogs together with the fragment's adapter.
            MediaDialogs.showDeletePlaylistDialog(playlist, fragAct, fragment.adapter);
        } else if (which == 4) {
            final AlertDialog.Builder alert = new AlertDialog.Builder(fragAct);
            alert.setTitle(R.string.Playlist_Rename);
            alert.setMessage(fragAct.getString(R.string.Title)
                    + ":");

            // Set an EditText view to get user input
            final EditText input = new EditText(fragAct);
            input.setTypeface(TypefaceLoader.getRegularTypeface(fragAct));
            input.setText(playlist.title);
            input.selectAll();
            int px18 = BPUtils.dpToPixelsInt(fragAct, 18);
            // 18 dp of side padding around the input, converted to pixels for this display.
            alert.setView(input, px18, 0, px18, 0);
            alert.setPositiveButton(R.string.Rename,
                    new PlaylistDialogClickListener(fragment, input, playlist,
                            fragAct, 1));
            alert.setNegativeButton(android.R.string.cancel,
                    new DialogNoopListener(28));

            AlertDialog dialog = alert.create();
            // Focus plus SOFT_INPUT_STATE_VISIBLE opens the keyboard over the selected old title,
            // so typing replaces it.
            input.requestFocus();
            dialog.getWindow().setSoftInputMode(
                    LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            DialogUtils.styleDialog(dialog, fragment.getActivity());
            dialog.show();
        } else if (which == 5) {
            // The songs are fetched within this click call and then offered to the playlist
            // picker.
            List<Track> trackIDS = LibraryQueries.getPlaylistSongs(fragAct, playlist.id);
            MediaDialogs.showSelectPlaylistDialog(trackIDS, fragAct, null);
        } else if (which == 6) {
            ActivityLauncher.exportPlaylist(fragAct, playlist);
        } else if (options.get(which) == labelOne) {
            MediaDialogs.showPlaylistFileContents(fragAct, playlist);
        } else if (options.get(which) == labelTwo) {
            LibraryDatabase.handlePlaylistOptionTwo(fragAct, playlist);
        } else if (options.get(which) == labelThree) {
            LibraryDatabase.handlePlaylistOptionThree(fragAct, playlist);
        }

        // The menu is cancelled after every choice, including rename and delete, which open their
        // own dialogs.
        if (dialogInterface != null)
            dialogInterface.cancel();
    }

    /**
     * Mirrors playlistFragClick, except that delete builds its confirmation here and rename is
     * wired to the detail fragment.
     */
    private void playlistDetailClick(DialogInterface dialogInterface, int which, String labelThree, String labelTwo, String labelOne, ArrayList options, Playlist playlist, final FragmentActivity fragAct, PlaylistDetailFragment fragment) {
        if (which == 0) {
            BPUtils.openNowPlayingIfNeeded(fragment.getActivity());
            LibraryQueries.playPlaylist(fragAct, playlist.id);
        } else if (which == 1) {
            LibraryQueries.enqueuePlaylist(fragAct, playlist.id);
            Crouton.cancelAllCroutons();
            Crouton.showText(fragment.getActivity(), fragment.getString(R.string.X_Queued, playlist.title), Style.INFO);
        } else if (which == 2) {
            LibraryQueries.playAlbum(fragAct, playlist.id);
            Crouton.cancelAllCroutons();
            Crouton.showText(fragment.getActivity(), fragment.getString(R.string.X_Queued, playlist.title), Style.INFO);
        } else if (which == 3) {
            final AlertDialog.Builder alert = new AlertDialog.Builder(fragAct);
            alert.setMessage(R.string.Delete_Playlist);
            alert.setIcon(R.drawable.ic_action_note);
            alert.setTitle(playlist.title);
            // Yes goes to DialogClickHandler with the fragment, activity and playlist; No gets a
            // DialogButtonListener.
            alert.setPositiveButton(android.R.string.yes,
                    new DialogClickHandler(fragment,
                            fragAct, playlist,
                            3));
            alert.setNegativeButton(android.R.string.no,
                    new DialogButtonListener(3));
            AlertDialog dialog = alert.create();
            DialogUtils.styleDialog(dialog, fragment.getActivity());
            dialog.show();
        } else if (which == 4) {
            final AlertDialog.Builder alert = new AlertDialog.Builder(fragAct);
            alert.setTitle(R.string.Playlist_Rename);
            alert.setMessage(fragAct.getString(R.string.Title)
                    + ":");

            // Set an EditText view to get user input
            final EditText input = new EditText(fragAct);
            input.setTypeface(TypefaceLoader.getRegularTypeface(fragAct));
            input.setText(playlist.title);
            input.selectAll();
            int px18 = BPUtils.dpToPixelsInt(fragAct, 18);
            alert.setView(input, px18, 0, px18, 0);
            alert.setPositiveButton(R.string.Rename,
                    new PlaylistDialogClickListener(fragment, input, playlist,
                            fragAct, 2));
            alert.setNegativeButton(android.R.string.cancel,
                    new DialogButtonListener(1));

            AlertDialog dialog = alert.create();
            input.requestFocus();
            dialog.getWindow().setSoftInputMode(
                    LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            DialogUtils.styleDialog(dialog, fragment.getActivity());
            dialog.show();
        } else if (which == 5) {
            List<Track> trackIDS = LibraryQueries.getPlaylistSongs(fragAct, playlist.id);
            MediaDialogs.showSelectPlaylistDialog(trackIDS, fragAct, null);
        } else if (which == 6) {
            ActivityLauncher.exportPlaylist(fragAct, playlist);
        } else if (options.get(which) == labelOne) {
            MediaDialogs.showPlaylistFileContents(fragAct, playlist);
        } else if (options.get(which) == labelTwo) {
            LibraryDatabase.handlePlaylistOptionTwo(fragAct, playlist);
        } else if (options.get(which) == labelThree) {
            LibraryDatabase.handlePlaylistOptionThree(fragAct, playlist);
        }

        // As in playlistFragClick, the menu dialog is cancelled whatever choice was made.
        if (dialogInterface != null)
            dialogInterface.cancel();
    }

}
