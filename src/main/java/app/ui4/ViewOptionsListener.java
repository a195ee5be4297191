/*
 * Applies one of thirty view options from the main screen's menus, chosen by the action fixed at
 * construction. Nearly every action writes one preference, either a layout string or an inverted
 * boolean flag, with a synchronous commit. It then drops the cache that setting affects and asks
 * the MainActivityBase to redraw, through reloadCurrentPage, refreshState or
 * ActivityLauncher.completeResult. Layout changes for composer, album-artist and artist lists
 * evict the shared in-memory artwork cache. Hide and merge toggles clear the artist, album, folder
 * or playlist data instead. Action 15 is different: it shows a progress snackbar and starts a
 * MediaLoadTask. Every branch returns true.
 */
package app.ui4;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;

import androidx.collection.LruCache;

import android.view.ViewGroup;
import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import app.library.ActivityLauncher;
import app.library.ArtworkLoader;
import app.library.LibraryHelper;
import app.library.LibraryQueries;
import app.library.Prefs;
import app.prefs.PreferenceWriter;
import app.ui2.MediaLoadTask;
import app.ui5.FolderFragment;
import app.widget.Snackbar2;

public final class ViewOptionsListener implements MenuItem.OnMenuItemClickListener {
    /**
     * Supplies the preference context and the redraw calls, and for action 15 the pager the
     * snackbar is anchored to.
     */
    public final MainActivityBase activity;
    /**
     * Values 0 to 28 have their own branches; any other value toggles hiding of empty genres.
     */
    public final int action;

    public ViewOptionsListener(MainActivityBase activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (action) {
            case 0: {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
                // commit writes to storage before it returns, unlike apply, so the value is saved
                // before the page reloads.
                prefs.edit().putString("composer_type", "List").commit();
                LruCache<String, Bitmap> cache = ArtworkLoader.memoryCache;
                // Cached artwork is evicted so the redrawn page loads it again; the null check
                // covers a cache that has not been created.
                if (cache != null) {
                    cache.evictAll();
                }
                activity.reloadCurrentPage();
                return true;
            }
            case 1: {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
                prefs.edit().putString("composer_type", "Grid").commit();
                LruCache<String, Bitmap> cache = ArtworkLoader.memoryCache;
                if (cache != null) {
                    cache.evictAll();
                }
                activity.reloadCurrentPage();
                return true;
            }
            case 2: {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
                // The flag defaults to false, so the first click on an unset preference stores
                // true, and each later click flips it.
                boolean v = prefs.getBoolean("hide_small_artists", false);
                PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("hide_small_artists", !v).commit();
                // The artist cache is cleared so the list is rebuilt with the new filter rather
                // than served from cache.
                LibraryHelper.clearArtistCache();
                activity.reloadCurrentPage();
                return true;
            }
            case 3: {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
                prefs.edit().putString("album_artistlist_type", "List").commit();
                LruCache<String, Bitmap> cache = ArtworkLoader.memoryCache;
                if (cache != null) {
                    cache.evictAll();
                }
                activity.reloadCurrentPage();
                return true;
            }
            case 4: {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
                prefs.edit().putString("album_artistlist_type", "Grid").commit();
                LruCache<String, Bitmap> cache = ArtworkLoader.memoryCache;
                if (cache != null) {
                    cache.evictAll();
                }
                activity.reloadCurrentPage();
                return true;
            }
            case 5: {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
                // Same toggle as action 2, reached from a different menu entry.
                boolean b = prefs.getBoolean("hide_small_artists", false);
                PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("hide_small_artists", !b).commit();
                LibraryHelper.clearArtistCache();
                activity.reloadCurrentPage();
                return true;
            }
            case 6: {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
                boolean c = prefs.getBoolean("hide_unknown_artist", false);
                PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("hide_unknown_artist", !c).commit();
                LibraryHelper.clearArtistCache();
                activity.reloadCurrentPage();
                return true;
            }
            case 7: {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
                // Album list layout changes reload the page without evicting the artwork cache,
                // unlike the composer and artist layouts.
                prefs.edit().putString("albumlist_type", "List").commit();
                activity.reloadCurrentPage();
                return true;
            }
            case 8: {
                // The value is written only when the preferences can be loaded; no reload follows,
                // and only the stored choice changes.
                if (Prefs.ensurePrefs(activity)) {
                    Prefs.prefs.edit().putString("view_single_album", "dialog").commit();
                }
                return true;
            }
            case 9: {
                if (Prefs.ensurePrefs(activity)) {
                    Prefs.prefs.edit().putString("view_single_album", "window").commit();
                }
                return true;
            }
            case 10: {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
                // "Material Grid" is a third album layout value, next to "List" and "Grid".
                prefs.edit().putString("albumlist_type", "Material Grid").commit();
                activity.reloadCurrentPage();
                return true;
            }
            case 11: {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
                prefs.edit().putString("albumlist_type", "Grid").commit();
                activity.reloadCurrentPage();
                return true;
            }
            case 12: {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
                boolean b = prefs.getBoolean("hide_small_albums", false);
                PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("hide_small_albums", !b).commit();
                LibraryHelper.clearAlbumCache();
                activity.reloadCurrentPage();
                return true;
            }
            case 13: {
                if (activity != null) {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.activity);
                    // The new value inverts the current state as LibraryQueries reports it; the
                    // album cache is cleared and the activity is refreshed through
                    // ActivityLauncher instead of a page reload.
                    prefs.edit().putBoolean("merge_albums", !LibraryQueries.isMergeAlbumsEnabled(this.activity)).commit();
                    LibraryHelper.clearAlbumCache();
                    ActivityLauncher.completeResult(this.activity);
                }
                return true;
            }
            case 14: {
                // The new state is the inverse of the item's current check state; it is written
                // through PreferenceWriter only when the preferences load, and the page reloads
                // either way.
                boolean newValue = !item.isChecked();
                if (Prefs.ensurePrefs(activity)) {
                    PreferenceWriter.putBoolean(Prefs.prefs, "show_album_quick_scroll", newValue);
                }
                activity.reloadCurrentPage();
                return true;
            }
            case 15: {
                View rootView = this.activity.mainPager;
                CharSequence text = this.activity.mainPager.getResources().getText(R.string.loading_tracks);
                int[] styleAttrs = Snackbar2.styleAttrs;
                // The snackbar stays up for 15000 ms, which is 15 seconds, and a ProgressBar is
                // added to its view to show work in progress.
                Snackbar2 snackbar = Snackbar2.make(rootView, text, 15000);
                ((ViewGroup) snackbar.view).addView(new ProgressBar(activity));
                snackbar.show();
                MediaLoadTask loadTask = new MediaLoadTask(this.activity, snackbar);
                // Runs on the shared background executor, not AsyncTask's default serial one, and
                // the task is given the snackbar it shows.
                loadTask.executeOnExecutor(BPUtils.backgroundExecutor, new Void[]{null});
                return true;
            }
            case 16: {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
                // Actions 16 and 17 store false and true for the all-time top list flag.
                prefs.edit().putBoolean("toplist_show_all_time", false).commit();
                activity.reloadCurrentPage();
                return true;
            }
            case 17: {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
                prefs.edit().putBoolean("toplist_show_all_time", true).commit();
                activity.reloadCurrentPage();
                return true;
            }
            case 18: {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
                prefs.edit().putString("artistlist_type", "List").commit();
                // Here a failure during eviction is logged, so the layout change and the reload
                // still happen.
                try {
                    LruCache<String, Bitmap> cache = ArtworkLoader.memoryCache;
                    if (cache != null) {
                        cache.evictAll();
                    }
                } catch (Throwable t) {
                    BPUtils.logException(t);
                }
                activity.reloadCurrentPage();
                return true;
            }
            case 19: {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
                prefs.edit().putString("artistlist_type", "Grid").commit();
                try {
                    LruCache<String, Bitmap> cache = ArtworkLoader.memoryCache;
                    if (cache != null) {
                        cache.evictAll();
                    }
                } catch (Throwable t) {
                    BPUtils.logException(t);
                }
                activity.reloadCurrentPage();
                return true;
            }
            case 20: {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
                prefs.edit().putString("artistlist_type", "Material Grid").commit();
                try {
                    LruCache<String, Bitmap> cache = ArtworkLoader.memoryCache;
                    if (cache != null) {
                        cache.evictAll();
                    }
                } catch (Throwable t) {
                    BPUtils.logException(t);
                }
                activity.reloadCurrentPage();
                return true;
            }
            case 21: {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
                boolean b = prefs.getBoolean("hide_small_artists", false);
                PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("hide_small_artists", !b).commit();
                LibraryHelper.clearArtistCache();
                activity.reloadCurrentPage();
                return true;
            }
            case 22: {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
                boolean c = prefs.getBoolean("hide_unknown_artist", false);
                // Same toggle as action 6, but the activity is refreshed with refreshState instead
                // of a page reload.
                PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("hide_unknown_artist", !c).commit();
                LibraryHelper.clearArtistCache();
                activity.refreshState();
                return true;
            }
            case 23: {
                boolean z = !item.isChecked();
                if (Prefs.ensurePrefs(activity)) {
                    PreferenceWriter.putBoolean(Prefs.prefs, "show_artist_quick_scroll", z);
                }
                activity.reloadCurrentPage();
                return true;
            }
            case 24: {
                // initialises FolderFragment's static state
                DecelerateInterpolator interpolator = FolderFragment.DECELERATE_INTERPOLATOR;
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
                // The bottom bar defaults to shown, so the first toggle on an unset preference
                // stores false.
                prefs.edit().putBoolean("folder_show_bottom_bar", !prefs.getBoolean("folder_show_bottom_bar", true)).commit();
                ActivityLauncher.completeResult(activity);
                return true;
            }
            case 25: {
                if (Prefs.ensurePrefs(activity)) {
                    boolean v = false;
                    if (Prefs.ensurePrefs(activity)) {
                        // Empty folders are hidden by default, so the first toggle stores false;
                        // the static folder cache is then dropped so folders are listed again.
                        v = Prefs.prefs.getBoolean("hide_empty_folders", true);
                    }
                    Prefs.prefs.edit().putBoolean("hide_empty_folders", !v).commit();
                    FolderFragment.cachedItems = null;
                    ActivityLauncher.completeResult(activity);
                }
                return true;
            }
            case 26: {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
                // Actions 26 to 28 choose between the "Grid", "Big List" and "Small List" genre
                // views.
                prefs.edit().putString("genre_viewtype", "Grid").commit();
                activity.reloadCurrentPage();
                return true;
            }
            case 27: {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
                prefs.edit().putString("genre_viewtype", "Big List").commit();
                activity.reloadCurrentPage();
                return true;
            }
            case 28: {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
                prefs.edit().putString("genre_viewtype", "Small List").commit();
                activity.reloadCurrentPage();
                return true;
            }
            default: {
                // The flag inverts the current value as LibraryQueries reports it, and the
                // playlist cache is cleared before the page reloads.
                boolean b = !LibraryQueries.isGenreHideEmpty(activity);
                PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("genre_hide_empty", b).commit();
                LibraryHelper.clearPlaylistCache();
                activity.reloadCurrentPage();
                return true;
            }
        }
    }
}
