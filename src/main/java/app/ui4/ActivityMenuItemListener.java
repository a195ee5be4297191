/*
 * Turns a menu tap into one action, chosen by the integer code fixed at construction. Most
 * branches flip or set a stored preference and then ask the activity to redraw, either by
 * reloading the current page or by refreshing its state. The other branches start an export, a
 * file picker, a media scan or a library refresh. Every branch returns true, so the click is
 * always reported as handled.
 */
package app.ui4;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.LongSparseArray;
import android.view.MenuItem;

import app.adapter.PlaylistGridAdapter;
import app.library.ActivityLauncher;
import app.library.LibraryHelper;
import app.library.LibraryQueries;
import app.library.Prefs;
import app.prefs.PreferenceWriter;

import com.ixvivio.bpcommon.ScannerService;
import com.ixvivio.bpcommon.util.BPUtils;

/**
 * Codes 0 to 17 each select their own case. Any other code, including a negative one, falls to the
 * default branch, which toggles the coloured now-playing look.
 */
final public class ActivityMenuItemListener implements MenuItem.OnMenuItemClickListener{
    public final int action;
    public final MainActivityBase activity;

    public ActivityMenuItemListener(MainActivityBase activityBase, int action){
        this.action = action;
        this.activity = activityBase;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        MainActivityBase d = activity;

        // The default label is written first, but it runs only when no case label from 0 to 17
        // matches.
        switch (action){
            default:
                // A missing key reads as true, so the first tap on a fresh install stores false.
                SharedPreferences prefsA = PreferenceManager.getDefaultSharedPreferences(d);
                prefsA.edit()
                        .putBoolean("play_now_color_ui",
                                !prefsA.getBoolean("play_now_color_ui", true)).apply();
                d.reloadCurrentPage();
                return true;
            case 0:
                // The stored value is the negation of what isHideSmallGenres reports now.
                boolean hiding = !LibraryQueries.isHideSmallGenres(d);
                PreferenceManager.getDefaultSharedPreferences(d)
                        .edit().putBoolean("genre_hide_small", hiding).commit();
                // The playlist cache is cleared before the reload so the page is not refilled from
                // lists built under the old setting.
                LibraryHelper.clearPlaylistCache();
                d.reloadCurrentPage();
                return true;
            case 1:
                // Exports the favourites playlist that LibraryQueries returns. No preference
                // changes and no redraw follows.
                ActivityLauncher.exportPlaylist(d, LibraryQueries.getFavoritesPlaylist(d));
                return true;
            case 2:
                LongSparseArray cache = LibraryHelper.cache;
                if (d != null) {
                    // Writes the inverse of what isHideShortTracks currently reports.
                    PreferenceManager.getDefaultSharedPreferences(d).edit()
                            .putBoolean("hide_short_tracks", !LibraryHelper.isHideShortTracks(d)).apply();
                }
                // The library cache is dropped before the reload so the page does not show lists
                // gathered under the previous setting.
                LibraryHelper.clearLibraryCache();
                d.reloadCurrentPage();
                return true;
            case 3:
                // Prefs.prefs is written only when ensurePrefs returns true. On false the write is
                // skipped, but refreshState still runs. The value stored under show_duration is
                // whatever hideDuration returns.
                if (Prefs.ensurePrefs(d))
                    Prefs.prefs.edit()
                            .putBoolean("show_duration", Prefs.hideDuration(d))
                            .commit();
                d.refreshState();
                return true;
            case 4:
                if (Prefs.ensurePrefs(d))
                    Prefs.prefs.edit()
                            .putBoolean("show_track_overflow", !Prefs.showTrackOverflow(d))
                            .commit();
                d.reloadCurrentPage();
                return true;
            case 5:
                if (Prefs.ensurePrefs(d))
                    Prefs.prefs.edit()
                            .putBoolean("track_round_corners", !Prefs.isTrackRoundCorners(d))
                            .commit();
                d.refreshState();
                return true;
            case 6:
                // Unlike the other toggles, the new value comes from the menu item's check mark
                // rather than from the stored preference, so it is the inverse of what the menu
                // currently shows.
                boolean checked = !item.isChecked();
                if (Prefs.ensurePrefs(d)){
                    PreferenceWriter.putBoolean(Prefs.prefs, "show_tracks_quick_scroll", checked);
                }
                d.reloadCurrentPage();
                return true;
            case 7:
                // Requests a media scan with the flag set to true. Nothing is redrawn here.
                ScannerService.requestScan(d, true);
                return true;
            case 8:
                // Cases 8 and 9 store fixed strings instead of toggling, so tapping the choice
                // already in effect just rewrites the same value.
                PreferenceManager.getDefaultSharedPreferences(d)
                        .edit()
                        .putString("playlist_view_type", "List")
                        .commit();
                d.refreshState();
                return true;
            case 9:
                PreferenceManager.getDefaultSharedPreferences(d)
                        .edit()
                        .putString("playlist_view_type", "Grid")
                        .commit();
                d.refreshState();
                return true;
            case 10:
                if (Prefs.ensurePrefs(d))
                    Prefs.prefs.edit()
                            .putBoolean("playlists_show_path", !Prefs.showPlaylistPath(d))
                            .commit();
                d.refreshState();
                return true;
            case 11:
                int check = PlaylistGridAdapter.defaultFlag;
                // Reads the current value with a default of true and stores its inverse, so an
                // unset key becomes false on the first tap.
                PreferenceManager.getDefaultSharedPreferences(d).edit()
                        .putBoolean("playlist_grid_rounded", !PreferenceManager.getDefaultSharedPreferences(d).getBoolean("playlist_grid_rounded", true)).commit();
                d.reloadCurrentPage();
                return true;
            case 12:
                boolean b = false;
                if (Prefs.ensurePrefs(d)) {
                    // A missing key counts as true, so the first tap stores false. No redraw
                    // follows this write.
                    if (Prefs.ensurePrefs(d)) b = Prefs.prefs
                            .getBoolean("playlist_backup_force", true);
                    Prefs.prefs.edit().putBoolean("playlist_backup_force", !b).commit();
                }
                return true;
            case 13:
                ActivityLauncher.selectPlaylistFile(d);
                return true;
            case 14:
                LibraryQueries.countValidPlaylists(d);
                // The toast shows a fixed message with a duration argument of 0.
                BPUtils.showToast(d, "All Playlists saved", 0);
                return true;
            case 15:
                d.refreshLibrary();
                return true;
            case 16:
                // Cases 16 and 17 set the popular-time range to one of two fixed strings. They use
                // apply, which writes to disk asynchronously, where most other branches use the
                // blocking commit.
                PreferenceManager.getDefaultSharedPreferences(d).edit()
                        .putString("play_now_popular_time", "Montly").apply();
                d.reloadCurrentPage();
                return true;
            case 17:
                PreferenceManager.getDefaultSharedPreferences(d).edit()
                        .putString("play_now_popular_time", "Total").apply();
                d.reloadCurrentPage();
                return true;
        }
    }
}
