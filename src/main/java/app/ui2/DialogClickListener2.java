/*
 * Acts as the button handler for many dialogs. The id chosen at construction picks one switch
 * branch, which casts owner and arg to the types that branch expects, so both must match the id or
 * a ClassCastException follows. Branches save accent color, font and menu-binding preferences,
 * follow up a rating, send feedback by email, and start image downloads and cache cleaning. Others
 * toggle a playlist option, cancel a backup, create playlists, and delete presets, folders, tracks
 * or album art. Many branches close the dialog themselves once they finish.
 */
package app.ui2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.FragmentActivity;

import com.ixvivio.blackplayerfree.activities.SettingsActivity;
import com.ixvivio.bpcommon.activity.ArtistImagePickerActivity;
import com.ixvivio.bpcommon.activity.PlaylistActivity;
import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.adapter.PlaylistAdapter;
import app.adapter.PlaylistGridAdapter;
import app.backup.BackupFile;
import app.callbacks.FilePreset;
import app.cleaner.CleanRequest;
import app.data.CacheCleaner;
import app.data.LibraryDatabase;
import app.library.ActivityLauncher;
import app.library.AlbumArtHelper;
import app.library.DeleteTracksTask;
import app.library.LibraryHelper;
import app.library.LibraryQueries;
import app.library.MediaDialogs;
import app.library.Prefs;
import app.media.Album;
import app.media.FolderItem;
import app.media.MediaItem2;
import app.media.Track;
import app.ui3.RatingDialogListener;
import app.ui4.BaseSettingsActivity;
import app.ui4.BaseRowFragment;
import app.ui4.ImageLoadTask;
import app.ui4.NowPlayingBaseActivity;
import app.ui4.PlaylistMenuListener2;
import app.ui4.TagEditorFragment;
import app.ui5.EqualizerFragment;
import app.ui5.PlaylistDetailFragment;
import app.ui5.PlaylistFragment;
import app.ui5.PresetListAdapter;

// Handles the button clicks of several dialogs; id selects the dialog.
public final class DialogClickListener2 implements DialogInterface.OnClickListener {

	/**
	 * owner is usually the activity or fragment a branch acts on, and arg is that branch's data.
	 * Case 14 has them the other way round, with a MediaItem2 owner and an activity arg.
	 */
	public final Object owner;
	public final Object arg;
	public final int id;
	
	public DialogClickListener2(Object arg, Object owner, int id) {
		this.id = id;
		this.arg = arg;
		this.owner = owner;
	}
	
	/**
	 * Same fields, taking the id first; dummy is never read.
	 */
	public DialogClickListener2(int id, Object owner, Object arg, boolean dummy) {
		this.id = id;
		this.owner = owner;
		this.arg = arg;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Java matches case labels regardless of order, so case 15, placed below default, is still
		// reached. default serves every other id, such as 1, 2 or any id above 17.
		switch (id) {
		case 0: {
			BaseSettingsActivity bsa = (BaseSettingsActivity) owner;
			// which is the index of the tapped color in the ColorOption array.
			int a = ((ColorOption[])arg)[which].accentColor;
			
			// A premium color is not saved; the user gets a toast and
			// AccentColorUtils.showColorPicker runs instead.
			if(((ColorOption[])arg)[which].premium) {
				BPUtils.showShortToast(bsa, R.string.Buy_Ex);
				AccentColorUtils.showColorPicker(bsa);
			} else {
				PreferenceManager.getDefaultSharedPreferences(bsa)
						.edit()
						.putInt("color_accent", a)
						.commit();

				// The restart hint appears only once: the flag is written before the toast, so
				// later picks skip it.
				if(!PreferenceManager.getDefaultSharedPreferences(bsa).getBoolean("color_warning", false)) {
					PreferenceManager.getDefaultSharedPreferences(bsa)
						.edit()
						.putBoolean("color_warning", true)
						.commit();
					BPUtils.showLongToast(bsa, R.string.restart_for_effect);
				}
					
				// -1 is Activity.RESULT_OK, reported to the caller.
				bsa.setResult(-1);
			}				
			dialog.cancel();
			return;
		}
		case 3: {
			SettingsActivity activity = (SettingsActivity) owner;
			// A rating above 3 asks for a store rating and 3 or less opens a feedback form, so 3.5
			// goes to the store and 3.0 to feedback.
			if (((RatingBar) arg).getRating() > 3.0f) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(R.string.rate_blackplayer);
				builder.setIcon(R.drawable.ic_launcher);
				builder.setMessage("If you enjoy using BlackPlayer, please take a moment to rate it on Google Play.\nThank you for your support!");
				builder.setCancelable(false);
				builder.setPositiveButton(R.string.rate, new RatingDialogListener(activity, 0));
				builder.setNeutralButton(R.string.later, new RatingDialogListener(activity, 1));
				builder.show();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(R.string.send_feedback);
				builder.setIcon(R.drawable.ic_launcher);
				builder.setMessage(R.string.please_give_feedback);
				builder.setCancelable(false);

				LinearLayout layout = new LinearLayout(activity);
				layout.setOrientation(LinearLayout.VERTICAL);
				// -1 and -2 are MATCH_PARENT and WRAP_CONTENT; gravity 1 is CENTER_HORIZONTAL.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
				layout.setGravity(1);
				layout.setGravity(1);

				EditText editMessage = new EditText(activity);
				editMessage.setPadding(BPUtils.dpToPx(activity, 16), BPUtils.dpToPx(activity, 4), BPUtils.dpToPx(activity, 16), BPUtils.dpToPx(activity, 4));
				editMessage.setEms(8);
				editMessage.setMinLines(8);
				// 48 is Gravity.TOP, so typing starts at the top of the eight-line box.
				editMessage.setGravity(48);
				layout.addView(editMessage, params);

				builder.setView(layout);
				// Send reuses this class with id 4 and the EditText as arg, so the text is read
				// only when Send is tapped.
				builder.setPositiveButton(R.string.send, new DialogClickListener2(4, activity, editMessage, false));
				builder.setNeutralButton(R.string.later, new RatingDialogListener(activity, 3));
				builder.show();
			}
			return;
		}
		case 4: {
			final SettingsActivity activity = (SettingsActivity) owner;
			final EditText editMessage = (EditText) arg;

			String message = editMessage.getText().toString();

			// The subject combines the version string, the device name and the Android release.
			String version = activity.getString(R.string.version_blackplayer, "3.12") + "-262";
			version += " Feedback, Device: " + BaseRowFragment.getDeviceName();
			version += " Android: " + Build.VERSION.RELEASE;

			String email = "support@app.example";
			String subject = version;

			// ACTION_SENDTO with a mailto: URI limits the choice to email apps. If none resolves,
			// nothing happens and no message is shown.
			Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
			emailIntent.setData(Uri.parse("mailto:"));
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{ email });
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
			emailIntent.putExtra(Intent.EXTRA_TEXT, message);
			if (emailIntent.resolveActivity(activity.getPackageManager()) != null) {
				activity.startActivity(emailIntent);
			}
			return;
		}
		case 5: {
			ArtistImagePickerActivity activity = (ArtistImagePickerActivity) owner;
			final ProgressDialog pd = new ProgressDialog(activity);
			pd.setIndeterminate(true);
			pd.show();
			pd.setMessage(activity.getString(R.string.downloading_image));
			// The spinner is shown before the task starts. The task receives this listener, the
			// dialog and mode 1; case 6 passes mode 2.
			new ImageLoadTask(this, pd, 1).execute(new Void[]{ null });
			dialog.cancel();
			return;
		}
		case 6: {
			ArtistImagePickerActivity activity = (ArtistImagePickerActivity) owner;
			final ProgressDialog pd = new ProgressDialog(activity);
			pd.setIndeterminate(true);
			pd.show();
			pd.setMessage(activity.getString(R.string.downloading_image));
			new ImageLoadTask(this, pd, 2).execute(new Void[]{ null });
			dialog.cancel();
			return;
		}
		case 7: {
			CheckBox cb = (CheckBox) arg;

			BaseSettingsActivity bsa = ((BaseSettingsActivity) owner);

			// The CleanRequest stored on the activity persists across clicks, so a cleaner still
			// running from an earlier click is cancelled before a new one starts. cancel(false)
			// does not interrupt the task's thread.
			if(bsa.taskHolder != null) {
				CacheCleaner running = (CacheCleaner) bsa.taskHolder.task;
				if (running != null)
					running.cancel(false);
				bsa.taskHolder.task = null;
			}
			else
			{
				CleanRequest cr = new CleanRequest();
				bsa.taskHolder = cr;
				cr.activity = bsa;
			}

			CleanRequest holder = bsa.taskHolder;
			boolean checked = cb.isChecked();
			CacheCleaner previous = (CacheCleaner) holder.task;
			if (previous != null)
				previous.cancel(false);
			// The checkbox choice is handed to the cleaner and also saved under
			// cleaner_remove_prev.
			CacheCleaner task = new CacheCleaner(holder, checked);
			holder.task = task;
			task.execute(new Void[]{ null });

			PreferenceManager.getDefaultSharedPreferences(bsa)
					.edit()
					.putBoolean("cleaner_remove_prev", cb.isChecked())
					.commit();
			return;
		}
		case 8: {
			// Toggle
			PlaylistMenuListener2 playlistMenuListener = (PlaylistMenuListener2) owner;
			final MenuItem aItem = (MenuItem) arg;
			final PlaylistActivity activity = playlistMenuListener.activity;
			// Stores the opposite of the item's current checked state; the MenuItem itself is not
			// updated here.
			boolean a = ! aItem.isChecked();
			LibraryDatabase.setPlaylistOption(activity, activity.playlist.id, a);
			return;
		}
		case 9: {
			AsyncTask task = (AsyncTask) arg;
			// Only an unfinished task is cancelled, but the backup is marked cancelled either way.
			if (task.getStatus() != AsyncTask.Status.FINISHED) {
				task.cancel(false);
			}
			BackupFile backupFile = (BackupFile) owner;
			backupFile.cancelled = true;
			dialog.cancel();
			return;
		}
		case 10: {
			FilePreset filePreset = (FilePreset) arg;
			EqualizerFragment equalizerFragment = (EqualizerFragment) owner;
			boolean a = false;
			// A delete that throws counts as failed and leads to the failure toast.
			try {
				a = new File(filePreset.getFilePath()).delete();
			} catch (Throwable t) { }
			if (a) {
				// The preset list is reloaded so the deleted entry disappears; with no adapter,
				// only the toast is shown.
				PresetListAdapter adapter = equalizerFragment.presetAdapter;
				if (adapter != null) {
					adapter.presets = LibraryQueries.loadPresets(equalizerFragment.getActivity(), equalizerFragment.getEqualizer());
					adapter.notifyDataSetChanged();
				}
				Activity activity = equalizerFragment.getActivity();
				String message = equalizerFragment.getString(R.string.X_Deleted, filePreset.presetName);
				BPUtils.showToast(activity, message, Toast.LENGTH_SHORT);
			} else {
				final Activity activity = equalizerFragment.getActivity();
				BPUtils.showShortToast(activity, R.string.Failed_to_Delete);
			}
			dialog.cancel();
			return;
		}
		case 11: {
			EditText editText = (EditText) arg;

			String newName = editText.getText().toString();

			PlaylistFragment fragment = (PlaylistFragment) owner;
			Activity afragmentActivity = fragment.getActivity();
			// When the fragment has no activity, nothing happens and the dialog stays open.
			if (afragmentActivity != null) {
				if ( LibraryQueries.createPlaylist(fragment.getActivity(), newName, null, null) ) {
					Crouton.cancelAllCroutons();
					String alerter = fragment.getString(R.string.X_Created, newName);
					Crouton.makeText(fragment.getActivity(), alerter, Style.INFO).show();

					// A fresh adapter replaces the old one before loadPlaylists refills it.
					fragment.adapter = new PlaylistAdapter(fragment.getActivity());
					((ListView) fragment.getView().findViewById(R.id.list_playlist)).setAdapter(fragment.adapter);

					fragment.loadPlaylists();
				} else {
					Crouton.cancelAllCroutons();
					Crouton.makeText(fragment.getActivity(), R.string.Playlist_Creating_Failed, Style.ALERT).show();
				}
				dialog.cancel();
			}
			return;
		}
		case 12: {
			EditText editText = (EditText) arg;

			String newName = editText.getText().toString();
			PlaylistDetailFragment fragment = (PlaylistDetailFragment) owner;
			Activity activity = fragment.getActivity();
			// Same flow as case 11, but with the grid adapter and loadAlbums.
			if (activity != null) {
				if ( LibraryQueries.createPlaylist(fragment.getActivity(), newName, null, null) ) {
					Crouton.cancelAllCroutons();
					String alertString = fragment.getString(R.string.X_Created, newName);
					Crouton.makeText(fragment.getActivity(), alertString, Style.INFO).show();
					ProgressBar progress = (ProgressBar) fragment.getView().findViewById(R.id.progress_playlistloading);
					PlaylistGridAdapter adapter = fragment.adapter = new PlaylistGridAdapter(fragment.getActivity());
					fragment.gridView.setAdapter(adapter);
					fragment.loadAlbums();
				} else {
					Crouton.cancelAllCroutons();
					Crouton.makeText(fragment.getActivity(), R.string.Playlist_Creating_Failed, Style.ALERT).show();
				}
				dialog.cancel();
			}
			return;
		}
		case 13: {
			FolderItem folderItem = (FolderItem) arg;
			FragmentActivity mFragmentActivity = (FragmentActivity) owner;
			try {
				File file = new File(folderItem.path);
				// Only a directory is deleted; a path naming a file, or a missing path, reports
				// failure.
				if (file.isDirectory()) {
					if (MediaDialogs.deleteRecursively(file)) {
						Crouton.cancelAllCroutons();
						Crouton.makeText(mFragmentActivity, mFragmentActivity.getString(R.string.X_Deleted, folderItem.title), Style.INFO).show();
						ActivityLauncher.completeResult(mFragmentActivity);
					} else {
						file.toString();
						Crouton.cancelAllCroutons();
						Crouton.makeText(mFragmentActivity, R.string.Failed_to_Delete, Style.ALERT).show();
					}
				} else {
					Crouton.cancelAllCroutons();
					Crouton.makeText(mFragmentActivity, R.string.Failed_to_Delete, Style.ALERT).show();
				}
			} catch (Exception e) {
				BPUtils.reportError(e);
				Crouton.cancelAllCroutons();
				Crouton.makeText(mFragmentActivity, R.string.Failed_to_Delete, Style.ALERT).show();
			}
			// Caches are cleared and the result is completed whatever the outcome, even after an
			// exception.
			LibraryHelper.clearCaches();
			ActivityLauncher.completeResult(mFragmentActivity);
			dialog.cancel();
			return;
		}
		case 14: {
			MediaItem2 mediaItem = (MediaItem2) owner;
			FragmentActivity activity = (FragmentActivity) arg;

			Uri[] uris = null;

			// With file access, or when BPUtils.sdkAtLeast29 is false, DeleteTracksTask deletes on
			// the background executor. Otherwise URIs are gathered and passed to
			// LibraryHelper.deleteMediaUris.
			if (LibraryDatabase.hasFileAccess(activity) || ! BPUtils.sdkAtLeast29) {

				ProgressDialog progressDialog = new ProgressDialog(activity);

				progressDialog.setMessage(activity.getString(R.string.Delete));
				progressDialog.setCancelable(false);
				progressDialog.setIndeterminate(true);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

				DeleteTracksTask deleteTask = new DeleteTracksTask(progressDialog, activity, mediaItem);
				// The returned task is kept so the neutral Cancel button, handled by
				// DialogClickListener id 26, can stop it.
				AsyncTask task = deleteTask.executeOnExecutor(BPUtils.backgroundExecutor, new Void[]{ null });

				DialogInterface.OnClickListener cancelListener = new DialogClickListener(task, 26);
				progressDialog.setButton(DialogInterface.BUTTON_NEUTRAL, activity.getString(android.R.string.cancel), cancelListener);
				// If the dialog cannot be shown, the deletion already started still continues;
				// only a toast and an error report follow.
				try {
					progressDialog.show();
				} catch (Throwable t) {
					BPUtils.showToast(activity, "Error showing Progress dialog.\nPlease try again.", Toast.LENGTH_LONG);
					BPUtils.reportError(t);
				}
			} else {

				if ( activity != null && mediaItem != null ) {
					ArrayList<Track> tList = LibraryHelper.getTracksForItem(activity, mediaItem);
					if ( ! BPUtils.isEmpty(tList) ) {
						boolean useSaf = Prefs.useSaf(activity);

						if (LibraryDatabase.hasFileAccess(activity)) {
							ArrayList<Uri> __uris = new ArrayList<>();
							for (Track t : tList) {
								if ( t == null)
									continue;
								if (useSaf) {
									DocumentFile df = t.getDocumentFile(activity);
									if (df != null)
										__uris.add(df.getUri());
								} else {
									DocumentFile df = TagEditorFragment.findDocumentFile(activity, t.getFile(), false);
									if (df != null)
										__uris.add(df.getUri());
								}
							}
							// Null tracks and tracks with no DocumentFile are skipped, so this
							// array can be shorter than the track list.
							uris = __uris.toArray(new Uri[0]);
						} else {
							uris = new Uri[tList.size()];
							for (int i = 0; i < tList.size(); i++) {
								uris[i] = tList.get(i).getUri();
							}
						}
					}
				}

				// No tracks, or no usable URIs, end in the failure message.
				if ( uris == null || uris.length <= 0 ) {
					Crouton.cancelAllCroutons();
					Crouton.makeText(activity, R.string.Failed_to_Delete, Style.ALERT).show();
				} else {
					try {
						LibraryHelper.deleteMediaUris(activity, uris);
					} catch (Throwable t) {
					}
				}
			}
			return;
		}
		case 16: {
			Activity activity = (Activity) owner;
			Album album = (Album) arg;
			// On success the activity reports RESULT_OK and completeResult runs; a failure only
			// shows an alert.
			if (AlbumArtHelper.deleteAlbumArt(album, activity)) {
				Crouton.cancelAllCroutons();
				Crouton.makeText(activity, R.string.album_cover_deleted, Style.INFO).show();
				activity.setResult(-1);
				ActivityLauncher.completeResult(activity);
			} else {
				Crouton.cancelAllCroutons();
				Crouton.makeText(activity, R.string.album_cover_delete_failed, Style.ALERT).show();
			}
			dialog.cancel();
			return;
		}
		case 17: {
			// which 0 stores Bold, 1 stores Regular and any other index stores Light, under the
			// preference key passed as arg. apply writes in the background.
			String font = which == 0 ? "Bold" : which == 1 ? "Regular" : "Light";
			BaseSettingsActivity bsa = (BaseSettingsActivity) owner;
			String prefName = (String) arg;
			PreferenceManager.getDefaultSharedPreferences(bsa)
					.edit()
					.putString(prefName, font)
					.apply();
			
			bsa.setResult(-1);
			return;
		}
		default: {
			BaseSettingsActivity bsa = (BaseSettingsActivity) owner;
			// arg is the list of font names and which picks one, so the list must follow the
			// dialog's item order.
			String fontName = ((List<String>)arg).get(which);
			PreferenceManager.getDefaultSharedPreferences(bsa)
			.edit()
			.putString("main_typeface", fontName)
			.commit();
			
			dialog.dismiss();
			return;
		}
		case 15: {
			String binding = ((ArrayList<String>)arg).get(which);
			NowPlayingBaseActivity activity = (NowPlayingBaseActivity) owner;
			// The binding is saved only if Prefs.ensurePrefs succeeds, but the confirmation toast
			// shows either way.
			if(Prefs.ensurePrefs(activity))
				Prefs.prefs.edit().putString("menu_binding", binding).commit();

			Toast.makeText(activity, R.string.menu_key_action_set, Toast.LENGTH_SHORT).show();

			// Closing is guarded because dialog may be null and cancel may throw; in every case
			// the branch ends without an error.
			if(dialog != null) {
				try {
					dialog.cancel();
				} catch (Exception ignored) {
				}
			}
			return;
		}
		}
	}
}
