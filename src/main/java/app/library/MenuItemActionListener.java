/*
 * Answers a click on an item-menu entry. The instance comes from one of two constructors, one
 * taking a callback and any item and one taking an anchor view and a Track. payload holds either
 * the callback or the view, and onMenuItemClick casts it according to kind. So kind 2 has to come
 * from the View constructor and every other kind from the callback constructor, or the cast
 * throws. Action-view expand and collapse are always allowed.
 */
package app.library;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentActivity;

import com.musicplayer.blackplayerfree.R;

import java.util.ArrayList;

import app.media.Playlist;
import app.media.Track;
import app.ui5.DialogClickHandler;

/**
 * Popup menu entry of the item menus. Kind 2 opens the playlist chooser for a track, anchored on
 * the view; every other kind runs the entry's ItemActionCallback on the item.
 */
public final class MenuItemActionListener implements MenuItem.OnMenuItemClickListener, MenuItem.OnActionExpandListener {
	public final Object payload;
	public final Object target;
	public final FragmentActivity activity;
	public final int kind;

	public MenuItemActionListener(ItemActionCallback callback, FragmentActivity activity, Object item, int kind) {
		this.payload = callback;
		this.activity = activity;
		this.target = item;
		this.kind = kind;
	}

	public MenuItemActionListener(View anchor, Track track, FragmentActivity activity, int kind) {
		this.payload = anchor;
		this.target = track;
		this.activity = activity;
		this.kind = kind;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// The kind decides how payload and target are cast, so it has to match the constructor
		// used.
		if (kind == 2) {
			showPlaylistPopup((View) payload, (Track) target, activity);
		} else {
			((ItemActionCallback) payload).onItemAction(activity, target);
		}
		// Returning true marks the click as handled in both branches.
		return true;
	}

	// Row 0 creates a playlist, row i + 1 is playlists.get(i), as in the playlist dialog.
	private static void showPlaylistPopup(View anchor, Track track, FragmentActivity activity) {
		// The query may give null. The popup then offers only the create entry.
		final ArrayList<Playlist> playlists = LibraryQueries.getPlaylists(activity);
		// The handler receives the same list that fills the menu, so the position it is given
		// picks the same playlist the user saw.
		final DialogClickHandler handler = new DialogClickHandler(track, activity, playlists, 5, false);
		PopupMenu popup = new PopupMenu(activity, anchor);
		Menu menu = popup.getMenu();
		menu.add(Menu.NONE, 0, 0, "- " + activity.getString(R.string.Create_new_playlist));
		if (playlists != null) {
			for (int i = 0; i < playlists.size(); i++) {
				menu.add(Menu.NONE, i + 1, i + 1, playlists.get(i).title);
			}
		}
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// The menu item id is passed as the clicked position. No dialog exists here, so
				// null goes in its place.
				handler.onClick(null, item.getItemId());
				return true;
			}
		});
		popup.show();
	}

	@Override
	public boolean onMenuItemActionExpand(MenuItem item) {
		return true;
	}

	@Override
	public boolean onMenuItemActionCollapse(MenuItem item) {
		return true;
	}
}
