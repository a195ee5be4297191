/*
 * Handles clicks for several library dialogs, picking the behaviour by mode and keeping its
 * arguments in four untyped slots that each case casts back. Mode 0 saves grid sizes typed into
 * two fields, 1 and 2 rename a playlist from a list or detail fragment, 3 creates a playlist, 4
 * deletes tracks, 5 adds tracks to a chosen or new playlist, and any other mode saves a sort
 * choice. The constructors put their parameters into the slots each case expects, so a slot's
 * meaning depends on the mode, not on parameter order. Results are shown as Crouton messages,
 * usually after earlier ones are cancelled.
 */
package app.ui2;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.library.DoneCallback;
import app.library.LibraryHelper;
import app.library.LibraryQueries;
import app.library.MediaDialogs;
import app.library.ActivityLauncher;
import app.media.Playlist;
import app.sort.SortOption;
import app.task.Utils;
import app.ui4.Refreshable;
import app.ui5.PlaylistDetailFragment;
import app.ui5.PlaylistFragment;

import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.List;

public final class PlaylistDialogClickListener implements DialogInterface.OnClickListener {
		public final Object first;
		public final Object second;
		public final Object third;
		public final Object fourth;
		public final int mode;
		
		/**
		 * Stores the arguments in the given order, so the caller must match the target case's
		 * casts: mode 0 expects a Context, a suffix String and two TextViews.
		 */
		public PlaylistDialogClickListener(Object first, Object second, Object third, Object fourth, int mode) {
			this.mode = mode;
			this.first = first;
			this.second = second;
			this.third = third;
			this.fourth = fourth;
		}
		
		/**
		 * Rotates the arguments so the EditText is first, the Playlist second, the Activity third
		 * and the fragment fourth. Cases 1 and 2 then cast the fragment to a list or detail
		 * fragment according to mode.
		 */
		public PlaylistDialogClickListener(Fragment first, EditText second, Playlist third, Activity fourth, int mode) {
			this.mode = mode;
			this.fourth = first;
			this.first = second;
			this.second = third;
			this.third = fourth;
		}
		
		/**
		 * Mode 6 falls through to the sort case, which reads the options array from first, the
		 * preference key from second, the Runnable from third and the Activity from fourth.
		 */
		public PlaylistDialogClickListener(Activity first, Runnable second, String third, SortOption[] itemArray) {
			this.mode = 6;
			this.second = third;
			this.first = itemArray;
			this.third = second;
			this.fourth = first;
		}
		
		/**
		 * Mode 4 reads the track list from first, a display String from second, the Activity from
		 * third and the callback from fourth.
		 */
		public PlaylistDialogClickListener(List first, Activity second, DoneCallback third, String fourth) {
			this.mode = 4;
			this.first = first;
			this.third = second;
			this.fourth = third;
			this.second = fourth;
		}
		
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			String name;
			Playlist playlist;
			Activity context;
			
			switch (mode) {				
				case 0: // Grid Size Dialog
					SharedPreferences.Editor edit = PreferenceManager
						.getDefaultSharedPreferences((Context)first)
						.edit();
					
					String suffix = (String) second;
					// Integer.parseInt throws on empty or non-numeric text, and nothing here
					// catches it, so nothing is saved in that case.
					edit
						.putInt("grid_size_" + suffix + "_land", Integer.parseInt(((TextView)third).getText().toString()))
						.putInt("grid_size_" + suffix + "_port", Integer.parseInt(((TextView)fourth).getText().toString()))
						.apply();

					if (first instanceof Refreshable) {
						((Refreshable) first).refreshLibrary();
					}
					break;

					
				case 1: // Rename PlaylistFragment
					name = ((EditText) first).getText().toString().trim();
					// The name is trimmed and sanitised once, and the same value goes to the
					// rename, the message and the in-memory title.
					name = BPUtils.sanitizeFileName(name);
					playlist = (Playlist) second;
					context = (Activity) third;
					
					boolean playlistSucess = LibraryQueries.renamePlaylist(context, name, playlist);
					if (playlistSucess) {
						Crouton.cancelAllCroutons();
						// If formatting the localised message throws, a plain English message is
						// shown instead and the error is reported.
						try {
							Crouton.makeText(context, context.getString(R.string.Playlist_Renamed_To_X, name), Style.INFO).show();
						} catch (Throwable t) {
							Crouton.makeText(context, Utils.concatToBuilder("Playlist renamed to ", name), Style.INFO).show();
							BPUtils.reportError(t);
						}
						// The in-memory title changes only on success, so the adapter refresh
						// shows the new name.
						playlist.title = name;
						((PlaylistFragment)fourth).adapter.notifyDataSetChanged();
					} else {
						Crouton.cancelAllCroutons();
						Crouton.makeText(context, context.getString(R.string.Playlist_Renaming_Failed), Style.ALERT).show();
					}
					// The dialog closes whether or not the rename succeeded.
					dialog.cancel();
					break;
					
					
				case 2: // Rename PlaylistDetailFragment
					playlist = (Playlist) second;
					context = (Activity) third;
					
					// Everything runs inside the try, so any failure is reported and the dialog is
					// left open, since cancel is never reached.
					try {
						name = ((EditText) first).getText().toString().trim();
						name = BPUtils.sanitizeFileName(name);
						playlistSucess = LibraryQueries.renamePlaylist(context, name, playlist);
						if (playlistSucess) {
							Crouton.cancelAllCroutons();
							Crouton.makeText(context, context.getString(R.string.Playlist_Renamed_To_X, name), Style.INFO).show();
							
							playlist.title = name;
							((PlaylistDetailFragment)fourth).adapter.notifyDataSetChanged();						
						} else {
							Crouton.cancelAllCroutons();
							Crouton.makeText(context, context.getString(R.string.Playlist_Renaming_Failed), Style.ALERT).show();
						}
						dialog.cancel();
					} catch (Throwable t) {
						BPUtils.reportError(t);
					}
					break;
					
					
				case 3: // Create playlist dialog
					List toSave = (List) third;
					
					// Unlike the renames, this name is neither trimmed nor sanitised before the
					// lookup and create calls.
					name = ((EditText) first).getText().toString();
					context = (Activity) second; 
					
					// Any id of zero or more counts as an existing playlist with this name.
					boolean exists = LibraryQueries.getPlaylistId(context, name) >= 0;
					if (!exists) {
						boolean success = LibraryQueries.createPlaylist(context, name, null, toSave);
						if (success) {
							Crouton.cancelAllCroutons();
							try {
								Crouton.makeText(context, context.getString(R.string.X_Created, name), Style.INFO).show();
							} catch (Throwable t) {
								BPUtils.reportError(t);
								BPUtils.showToast(context, name + " created", Toast.LENGTH_SHORT);
							}
						} else {
							Crouton.makeText(context, R.string.Playlist_Creating_Failed, Style.ALERT).show();
						}
					} else {
						BPUtils.showShortToast(context, R.string.playlist_name_already_exist);
						// On a duplicate name, the create dialog reopens with the same tracks,
						// callback and typed name.
						MediaDialogs.showCreatePlaylistDialog(toSave, context, (DoneCallback) fourth, name);
					}			
					break;
					
						
				case 4: // Delete Dialog
					DoneCallback callback = (DoneCallback) fourth;
					context = (Activity) third;
					try {
						// A positive result is the count of deleted tracks, RESULT_NONE gets a
						// message built from the second slot's string, and any other value is a
						// failure. Example: 3 becomes "3 " plus the lowercase tracks word,
						// inserted into the X_Deleted format.
						int deletedInt = LibraryHelper.deleteTracks(context, (List) first);					
						if (deletedInt > 0) {
							Crouton.cancelAllCroutons();
							String itemsDeletedStr = deletedInt + " " + context.getString(R.string.tracks_lowercase);
							itemsDeletedStr = String.format(context.getString(R.string.X_Deleted), itemsDeletedStr);
							Crouton.makeText(context, itemsDeletedStr, Style.INFO).show();
							ActivityLauncher.completeResult(context);
							
							if (callback != null) {
								try {
									// Callback errors in this branch are only reported. In the
									// RESULT_NONE branch the callback is unguarded, so its error
									// reaches the outer catch and shows the failure message.
									callback.onDone();
								} catch (Throwable t) {
									BPUtils.reportError(t);
								}
							}
						} else if (deletedInt == LibraryHelper.RESULT_NONE) {
							Crouton.cancelAllCroutons();
							String itemsDeletedStr = String.format(context.getString(R.string.X_Deleted), (String) second);
							Crouton.makeText(context, itemsDeletedStr, Style.INFO).show();
							ActivityLauncher.completeResult(context);
							if (callback != null) {
								callback.onDone();
							}
						} else {
							Crouton.cancelAllCroutons();
							Crouton.makeText(context, R.string.Failed_to_Delete, Style.ALERT).show();
						}				
					} catch (Exception e) {
						BPUtils.reportError(e);
						Crouton.cancelAllCroutons();
						Crouton.makeText(context, R.string.Failed_to_Delete, Style.ALERT).show();
					}
					// Reached on every path except when the failure message itself throws, so the
					// dialog closes after success and after a handled failure.
					dialog.cancel();
					break;
					
					
				case 5: // Add to Playlist Dialog
					callback = (DoneCallback) third;
					List toAdd = (List) first;
					context = (Activity) second;
					
					// Item 0 is the new-playlist entry, so item n maps to playlists[n - 1].
					if (which == 0) {	
						MediaDialogs.showCreatePlaylistDialog(toAdd, context, callback, null);
					}
					else {
						List<Playlist> playlists = (List<Playlist>) fourth;
						// Add to Playlist
						playlist = playlists.get(which - 1);
						// A null entry does nothing, and the callback is not run.
						if (playlist != null) {
							boolean suc = LibraryQueries.addSongListToPlaylist(context, toAdd, playlist, true);
							if (suc) {
								Crouton.cancelAllCroutons();
								try {
									String msg = context.getString(R.string.X_Tracks_added_to_Y, String.valueOf(toAdd.size()), playlist.title);
									Crouton.showText(context, msg, Style.INFO);
								} catch (Throwable t) {
									BPUtils.showToast(context, String.valueOf(toAdd.size()) 
											+ " tracks added to " + playlist.title, Toast.LENGTH_SHORT);
								}
							} else {
								Crouton.cancelAllCroutons();
								Crouton.showText(context, R.string.Error_unknown, Style.ALERT);
							}
							
							// The callback runs whether or not the add succeeded.
							if (callback != null) {
								callback.onDone();
							}
						}
					}
					break;
					
				default: // Sort Dialogs
					// The chosen option's value is stored under the key from the second slot.
					// commit writes synchronously, so the Runnable and the refresh below see the
					// new value.
					LibraryQueries.defaultPrefs.edit()
							.putString((String) second, ((SortOption[]) first)[which].value)
							.commit();
					Runnable r = (Runnable) third;
					if (r != null) {
						r.run();
					}
					
					context = (Activity) fourth;
					if (context instanceof Refreshable) {
						((Refreshable) context).refreshLibrary();
					}
					break;
			}
		}
	}
