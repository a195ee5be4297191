/*
 * Handles a choice from a five-item popup menu. It maps the chosen item to an action code from 1
 * to 5, stores that code in the default preferences under "button_action_artist", then asks the
 * owning adapter to redraw so rows pick up the new action.
 */
package app.adapter;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentActivity;

public final class ArtistMenuClickListener implements
		PopupMenu.OnMenuItemClickListener {

	public final ShufflePopupListener owner;
	public final MenuItem itemDefault;
	public final MenuItem itemAction2;
	public final MenuItem itemAction3;
	public final MenuItem itemAction4;
	public final MenuItem itemAction5;
	
	public ArtistMenuClickListener(ShufflePopupListener owner,
			MenuItem item1,
			MenuItem item2,
			MenuItem item3,
			MenuItem item4,
			MenuItem item5) {
		this.owner = owner;
		this.itemDefault = item1;
		this.itemAction2 = item2;
		this.itemAction3 = item3;
		this.itemAction4 = item4;
		this.itemAction5 = item5;
	}
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// Items are matched by identity. An item that matches none of the five falls back to 1,
		// the same code as the default item.
		int action = 1;
		if(item == itemDefault) {
			action = 1;
		} else if (item == itemAction2) {
			action = 2;
		} else if (item == itemAction3) {
			action = 3;
		} else if (item == itemAction4) {
			action = 4;
		} else if (item == itemAction5) {
			action = 5;
		}
		final FragmentActivity a = owner.owner.activity;
		if(a != null) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(a);
			// apply() updates the in-memory preferences at once and writes to disk in the
			// background. The refresh below therefore already sees the new value.
			settings.edit().putInt("button_action_artist", action).apply();
		}
		owner.owner.notifyDataSetChanged();
		return true;
	}

}
