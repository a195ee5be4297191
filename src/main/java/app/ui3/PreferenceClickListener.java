/*
 * Single click handler for several settings preferences, chosen by mode. Mode 0 confirms thumbnail
 * deletion, 1 starts the artist image download, 2 starts the album cover scan, and any other mode
 * dismisses a preference screen's dialog. The target is cast to SettingsActivity for modes 0–2 and
 * to PreferenceScreen otherwise, so mode and target type must match. Every branch returns true,
 * marking the click as handled.
 */
package app.ui3;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import app.ui2.DialogClickListener;
import app.ui2.DialogNoopListener;

import com.ixvivio.blackplayerfree.activities.SettingsActivity;
import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import app.ui4.AlbumCoverScanTask;

public final class PreferenceClickListener implements Preference.OnPreferenceClickListener {
	public final Object target;
	public final int mode;

	public PreferenceClickListener(Object target, int mode) {
		this.target = target;
		this.mode = mode;
	}

	@Override
	public final boolean onPreferenceClick(final Preference preference) {
		switch (mode) {
		case 0:
			AlertDialog.Builder builder = new AlertDialog.Builder((SettingsActivity) target);
			builder.setMessage(R.string.pref_delete_thumbnails_confirm);
			// The OK button goes back through DialogClickListener with this listener and code 6.
			builder.setPositiveButton(android.R.string.ok, new DialogClickListener(this, 6));
			builder.setNegativeButton(android.R.string.cancel, new DialogNoopListener(3));
			builder.show();
			return true;
		case 1:
			
			 final SettingsActivity activity = (SettingsActivity) target;
			 
				// Drops any earlier artist dialog so the activity holds a reference to only one.
				if (activity.artistProgressDialog != null) {
					activity.artistProgressDialog.cancel();
					activity.artistProgressDialog = null;
				}

				// Without a network only a toast is shown, and no dialog or task is created.
				if (!BPUtils.isNetworkAvailable(activity)) {
					Toast.makeText(activity, R.string.No_internet,
							Toast.LENGTH_SHORT).show();
				} else {
					activity.artistProgressDialog = new ProgressDialog(activity);
					activity.artistProgressDialog.setTitle(R.string.Artist_Image_downloading);
					activity.artistProgressDialog.setIcon(R.drawable.ic_action_download);
					activity.artistProgressDialog.setMessage("Initializing");
					// The dialog can only be closed by its neutral button, which is wired with
					// code 7.
					activity.artistProgressDialog.setCancelable(false);
					// Stays indeterminate until the task's first progress update sets the maximum.
					activity.artistProgressDialog.setIndeterminate(true);
					activity.artistProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

					activity.artistProgressDialog.setButton(
							DialogInterface.BUTTON_NEUTRAL,
							activity.getString(android.R.string.cancel),
							new DialogClickListener(this, 7));

					if (activity.artistImageTask != null) {
						// Passing false does not interrupt the old task's thread. It stops at its
						// next per-artist cancellation check.
						activity.artistImageTask.cancel(false);
					}

					activity.artistProgressDialog.show();

					// The returned task is stored so that a later click can cancel it.
					activity.artistImageTask = new ArtistImageDownloadTask(
							activity).executeOnExecutor(
							BPUtils.backgroundExecutor, new Void[] { null });
				}

				return true;
		case 2:
			 final SettingsActivity activityy = (SettingsActivity) target;
			 
				if (!BPUtils.isNetworkAvailable(activityy)) {
					Toast.makeText(activityy, R.string.No_internet,
							Toast.LENGTH_SHORT).show();
				} else {

					// The cover dialog is determinate from the start, and its neutral button uses
					// code 8.
					activityy.coverProgressDialog = new ProgressDialog(activityy);
					 activityy.coverProgressDialog.setTitle(R.string.Album_Cover_downloading);
					 activityy.coverProgressDialog.setMessage("Initializing");
					 activityy.coverProgressDialog.setIcon(R.drawable.ic_action_download);
					 activityy.coverProgressDialog.setCancelable(false);
					 activityy.coverProgressDialog.setIndeterminate(false);
					 activityy.coverProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					 activityy.coverProgressDialog.setButton(DialogInterface.BUTTON_NEUTRAL,
							 activityy.getString(android.R.string.cancel),new DialogClickListener(this, 8));
					 activityy.coverProgressDialog.show();

					 // Runs through the default AsyncTask executor rather than the shared
					 // background executor.
					 activityy.coverTask = new AlbumCoverScanTask(
							 activityy)
							.execute(new Void[] { null });
				}
				return true;

		default:
			// Any failure, including a wrong target type, is reported, and the click still counts
			// as handled.
			try {
				final PreferenceScreen custom = (PreferenceScreen) target;
				
				if (custom.getDialog() != null)
					custom.getDialog().dismiss();
			} catch (Throwable t) {
				BPUtils.reportError(t);
			}
			return true;
		}
	}
}
