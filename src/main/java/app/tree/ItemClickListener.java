/*
 * Routes a view click to one of many unrelated screen actions, chosen by the integer type given at
 * construction. The target field holds the object that the action works on, and each branch casts
 * it to the type it expects. One class thus serves as the click listener for many screens, and the
 * two fields decide both which branch runs and on what. The actions include finishing activities,
 * storing widget settings, undoing removals from playlists, opening dialogs and launching other
 * screens.
 */
package app.tree;

import app.task.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;

import app.ui2.DialogClickListener;
import app.ui2.DialogNoopListener;
import app.ui2.LyricsDialogFragment;
import app.ui2.OnOverflowClickListener;

import com.ixvivio.blackplayerfree.activities.MinimalisticWidgetActivity;
import com.ixvivio.blackplayerfree.activities.SleepTimerActivity;
import com.ixvivio.bpcommon.ScannerService;
import com.ixvivio.bpcommon.activity.AboutActivity2;
import com.ixvivio.bpcommon.activity.AlbumsGridActivity;
import com.ixvivio.bpcommon.activity.ArtistImageActivity;
import com.ixvivio.bpcommon.activity.FAQActivity;
import com.ixvivio.bpcommon.activity.FileSelectActivity;
import com.ixvivio.bpcommon.activity.GenreActivity;
import com.ixvivio.bpcommon.activity.LockscreenActivity;
import com.ixvivio.bpcommon.activity.PlaylistActivity;
import com.ixvivio.bpcommon.activity.TagViewerActivity;
import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.File;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Iterator;

import app.ui3.BookmarkCallback;

import app.ui4.TagEditorFragment;
import app.ui4.BaseSlidingActivity;
import app.ui4.BaseSettingsActivity;
import app.ui4.RecentSearchAdapter;
import app.ui4.NowPlayingBaseActivity;

import app.adapter.AlbumDetailAdapter2;
import app.adapter.DurationFormatter;

import app.ui5.BookmarkFragment;
import app.ui5.FavoritesFragment;
import app.ui5.DialogButtonListener;
import app.ui5.PlaylistDetailFragment;
import app.ui5.PlayQueue;
import app.ui5.RecentAlbumsFragment;

import app.media.MediaItem2;
import app.media.FileEntry;
import app.media.Playlist;
import app.media.Track;

import app.library.LibraryQueries;
import app.library.PlaybackController;
import app.library.ActivityLauncher;
import app.library.TypefaceListAdapter;
import app.library.TypefaceLoader;

import scanner.folder.FolderTreeAdapter;

public final class ItemClickListener implements View.OnClickListener {
	/**
	 * Selects the branch in onClick. Any type without a case of its own, such as 1, falls to the
	 * default branch.
	 */
	public final int type;
	/**
	 * The object that the chosen branch casts and acts on. If it does not match the type, the
	 * click throws a ClassCastException.
	 */
	public final Object target;

	public ItemClickListener(Object target, int type) {
		this.type = type;
		this.target = target;
	}

	@Override
	public final void onClick(View view) {
		switch (this.type) {
			case 0:
				((FolderTreeAdapter) this.target).toggleItem(view.getTag());
				break;
			case 2:
				// Opens the store page for a fixed package name through the settings activity's
				// helper.
				BaseSettingsActivity.openPlayStore((Activity) this.target, "com.ixvivio.blackplayerex");
				break;
			case 3:
				// Saves the configuration screen's state: three button visibilities and the
				// transparency seek bar's progress. Each value goes under a key built by
				// Utils.appendIntAndString from the minWidget prefix, the widget id and a suffix
				// such as _play, so widgets with different ids keep separate settings.
				Intent intent = new Intent();
				MinimalisticWidgetActivity minimalisticWidgetActivity = (MinimalisticWidgetActivity) this.target;
				intent.putExtra("appWidgetId", minimalisticWidgetActivity.appWidgetId);
				SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(minimalisticWidgetActivity).edit();
				StringBuilder playKey = new StringBuilder();
				playKey.append("minWidget");
				SharedPreferences.Editor withPlay = edit.putInt(Utils.appendIntAndString(playKey, minimalisticWidgetActivity.appWidgetId, "_play"), minimalisticWidgetActivity.playButton.getVisibility());
				StringBuilder prevKey = new StringBuilder();
				prevKey.append("minWidget");
				SharedPreferences.Editor withPrev = withPlay.putInt(Utils.appendIntAndString(prevKey, minimalisticWidgetActivity.appWidgetId, "_prev"), minimalisticWidgetActivity.previousButton.getVisibility());
				StringBuilder nextKey = new StringBuilder();
				nextKey.append("minWidget");
				SharedPreferences.Editor withNext = withPrev.putInt(Utils.appendIntAndString(nextKey, minimalisticWidgetActivity.appWidgetId, "_next"), minimalisticWidgetActivity.nextButton.getVisibility());
				StringBuilder transparencyKey = new StringBuilder();
				transparencyKey.append("minWidget");
				// commit writes synchronously, so the four values are stored before the result is
				// set and the activity finishes.
				withNext.putInt(Utils.appendIntAndString(transparencyKey, minimalisticWidgetActivity.appWidgetId, "_transparency"), minimalisticWidgetActivity.transparencySeekBar.getProgress()).commit();
				minimalisticWidgetActivity.setResult(-1, intent);
				minimalisticWidgetActivity.finish();
				break;
			case 4:
				((SleepTimerActivity) this.target).finish();
				break;
			case 5:
				AboutActivity2 aboutActivity2 = (AboutActivity2) this.target;
				// If no app can handle the view intent, startActivity throws. Any showing croutons
				// are then cancelled and a no-browser alert is shown instead of crashing.
				try {
					aboutActivity2.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://translations.example/")));
				} catch (Throwable th) {
					Crouton.cancelAllCroutons();
					Crouton.showText(aboutActivity2, R.string.no_browser_found, Style.ALERT);
				}
				break;
			case 6:
				((AlbumsGridActivity) this.target).finish();
				break;
			case 7:
				((ArtistImageActivity) this.target).finish();
				break;
			case 8:
				// Scrolls the FAQ web view back to its top. Any failure is passed to
				// BPUtils.reportError rather than thrown.
				try {
					View webView = ((FAQActivity) this.target).webView;
					if (webView != null) {
						webView.scrollTo(0, 0);
					}
				} catch (Throwable th2) {
					BPUtils.reportError(th2);
				}
				break;
			case 9:
				FileSelectActivity fileSelectActivity = (FileSelectActivity) this.target;
				ArrayList<MediaItem2> selected = fileSelectActivity.adapter.selectedItems;
				// With nothing selected, the click does nothing and the screen stays open.
				if (!selected.isEmpty()) {
					ArrayList<String> paths = new ArrayList<>(selected.size());
					Iterator<MediaItem2> it = selected.iterator();
					while (it.hasNext()) {
						MediaItem2 next = it.next();
						// Only FileEntry items contribute a path, so the returned list can be
						// empty even when the selection is not.
						if (next instanceof FileEntry) {
							paths.add(((FileEntry) next).path);
						}
					}
					Intent intent2 = new Intent();
					intent2.putStringArrayListExtra("paths", paths);
					fileSelectActivity.setResult(-1, intent2);
					// The last folder is saved only when the screen has an extensions filter.
					if (fileSelectActivity.extensions != null) {
						fileSelectActivity.saveLastFolder();
					}
					fileSelectActivity.finish();
					break;
				}
				break;
			case 10:
				GenreActivity genreActivity = (GenreActivity) this.target;
				// The flag is flipped first and its new value is then passed on, so each click
				// alternates between showing and hiding the header.
				genreActivity.genreExpanded = !genreActivity.genreExpanded;
				genreActivity.setHeaderVisible(genreActivity.genreExpanded, true);
				break;
			case 11:
				LockscreenActivity lockscreenActivity = (LockscreenActivity) this.target;
				int i2 = LockscreenActivity.DEFAULT_VALUE;
				lockscreenActivity.fadeOutLayout();
				break;
			case 12:
				PlaylistActivity playlistActivity = (PlaylistActivity) this.target;
				// Undo for a removed song. The track is re-added to the playlist at removedIndex,
				// and only if that insert succeeds is it put back into the adapter at
				// removedPosition. Without a removed song or an adapter, nothing happens.
				Track track = playlistActivity.removedSong;
				if (track != null && playlistActivity.songAdapter != null && LibraryQueries.addSongToPlaylist(playlistActivity, track, playlistActivity.playlist, playlistActivity.removedIndex)) {
					playlistActivity.songAdapter.addSong(playlistActivity.removedSong, playlistActivity.removedPosition);
					break;
				}
				break;
			case 13:
				AlertDialog.Builder builder = new AlertDialog.Builder(((RecentSearchAdapter) this.target).searchActivity);
				builder.setIcon(R.drawable.ic_action_note);
				builder.setTitle(R.string.Confirm);
				builder.setMessage(R.string.clear_history);
				builder.setPositiveButton(17039379, new DialogClickListener(this, 16));
				builder.setNegativeButton(17039369, new DialogNoopListener(14));
				// Any exception from show is swallowed, so the click then has no visible effect.
				try {
					builder.show();
					return;
				} catch (Exception unused) {
					return;
				}
			case 14:
				// Opens the system app-details settings page for this app, using a package URI
				// built from getPackageName.
				Intent intent3 = new Intent();
				intent3.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
				NowPlayingBaseActivity nowPlayingBaseActivity = (NowPlayingBaseActivity) this.target;
				intent3.setData(Uri.fromParts("package", nowPlayingBaseActivity.getPackageName(), null));
				nowPlayingBaseActivity.startActivity(intent3);
				break;
			case 15:
				TagEditorFragment tagEditorFragment = (TagEditorFragment) this.target;
				// Shows the lyrics dialog for the track being edited; the fragment's music field
				// is cast to Track.
				LyricsDialogFragment.show2(tagEditorFragment.getActivity(), (Track) tagEditorFragment.music);
				break;
			case 16:
				((TagViewerActivity) this.target).finish();
				break;
			case 17:
				((BaseSlidingActivity) this.target).finish();
				break;
			case 18:
				// The overflow listener is held through a Reference, so nothing happens if the
				// reference was never set or has been cleared.
				Reference<OnOverflowClickListener> reference = ((AlbumDetailAdapter2) this.target).listener;
				if (reference != null) {
					OnOverflowClickListener onOverflowClickListener = (OnOverflowClickListener) reference.get();
					if (onOverflowClickListener != null) {
						onOverflowClickListener.onOverflowClick(view);
						break;
					}
				}
				break;
			case 19:
				// Forwards the click only when the formatter currently has a listener.
				OnOverflowClickListener listener = ((DurationFormatter) this.target).getListener();
				if (listener != null) {
					listener.onOverflowClick(view);
					break;
				}
				break;
			case 20:
				// Types 20 and 21 save a bookmark through the same static method. Type 21 reaches
				// the fragment through the fragment field of a BookmarkCallback.
				BookmarkFragment.saveBookmark((BookmarkFragment) this.target, null);
				break;
			case 21:
				BookmarkFragment.saveBookmark((BookmarkFragment) ((BookmarkCallback) this.target).fragment, null);
				break;
			case 22:
				FavoritesFragment favoritesFragment = (FavoritesFragment) this.target;
				// Undo of a favorites removal, as in type 12 but against the favorites playlist.
				// On success it also passes the track id to PlaybackController.
				if (favoritesFragment.lastRemovedTrack != null && favoritesFragment.adapter != null) {
					Playlist favorites = LibraryQueries.getFavoritesPlaylist2(favoritesFragment.getActivity());
					if (LibraryQueries.addSongToPlaylist(favoritesFragment.getActivity(), favoritesFragment.lastRemovedTrack, favorites, favoritesFragment.removedPlaylistIndex)) {
						favoritesFragment.adapter.addSong(favoritesFragment.lastRemovedTrack, favoritesFragment.removedAdapterPosition);
						PlaybackController.INSTANCE.notifyTrackChanged(favoritesFragment.lastRemovedTrack.id);
						break;
					}
				}
				break;
			case 23:
				ActivityLauncher.selectPlaylistFile(((PlaylistDetailFragment) this.target).getActivity());
				break;
			case 24:
				RecentAlbumsFragment recentAlbumsFragment = (RecentAlbumsFragment) this.target;
				recentAlbumsFragment.startActivity(new Intent(recentAlbumsFragment.getActivity(), AlbumsGridActivity.class));
				break;
			case 25:
				PlayQueue playQueue = (PlayQueue) this.target;
				// After changing the empty-tracks layout's visibility, reloads the queue's songs
				// and requests a scan through ScannerService.
				playQueue.getView().findViewById(R.id.layout_tracks_empty).setVisibility(8);
				playQueue.loadSongs(false);
				ScannerService.requestScan(playQueue.getActivity(), true);
				break;
			default:
				// Default branch for a TypefaceListAdapter target: shows a dialog reporting which
				// custom typefaces could be loaded. Nothing happens when the adapter has no
				// context.
				Context context = ((TypefaceListAdapter) this.target).context;
				SoftReference softReference = TypefaceLoader.lightCache;
				if (context != null) {
					AlertDialog.Builder builder2 = new AlertDialog.Builder(context);
					builder2.setTitle(R.string.custom_typeface);
					StringBuilder sb = new StringBuilder(context.getString(R.string.custom_typeface_help));
					sb.append("\n\n");
					Typeface boldTypeface;
					// A bold file that is absent, fails to load or loads as null falls back to
					// Typeface.DEFAULT_BOLD, and that exact instance is read below as not found.
					try {
						File boldFile = TypefaceLoader.getTypefaceFile("bold");
						if (boldFile == null) {
							boldTypeface = Typeface.DEFAULT_BOLD;
						} else {
							boldTypeface = Typeface.createFromFile(boldFile);
							if (boldTypeface == null) {
								boldTypeface = Typeface.DEFAULT_BOLD;
							}
						}
					} catch (Throwable th) {
						boldTypeface = Typeface.DEFAULT_BOLD;
					}
					// Regular counts as found only when this helper returns something other than
					// the Typeface.DEFAULT instance.
					Typeface regularTypeface = TypefaceLoader.getRegularTypefaceSafe();
					Typeface lightTypeface;
					try {
						// The same fallback as for bold, but with Typeface.DEFAULT.
						File lightFile = TypefaceLoader.getTypefaceFile("light");
						if (lightFile == null) {
							lightTypeface = Typeface.DEFAULT;
						} else {
							lightTypeface = Typeface.createFromFile(lightFile);
							if (lightTypeface == null) {
								lightTypeface = Typeface.DEFAULT;
							}
						}
					} catch (Throwable th) {
						lightTypeface = Typeface.DEFAULT;
					}
					// The checks compare by identity. Only when all three are the fallback
					// instances is the single no-custom-typeface line used; otherwise one line per
					// weight follows. For example, a bold file that loads while regular and light
					// are missing gives "Bold custom typeface found.", "Regular typeface not
					// found." and "Light typeface not found." on separate lines.
					if (boldTypeface == Typeface.DEFAULT_BOLD && regularTypeface == Typeface.DEFAULT && lightTypeface == Typeface.DEFAULT) {
						sb.append("No custom typeface currently found in your BlackPlayer folder.");
					} else {
						if (boldTypeface == Typeface.DEFAULT_BOLD) {
							sb.append("Bold typeface not found.");
						} else {
							sb.append("Bold custom typeface found.");
						}
						sb.append("\n");
						if (regularTypeface == Typeface.DEFAULT) {
							sb.append("Regular typeface not found.");
						} else {
							sb.append("Regular custom typeface found.");
						}
						sb.append("\n");
						if (lightTypeface == Typeface.DEFAULT) {
							sb.append("Light typeface not found.");
						} else {
							sb.append("Light custom typeface found.");
						}
					}
					sb.append("\n");
					builder2.setMessage(sb.toString());
					builder2.setPositiveButton(17039370, new DialogButtonListener(21));
					builder2.show();
					break;
				}
				break;
		}
	}
}
