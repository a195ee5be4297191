/*
 * Saves an int setting chosen in a popup menu, with the action code picking which one. Action 0
 * stores the auto-continue mode for a queue screen and applies it to PlaybackController at once.
 * Any other action stores the click action and posts event 26. Both paths use commit(), which
 * writes synchronously, so the value is saved before anything reacts to it.
 */
package app.ui5;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import androidx.fragment.app.FragmentActivity;

import com.ixvivio.bpcommon.fragment.QueueFragment;

import app.library.PlaybackController;
import app.ui4.MainActivityBase;

public final class MenuActionListener implements MenuItem.OnMenuItemClickListener {
	public MenuActionListener(Object target, int value, int action) {
		this.action = action;
		this.target = target;
		this.value = value;
	}

	public final int action;
	public final Object target;
	public final int value;

	@Override
	public final boolean onMenuItemClick(MenuItem item) {
		switch (this.action) {
		case 0: {
			// For action 0 the target must be a QueueFragment; if it is detached (no activity)
			// nothing is saved, but the click is still consumed.
			FragmentActivity act = ((QueueFragment) target).getActivity();
			if (act != null) {
				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(act);
				prefs.edit().putInt("auto_continue_mode", value)
						.commit();
				PlaybackController.instance.autoContinueMode = value;
			}
			return true;
		}
		default: {
			// Every other action casts the target to MainActivityBase, so passing any other type
			// throws ClassCastException.
			MainActivityBase activity = ((MainActivityBase) target);
			PreferenceManager.getDefaultSharedPreferences(activity).edit()
					.putInt("clickAction", value).commit();

			PlaybackController.instance.events.post(26);

			return true;
		}
		}
	}
}
