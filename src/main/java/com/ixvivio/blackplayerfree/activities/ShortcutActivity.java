/*
 * onCreate picks the source, playItem or playUri builds and starts the queue, and the activity
 * always finishes in the same call, so it never stays on screen. A successful start also sends
 * remote action 21 and may bring up ViewPagerActivity with OPEN_NOWPLAYING.
 */
package com.ixvivio.blackplayerfree.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import java.io.File;
import java.util.ArrayList;

import app.library.ActivityLauncher;
import app.library.LibraryHelper;
import app.library.LibraryQueries;
import app.library.PlaybackController;
import app.media.Track;

/**
 * Has no screen. Plays the album, artist, playlist, genre or track of a launcher shortcut (extras
 * from CreateShortcutActivity: mime_type, id, shuffle, open_player, title), or an audio file that
 * another app opens with ACTION_VIEW. Then it opens the now playing screen or just finishes.
 */
public class ShortcutActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Until the playback service binds the player, it plays with the application's context.
		if (PlaybackController.instance.context == null) {
			PlaybackController.instance.context = getApplicationContext();
		}
		boolean played;
		boolean openPlayer;
		// A VIEW intent with data wins; the shortcut extras are then ignored and the player always
		// opens.
		if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {
			played = playUri(intent.getData());
			openPlayer = true;
		} else {
			// A missing id defaults to -1, which playItem rejects, so onCreate then only finishes.
			played = playItem(intent.getStringExtra("mime_type"), intent.getLongExtra("id", -1L),
					intent.getBooleanExtra("shuffle", false));
			// open_player defaults to true, so a shortcut without the extra opens the player.
			openPlayer = intent.getBooleanExtra("open_player", true);
			String title = intent.getStringExtra("title");
			// The toast confirms playback only when the player is not opened.
			if (played && !openPlayer && title != null) {
				BPUtils.showToast(this, getString(R.string.playing_x, title), Toast.LENGTH_SHORT);
			}
		}
		if (played) {
			// Makes sure the playback service runs; action 21 starts it without a command.
			ActivityLauncher.sendRemoteAction(this, 21);
			if (openPlayer) {
				Intent main = new Intent(this, ViewPagerActivity.class);
				main.putExtra("OPEN_NOWPLAYING", true);
				// CLEAR_TOP removes activities stacked above an existing ViewPagerActivity, so
				// that instance comes to the top.
				main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(main);
			}
		}
		// Finishes on every path, whether or not anything played.
		finish();
	}

	/** Replaces the queue with the item's tracks; the mime type is the item's getMimeType(). */
	public final boolean playItem(String mimeType, long id, boolean shuffle) {
		if (mimeType == null || id == -1L) {
			return false;
		}
		ArrayList tracks;
		if (mimeType.equals(MediaStore.Audio.Albums.CONTENT_TYPE)) {
			tracks = LibraryQueries.getSongsForAlbum(this, id);
		} else if (mimeType.equals(MediaStore.Audio.Artists.CONTENT_TYPE)) {
			tracks = LibraryQueries.getArtistTracks(this, id);
		} else if (mimeType.equals(MediaStore.Audio.Playlists.CONTENT_TYPE)) {
			tracks = LibraryQueries.getPlaylistSongs(this, id);
		} else if (mimeType.equals(MediaStore.Audio.Genres.CONTENT_TYPE)) {
			// Unshuffled genres are played by playGenre, and true is returned without checking its
			// outcome.
			if (!shuffle) {
				LibraryQueries.playGenre(this, id);
				return true;
			}
			tracks = LibraryQueries.getGenreTracks(this, id);
		} else if (mimeType.equals(MediaStore.Audio.Media.CONTENT_TYPE)) {
			Track track = LibraryHelper.getTrackById(this, id);
			// An unknown track id leaves the list empty; the result then rests on playTrackList.
			tracks = new ArrayList(1);
			if (track != null) {
				tracks.add(track);
			}
		} else {
			return false;
		}
		return LibraryHelper.playTrackList(this, tracks, shuffle);
	}

	/** Plays the file behind the uri; a file missing from the library plays by its path. */
	public final boolean playUri(Uri uri) {
		String path = LibraryQueries.resolveUriPath(this, uri);
		// A library track is preferred, so the file plays with its library entry; with no path
		// there is no lookup.
		Track track = path != null ? LibraryHelper.findTrack(this, path) : null;
		if (track == null) {
			File file = path != null ? new File(path) : null;
			// No path, or a file that cannot be read, shows the cannot-play toast and returns
			// false.
			if (file == null || !file.canRead()) {
				BPUtils.showToast(this, R.string.cannot_play_music);
				return false;
			}
			// Queued by its path; -2 stands for no library id.
			PlaybackController pc = PlaybackController.instance;
			// Cleared first, so the file is the only item in the queue.
			pc.clearQueue();
			pc.addCustomStream(path, -2L);
			return pc.play();
		}
		ArrayList tracks = new ArrayList(1);
		tracks.add(track);
		return LibraryHelper.playTrackList(this, tracks, false);
	}
}
