/*
 * Background loader for the playlist screen. doInBackground picks the track source from the
 * activity's listType, collects distinct album ids and sums durations into a minutes string. It
 * then sets the header artwork: the playlist's own image if one exists, otherwise a collage of up
 * to six album covers. onPostExecute runs on the UI thread and shows either the empty state or the
 * filled header with a shuffle-all row and play and queue buttons. It then hands the list to the
 * song adapter. The fields tracks, durationText and artwork carry results between the two phases.
 */
package app.ui4;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.TextView;

import com.ixvivio.bpcommon.activity.PlaylistActivity;
import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import java.util.ArrayList;
import java.util.List;

import app.drawable.FilteredBitmapDrawable;
import app.data.LibraryDatabase;
import app.library.AlbumArtHelper;
import app.library.LibraryQueries;
import app.library.Prefs;
import app.library.TypefaceLoader;
import app.media.Track;
import app.ui2.AccentColorUtils;
import app.ui2.DefaultArtCache;

public final class PlaylistLoadTask extends AsyncTask<Void, Void, Void> {
    /**
     * Filled by doInBackground and read in onPostExecute. It stays null when no source matches,
     * and gains a leading shuffle-all entry when non-empty.
     */
    public List tracks;
    public String durationText;
    public Drawable artwork;
    public final PlaylistActivity activity;
    /**
     * Used as the Context for database and preference queries, while activity supplies the list
     * type, playlist and views.
     */
    public final PlaylistActivity contextActivity;
    
    public PlaylistLoadTask(PlaylistActivity activity, PlaylistActivity contextActivity) {
		super();
		this.activity = activity;
		this.contextActivity = contextActivity;
	}

	@Override
	public final Void doInBackground(Void... params) {
        PlaylistActivity activity = this.activity;
        PlaylistActivity context = this.contextActivity;
        // Sources by listType, as PlaylistActivity titles them: 0 is the saved playlist and needs
        // a non-null playlist, 1 most played, 2 most played this month, 7 instant mix, 4 never
        // played, 5 by date added, 6 by last played, 3 favorites, 8 top rated. Any other value
        // leaves tracks null.
        int listType = activity.listType;

        if (listType == 0 && activity.playlist != null) {
            tracks = LibraryQueries.getPlaylistSongs(context, activity.playlist.id);
        } else if (listType == 1) {
            tracks = LibraryDatabase.getMostPlayedTracks(150, context);
        } else if (listType == 7) {
            tracks = LibraryDatabase.getInstantMix(75, context);
        } else if (listType == 2) {
            tracks = LibraryDatabase.getMostPlayedThisMonth(150, context);
        } else if (listType == 4) {
            // Never-played tracks are capped at 200 unless the preference asks for all of them;
            // the preference default comes from BPUtils.
            boolean b = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("playlist_all_neverplayed", BPUtils.defaultShowAllNeverPlayed);
            if (b) {
                tracks = LibraryDatabase.queryTracks(context, "play_count_total = 0", "data", null, null);
            } else {
                tracks = LibraryDatabase.queryTracks(context, "play_count_total = 0", "data", String.valueOf(200), null);
            }
        } else if (listType == 5) {
            tracks = LibraryDatabase.queryTracks(context, null, "date_added DESC", String.valueOf(150), null);
        } else if (listType == 6) {
            tracks = LibraryDatabase.queryTracks(context, "last_played > 0", "last_played DESC", String.valueOf(150), null);
        } else if (listType == 3) {
            tracks = LibraryQueries.getQueueSongs(context);
        } else if (listType == 8) {
            tracks = LibraryDatabase.getTopRatedTracks(context, 150);
        }

        if (this.tracks != null) {
            int totalDuration = 0;
            // distinct album ids, in the order they first appear
            long[] albumIds = null;
            int albumCount = 0;

            // Each track's album id is searched backward from the last id added, so a run of
            // tracks from one album matches at once. The array starts with 4 slots and doubles
            // when full, so the fifth distinct album grows it to 8.
            for (Track track : (List<Track>) this.tracks) {
                boolean seen = false;
                for (int j = albumCount - 1; j >= 0; j--) {
                    if (albumIds[j] == track.albumId) {
                        seen = true;
                        break;
                    }
                }
                if (!seen) {
                    int newCount = albumCount + 1;
                    if (albumIds == null) {
                        albumIds = new long[Math.max(4, newCount)];
                    }
                    if (newCount > albumIds.length) {
                        long[] grown = new long[Math.max(albumIds.length << 1, newCount)];
                        System.arraycopy(albumIds, 0, grown, 0, albumIds.length);
                        albumIds = grown;
                    }
                    albumIds[albumCount] = track.albumId;
                    albumCount = newCount;
                }
                totalDuration += track.duration;
            }

            // AsyncTask does not call onPostExecute for a cancelled task, so returning early
            // leaves the UI untouched.
            if (isCancelled()) {
            	return null;
            }  else {
	            // Integer division truncates, so 359,999 ms gives 5 minutes.
	            totalDuration = totalDuration / 60000;
	            durationText = BPUtils.formatMinutes(totalDuration);

	            // albumCount is zero only for an empty list, so an empty result gets no artwork at
	            // all.
	            if (albumCount > 0) {
		            if (activity.playlist != null) {
			            Bitmap playlistArt = LibraryDatabase.getPlaylistArtwork(context, activity.playlist);
			            if (playlistArt != null) {
				            artwork = new BitmapDrawable(activity.getResources(), playlistArt);
			            }
		            }
		            
		            if (artwork == null) {
			            ArrayList with = new ArrayList();

			            // Covers are tried in first-seen album order, and albums without a cover
			            // drawable are skipped. Collecting stops at six bitmaps, so ten albums
			            // whose first six have covers give a six-image collage.
			            for (int i = 0; i < albumCount; i++) {
				            FilteredBitmapDrawable placeholder = DefaultArtCache.loadAlbumGridArt(context, false);
				            Drawable coverDrawable = AlbumArtHelper.getLargeCoverDrawable(context, albumIds[i], placeholder);
				            // Checked after each cover load so a cancelled task stops without
				            // loading the rest.
				            if (isCancelled()) return null;
				            if (coverDrawable != null) {
					            with.add(BPUtils.toBitmap(coverDrawable));
					            coverDrawable.toString();
					            if (with.size() >= 6) {
						            break;
					            }
				            }

			            }
			            if (!with.isEmpty()) {
				            artwork = new CollageDrawable(context, with);
			            }
		            }
	            }
            }
        }
        return null;
	}

	@Override
	public final void onPostExecute(Void result) {
		PlaylistActivity activity = this.activity;
		View loadingBar;

		// Null and empty results are handled alike by showing the info text. For a saved playlist
		// (listType 0), the delete and add-tracks buttons also appear, wired to actions 2 and 3.
		if (tracks == null || tracks.isEmpty()) {
			TextView infoText = activity.findViewById(R.id.tv_playlistactivity_info);
			infoText.setTypeface(TypefaceLoader.getRegularTypeface(activity));
			infoText.setVisibility(View.VISIBLE);
			if (activity.listType == 0) {
				Button deleteButton = activity.findViewById(R.id.tv_playlistactivity_delete);
				deleteButton.setTypeface(TypefaceLoader.getRegularTypeface(activity));
				deleteButton.setVisibility(View.VISIBLE);
				deleteButton.setOnClickListener(new PlaylistButtonClickListener(this, 2));
				Button addTracksButton = activity.findViewById(R.id.tv_playlistactivity_addTracks);
				addTracksButton.setTypeface(TypefaceLoader.getRegularTypeface(activity));
				addTracksButton.setVisibility(View.VISIBLE);
				addTracksButton.setBackgroundColor(AccentColorUtils.getCurrentAccentColor(activity));
				addTracksButton.setOnClickListener(new PlaylistButtonClickListener(this, 3));
			}
		}  else {
			if (artwork != null) {
				activity.headerImage.setImageDrawable(artwork);
			}
			activity.durationView.setText(durationText);
			// The count is taken before the shuffle-all row is inserted, so it counts real tracks
			// only.
			activity.sizeView.setText(tracks.size() + " " + activity.getString(R.string.tracks_lowercase));
			tracks.add(0, Track.SHUFFLE_ALL);
			activity.findViewById(R.id.tv_playlistactivity_info).setVisibility(View.GONE);
			activity.findViewById(R.id.tv_playlistactivity_addTracks).setVisibility(View.GONE);
			activity.findViewById(R.id.tv_playlistactivity_delete).setVisibility(View.GONE);
			// Play and queue buttons appear only for saved playlists whose preference enables
			// them. A long press on play uses PlaylistLongClickListener action 0.
			if (activity.listType == 0 && Prefs.showPlaylistButton(activity.getApplicationContext())) {
				View playlistButtons = activity.findViewById(R.id.layout_playlistbuttons);
				playlistButtons.setVisibility(View.VISIBLE);
				AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1.0f);
				alphaAnimation.setDuration(250);
				playlistButtons.startAnimation(alphaAnimation);
				TextView playButton = activity.findViewById(R.id.tv_playlistactivity_play);
				playButton.setTypeface(TypefaceLoader.getRegularTypeface(activity.getApplicationContext()));
				playButton.setOnClickListener(new PlaylistButtonClickListener(this, 0));
				playButton.setOnLongClickListener(new PlaylistLongClickListener(this, 0));
				TextView queueButton = activity.findViewById(R.id.tv_playlistactivity_queue);
				queueButton.setTypeface(TypefaceLoader.getRegularTypeface(activity.getApplicationContext()));
				queueButton.setOnClickListener(new PlaylistButtonClickListener(this, 1));
			}
		}

		// Runs in both branches, so the adapter receives null when no source matched.
		activity.songAdapter.setSongs(tracks);
		loadingBar = activity.loadingBar;
		if (loadingBar != null) {
			loadingBar.setVisibility(View.GONE);
		}
		// Fast scroll is forced visible only for lists longer than 50 rows.
		if (activity.songAdapter.songs.size() > 50) {
			activity.listView.setFastScrollAlwaysVisible(true);
		}
	}
}
