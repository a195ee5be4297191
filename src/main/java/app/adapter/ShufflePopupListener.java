/*
 * On a long press of the artist shuffle button, opens a popup offering shuffle, play, play next,
 * queue and add to playlist. These are the same labels ArtistAdapter2 shows for
 * button_action_artist codes 1 to 5. All five menu items go to ArtistMenuClickListener, which
 * receives the selection. Returning true consumes the press.
 */
package app.adapter;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import com.musicplayer.blackplayerfree.R;

public final class ShufflePopupListener implements View.OnLongClickListener {
    public final ArtistAdapter2 owner;

    public ShufflePopupListener(ArtistAdapter2 owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onLongClick(View v) {
        PopupMenu popup = new PopupMenu(this.owner.activity, v);
        Menu menu = popup.getMenu();
        MenuItem shuffle = menu.add(R.string.Shuffle_Track_Title);
        MenuItem play = menu.add(R.string.Play);
        MenuItem playNext = menu.add(R.string.Play_Next);
        MenuItem queue = menu.add(R.string.Queue);
        MenuItem addToPlaylist = menu.add(R.string.Add_to_Playlist);
        popup.show();
        popup.setOnMenuItemClickListener(new ArtistMenuClickListener(this, shuffle, play, playNext, queue, addToPlaylist));
        return true;
    }
}
