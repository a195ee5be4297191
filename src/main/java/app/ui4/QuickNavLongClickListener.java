/*
 * On a long press, builds a popup of quick navigation and action entries anchored to the pressed
 * view. It passes every created item and the anchor to a NavMenuItemListener, which maps taps to
 * actions. The play-now, scan-music and album-artists entries are created only when the custom
 * library is in use; otherwise their references are null and are passed on as null.
 */
package app.ui4;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import app.data.LibraryDatabase;
import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

public final class QuickNavLongClickListener implements View.OnLongClickListener {
    public final MainActivityBase activity;
    public final int mode;

    public QuickNavLongClickListener(MainActivityBase mainActivityBase, int mode) {
        this.mode = mode;
        this.activity = mainActivityBase;
    }

    @Override public boolean onLongClick(View view) {
        MainActivityBase activity = this.activity;
        PopupMenu popup = new PopupMenu(activity, view);
        Menu menu = popup.getMenu();
        // No entry gets an explicit order, so the popup lists them in the order they are added
        // here.
        MenuItem library = menu.add(R.string.Library);
        MenuItem playlists = menu.add(R.string.Playlists);
        MenuItem eq = menu.add(R.string.Equalizer);
        MenuItem search = menu.add(R.string.Search);
        MenuItem sleepTimer = menu.add(R.string.Sleep_timer);
        MenuItem settings = menu.add(R.string.Settings);
        MenuItem floatControl = menu.add(R.string.Floating_control);
        // useCustomLibrary is called separately for each of the three optional entries, and each
        // call decides on its own whether that item exists.
        MenuItem playnow = LibraryDatabase.useCustomLibrary(activity) ? menu.add(R.string.play_now) : null;
        MenuItem scanmusic = LibraryDatabase.useCustomLibrary(activity) ? menu.add(R.string.pref_scan_music) : null;
        MenuItem favorites = menu.add(R.string.Favorites_uppercase);
        MenuItem clearqueue = menu.add(R.string.clear_queue);
        MenuItem tracks = menu.add(R.string.Tracks_uppercase);
        MenuItem albums = menu.add(R.string.Albums_uppercase);
        MenuItem artists = menu.add(R.string.Artists_uppercase);
        MenuItem albumArtists = null;
        if(LibraryDatabase.useCustomLibrary(activity)) {
                albumArtists = menu.add(R.string.Album_Artists_uppercase);
            }
        MenuItem genres = menu.add(R.string.Genres_uppercase);
        MenuItem folders = menu.add(R.string.Folders_uppercase);
        MenuItem exit = menu.add(R.string.exit);
        MenuItem voiceplay = menu.add(R.string.voice_play);
        MenuItem quickSoundEffect = menu.add(R.string.Sound_Effects_uppercase);
        boolean lollipop = BPUtils.isLollipop;

        // These final copies hold the same items; they are passed to NavMenuItemListener in that
        // constructor's own order, which differs from the order the entries were added.
        final MenuItem favorites2 = favorites;
        final MenuItem clearqueue2 = clearqueue;
        final MenuItem settings2 = settings;
        final MenuItem scanmusic2 = scanmusic;
        final MenuItem floatControl2 = floatControl;
        final MenuItem exit2 = exit;
        final MenuItem playNow2 = playnow;
        final MenuItem tracks2 = tracks;
        final MenuItem albums2 = albums;
        final MenuItem artists2 = artists;
        final MenuItem genres2 = genres;
        final MenuItem folders2 = folders;
        final MenuItem library2 = library;
        final MenuItem quickSoundEffect2 = quickSoundEffect;
        final MenuItem voiceplay2 = voiceplay;
        final MenuItem search2 = search;
        final MenuItem sleepTimer2 = sleepTimer;
        final MenuItem eq2 = eq;
        final View anchor = view;
        final MenuItem playlists2 = playlists;
        final MenuItem albumArtists2 = albumArtists;

        // The click listener is attached after show(), which works because item taps are delivered
        // only later, once the user touches an entry.
        popup.show();

        popup.setOnMenuItemClickListener(new NavMenuItemListener(this, library2, anchor, playlists2, eq2, search2, sleepTimer2, settings2, exit2, floatControl2, playNow2, scanmusic2, clearqueue2, favorites2, tracks2, artists2, albums2, genres2, quickSoundEffect2, voiceplay2, albumArtists2, folders2));

        // Returning true consumes the long press, so no regular click is delivered for it.
        return true;
    }
}
