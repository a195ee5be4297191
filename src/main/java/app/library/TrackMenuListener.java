/*
 * Handles a click in the menu for a Genre-typed item, YearGroup included, by matching the clicked
 * label against the labels given to the constructor. Play builds a track list from the library
 * database when it is enabled, or otherwise reads the genre's members from MediaStore into the
 * playback queue, and then starts playback. The other labels append, enqueue, add to a playlist,
 * show info, add tracks under the item's title, hide the item or create a shortcut. The dialog is
 * cancelled after every click.
 */
package app.library;

import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.fragment.app.FragmentActivity;

import app.data.LibraryDatabase;
import app.media.Genre;
import app.media.Track;
import app.media.YearGroup;
import app.prefs.PreferenceWriter;

import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;

public final class TrackMenuListener implements DialogInterface.OnClickListener {
    public final ArrayList<String> items;
    public final String playLabel, hideLabel, shortcutLabel;
    public final FragmentActivity activity;
    public final Genre item;
    public final String appendLabel;
    public final String playlistLabel;
    public final String infoLabel;
    public final String enqueueLabel;
    public final String addLabel;

    public TrackMenuListener(ArrayList<String> items, String playLabel, FragmentActivity activity, Genre item, String playlistAppend, String playlistAdd, String actionInfo, String actionEnqueue, String actionAdd, String hideLabel, String shortcutLabel) {
        this.items = items;
        this.playLabel = playLabel;
        this.activity = activity;
        this.item = item;
        this.appendLabel = playlistAppend;
        this.playlistLabel = playlistAdd;
        this.infoLabel = actionInfo;
        this.enqueueLabel = actionEnqueue;
        this.addLabel = actionAdd;
        this.hideLabel = hideLabel;
        this.shortcutLabel = shortcutLabel;
    }

    @Override
    public void onClick(DialogInterface dialog, int position) {
        // Labels are compared with ==, so items must hold the very String instances passed to the
        // constructor. An equal but distinct string matches no branch, and only the dialog is
        // cancelled.
        String item = this.items.get(position);
        final FragmentActivity a = this.activity;
        final Genre selectedTrack = this.item;

        ArrayList<Track> trackList;

        if (item == this.playLabel) {
            // A null activity or item skips playback, but openNowPlayingIfNeeded is still called
            // afterwards.
            if (a != null && selectedTrack != null) {
                if (LibraryDatabase.isDatabaseEnabled(a)) {
                    // For a YearGroup, the group's id is used as the year in the selection string.
                    if (selectedTrack instanceof YearGroup) {
                        long id = selectedTrack.id;
                        String sortOrder = LibraryQueries.getTrackSortOrder(a, "Year", "album_key ASC, disc , track");
                        String selection = PreferenceWriter.concat("year == ", id);
                        trackList = LibraryDatabase.queryTracks(a, selection, sortOrder, null, null);
                    } else {
                        long id = selectedTrack.id;
                        trackList = LibraryDatabase.getGenreTracks(a, id);
                    }
                    LibraryHelper.playTrackList(a, trackList, false);

                } else {
                    // The MediaStore path reads the external volume's members of the genre. The
                    // _ID and DATA columns are read by index 0 and 1 in the loop below.
                    final Uri uri = MediaStore.Audio.Genres.Members.getContentUri("external", selectedTrack.id);

                    String[] cursor_cols = {
                            MediaStore.Audio.Media._ID,
                            MediaStore.Audio.Media.DATA};

                    final String sortOrder = LibraryQueries.getTrackSortOrder(a, "Genre", "album,track");
                    final Cursor cursor = LibraryQueries.safeQuery(a, uri, cursor_cols, null, null, sortOrder);

                    if (cursor != null && cursor.moveToFirst()) {
                        final PlaybackController pb = PlaybackController.instance;
                        // The queue is cleared only when the cursor has at least one row, so an
                        // empty genre leaves the current queue as it is.
                        pb.clearQueue();

                        // Shuffle mode is set to 0 while the tracks are added, and the earlier
                        // value is restored once the cursor is closed.
                        int previousValue = pb.shuffleMode;
                        pb.setShuffleMode((0));

                        do {
                            String uriString = cursor.getString(1);
                            long id = cursor.getLong(0);
                            pb.addTrack(uriString, id);
                        } while (cursor.moveToNext());

                        cursor.close();
                        pb.setShuffleMode((previousValue));

                        // If the player has a context and is already playing, playback is
                        // restarted; otherwise it is started.
                        if (pb.context != null && pb.isPlaying()) {
                            pb.restartPlayback();
                        } else {
                            pb.startPlayback();
                        }
                    } else {
                        if (cursor != null)
                            cursor.close();
                    }
                }
            }
            BPUtils.openNowPlayingIfNeeded(a);
        } else if (item == this.appendLabel) {
            // Append and enqueue load the same songs but call different helpers, appendTracks and
            // enqueueTracks.
            trackList = LibraryQueries.getSongsForItem(a, selectedTrack);
            LibraryHelper.appendTracks(a, trackList);

            Crouton.cancelAllCroutons();
            Crouton.makeText(a, a.getString(R.string.X_Queued, selectedTrack.title), Style.INFO).show();
        } else if (item == this.playlistLabel) {
            trackList = LibraryQueries.getSongsForItem(a, selectedTrack);
            MediaDialogs.showSelectPlaylistDialog(trackList, a, null);
        } else if (item == this.infoLabel) {
            MediaDialogs.showMediaInfoFragment(a, selectedTrack);
        } else if (item == this.enqueueLabel) {
            trackList = LibraryQueries.getSongsForItem(this.activity, selectedTrack);
            LibraryHelper.enqueueTracks(this.activity, trackList);

            Crouton.cancelAllCroutons();
            Crouton.makeText(a, a.getString(R.string.X_Queued, selectedTrack.title), Style.INFO).show();
        } else if (item == this.addLabel) {
            trackList = LibraryQueries.getSongsForItem(a, selectedTrack);
            // Only this branch checks for a null item before using its title.
            if (selectedTrack != null)
                LibraryQueries.addTracksWithLabel(trackList, a, selectedTrack.title);
        } else if (item == this.hideLabel) {
            LibraryDatabase.hideItem(a, selectedTrack);
        } else if (item == this.shortcutLabel) {
            LibraryDatabase.addShortcut(a, selectedTrack);
        }
        // The dialog is cancelled only when one was passed in.
        if (dialog != null)
            dialog.cancel();
    }
}
