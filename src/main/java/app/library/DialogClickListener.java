/*
 * Handles a dialog button by the action fixed at construction, ignoring which button was pressed.
 * Action 0 opens the store page of a fixed package, and any other value opens the system screen
 * for granting draw-over-other-apps permission.
 */
package app.library;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import app.ui4.BaseSettingsActivity;
import app.ui4.MainActivityBase;
import com.ixvivio.bpcommon.util.BPUtils;

public final class DialogClickListener implements DialogInterface.OnClickListener {
	public final int which;
	public final MainActivityBase activity;

	public DialogClickListener(final MainActivityBase activity, final int which) {
		this.which = which;
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int what) {
		switch(which) {
			case 0:
                BaseSettingsActivity.openPlayStore(activity, "com.ixvivio.blackplayerex");
				break;
			default: // Grant overlay permission
				final MainActivityBase context = activity;
				// The overlay settings screen exists from API 23; on older releases nothing
				// happens, and a failure to open it shows a short toast.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					try {
						context.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION));
					} catch (Throwable t) {
						BPUtils.showToast(context, "Error opening settings. Try manually enable this permissions in Android settings.", Toast.LENGTH_SHORT);
					}
				}
				break;
		}
	}
}
