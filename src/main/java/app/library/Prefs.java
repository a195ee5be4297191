/*
 * Gives static access to the app's default SharedPreferences, loaded lazily on first use through
 * ensurePrefs and kept in a static field for later calls. Each getter ensures the preferences are
 * loaded and returns a fixed fallback when they cannot be; otherwise it reads one key with its
 * default. A few getters also require the library database or a minimum SDK. Tablet detection is
 * cached separately in static flags that applyOrientation reads.
 */
package app.library;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

import androidx.fragment.app.FragmentActivity;

import app.data.LibraryDatabase;
import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;
import app.prefs.PreferenceWriter;

public abstract class Prefs {
    public static SharedPreferences prefs;
    /** The same object as prefs, set together with it. */
    public static SharedPreferences preferences;

    /**
     * Also the default that getAlbumListType uses for albumlist_type.
     */
    public static final String defaultAlbumView = BPUtils.sdkAtLeast22 ? "Material Grid" : "Grid";

    public static boolean isShortcutEditEnabled(FragmentActivity fragmentActivity) {
        if (!ensurePrefs(fragmentActivity)) {
            return true;
        }
        return prefs.getBoolean("shortcut_edit", true);
    }

    public static boolean showTrackOverflow(Context context) {
        if (!ensurePrefs(context)) {
            return false;
        }
        return prefs.getBoolean("show_track_overflow", BPUtils.showOverflowByDefault);
    }

    /**
     * False whenever the library database is disabled, whatever value is stored.
     */
    public static boolean isPlayNowPinned(FragmentActivity fragmentActivity) {
        if (!ensurePrefs(fragmentActivity)) {
            return false;
        }
        if (!LibraryDatabase.isLibraryEnabled(fragmentActivity)) {
            return false;
        }
        return prefs.getBoolean("shortcut_play_now_pin", true);
    }

    public static boolean showPlaylistButton(Context context) {
        if (!ensurePrefs(context)) {
            return false;
        }
        // When the key was never set, the button shows on tablets and stays hidden elsewhere.
        return prefs.getBoolean("playqueue_buttons_playlist", isTablet(context));
    }

    public static boolean showPlaylistPath(Context context) {
        if (!ensurePrefs(context)) {
            return false;
        }
        return prefs.getBoolean("playlists_show_path", false);
    }

    public static boolean isSlidingMenuSearch(Context context) {
        if (!ensurePrefs(context)) {
            return false;
        }
        // Compares the stored string exactly; any value other than "Sliding Menu" gives false.
        return prefs.getString("search_button_position", "Action Bar").equals("Sliding Menu");
    }

    public static boolean isShareShortcut(FragmentActivity fragmentActivity) {
        if (!ensurePrefs(fragmentActivity)) {
            return true;
        }
        return prefs.getBoolean("share_shortcut", true);
    }

    public static boolean showRatingBar(FragmentActivity fragmentActivity) {
        if (!ensurePrefs(fragmentActivity)) {
            return false;
        }
        if (!LibraryDatabase.isLibraryEnabled(fragmentActivity)) {
            return false;
        }
        return prefs.getBoolean("now_playing_rating_bar", false);
    }

    public static boolean isTrackMusicEnabled(Context context) {
        if (!ensurePrefs(context)) {
            return false;
        }
        return prefs.getBoolean("track_music", true);
    }

    /**
     * Requires API 29 or higher, the use_saf key and an enabled library database.
     */
    public static boolean useSaf(Context context) {
        if (!ensurePrefs(context)) {
            return false;
        }
        if (!BPUtils.sdkAtLeast29) {
            return false;
        }
        return prefs.getBoolean("use_saf", false) && LibraryDatabase.isLibraryEnabled(context);
    }

    public static boolean isAdaptiveBackground(Context context) {
        if (!ensurePrefs(context)) {
            return false;
        }
        return prefs.getBoolean("adaptive_background", false);
    }

    public static boolean isArtistBioEnabled(Context context) {
        if (!ensurePrefs(context)) {
            return true;
        }
        return prefs.getBoolean("enable_artist_bio", true);
    }

    public static boolean isArtistQuickScroll(FragmentActivity fragmentActivity) {
        if (!ensurePrefs(fragmentActivity)) {
            return true;
        }
        return prefs.getBoolean("show_artist_quick_scroll", true);
    }

    /**
     * Returns false only when nothing is loaded and no context is given; once loaded, later calls
     * return true even with a null context. Both static fields are set to the same instance.
     */
    public static boolean ensurePrefs(final Context context) {
        if(context == null && prefs == null) {
            return false;
        } else if(prefs != null) {
            return true;
        }
        Prefs.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Prefs.preferences = Prefs.prefs;
        return true;
    }

    public static boolean ensureLoaded(Context context) {
        return ensurePrefs(context);
    }

    public static boolean isLoaded(Context context) {
        return ensurePrefs(context);
    }

    public static boolean initPreferences(Context context) {
        return ensurePrefs(context);
    }

    public static boolean load(Context context) {
        return ensurePrefs(context);
    }

    public static boolean isColorUi(Context context) {
        if (!ensurePrefs(context)) {
            return false;
        }
        return prefs.getBoolean("color_ui", true);
    }

    public static boolean isColorUiSeekbar(FragmentActivity fragmentActivity) {
        if (!ensurePrefs(fragmentActivity)) {
            return false;
        }
        return prefs.getBoolean("color_ui_seekbar", true);
    }

    public static boolean isDominatingUi(Context context) {
        if (!ensurePrefs(context)) {
            return false;
        }
        return prefs.getBoolean("dominating_ui", true);
    }

    /**
     * Its only effect is loading the preferences; the SDK branch is empty.
     */
    public static void refreshTheme(Context context) {
        if (!ensurePrefs(context)) {
            return;
        }
        if (BPUtils.sdkAtLeast22) {
            // Do nothing
        }
    }

    /**
     * The first call stores now plus four days (4 × 86,400,000 ms) and returns false, and later
     * calls return false until that time. The first call after it sets enable_floatY6, so every
     * later call returns true without checking the time.
     */
    public static boolean shouldShowPromo(final Activity activity) {
        if(!ensurePrefs(activity)) return false;

        if (prefs.getBoolean("enable_floatY6", false)) {
            return true;
        } else {
            long getTime = prefs.getLong("search_recent_ms6",
                    0);
            long systemTime = System.currentTimeMillis();
            if (getTime == 0) {
                prefs.edit()
                        .putLong("search_recent_ms6", systemTime + (4L * 86400000L))
                        .apply();
                return false;
            } else if (systemTime > getTime) {
                prefs.edit()
                        .putBoolean("enable_floatY6", true)
                        .apply();
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Maps the stored view name to a number: "Material Grid" gives 2, "Circle Grid" 3, "Rounded
     * Grid" 4 and anything else 1. It also returns 2 when preferences cannot load, and it reads a
     * freshly fetched default instance instead of prefs.
     */
    public static int getAlbumListType(FragmentActivity fragmentActivity) {
        if (!ensurePrefs(fragmentActivity)) {
            return 2;
        }
        String albumList = PreferenceManager.getDefaultSharedPreferences(fragmentActivity).getString("albumlist_type", BPUtils.sdkAtLeast22 ? "Material Grid" : "Grid");
        if (albumList.equals("Material Grid")) {
            return 2;
        }
        if (albumList.equals("Circle Grid")) {
            return 3;
        }
        return albumList.equals("Rounded Grid") ? 4 : 1;
    }

    public static boolean isGradientUi(Context context) {
        if (!ensurePrefs(context)) {
            return false;
        }
        return prefs.getBoolean("gradient_ui", false);
    }

    public static boolean isMetadataEnabled(Context context) {
        if (!ensurePrefs(context)) {
            return true;
        }
        if (!prefs.getBoolean("enable_metadata", true)) {
            return false;
        }
        // Without the Wi-Fi-only option, metadata is enabled. With it, the result is whether the
        // Wi-Fi network (type 1, TYPE_WIFI) is connected, and any failure, including null network
        // info, counts as off.
        if (!(!ensurePrefs(context) ? false : prefs.getBoolean("metadata_onlywifi", false))) {
            return true;
        }
        if (context == null) {
            return false;
        }
        try {
            return ((ConnectivityManager) context.getSystemService("connectivity")).getNetworkInfo(1).isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean hideDuration(Context context) {
        if (!ensurePrefs(context)) {
            return false;
        }
        // XOR with true negates the value, so the duration is hidden unless show_duration is set.
        return true ^ prefs.getBoolean("show_duration", false);
    }

    public static boolean isImmersiveMode(Context context) {
        if (!ensurePrefs(context)) {
            return false;
        }
        return prefs.getBoolean("immersive_mode", false);
    }

    /**
     * tabletChecked marks a successful resource lookup; tabletValue holds the result and stays
     * false until then.
     */
    public static boolean tabletChecked, tabletValue, tabletMode;

    public static boolean isTablet(Context context) {
        // A failed lookup leaves tabletChecked false, so the next call retries; a null context
        // returns false without caching anything.
        if (!tabletChecked) {
            if (context == null) {
                return false;
            }
            try {
                tabletValue = context.getResources().getBoolean(R.bool.isTablet);
                tabletChecked = true;
            } catch (Throwable e) {
                BPUtils.reportError(e);
            }
        }
        return tabletValue;
    }

    /**
     * Like refreshTheme, it only loads the preferences.
     */
    public static void applyLayout(Context context) {
        if (!ensurePrefs(context)) {
            return;
        }
        if (BPUtils.sdkAtLeast22) {
            // Do nothing
        }
    }

    public static boolean isRotationLocked(Context context) {
        if (!ensurePrefs(context)) {
            return false;
        }
        return prefs.getBoolean("lock_rotation", false);
    }

    public static boolean isPlaylistSwipeRemove(Context context) {
        if (!ensurePrefs(context)) {
            return true;
        }
        return prefs.getBoolean("playlist_swipe_remove", true);
    }

    public static boolean isTrackRoundCorners(Context context) {
        if (!ensurePrefs(context)) {
            return false;
        }
        return prefs.getBoolean("track_round_corners", false);
    }

    public static boolean isScreenAlwaysOn(Context context) {
        if (!ensurePrefs(context)) {
            return false;
        }
        return prefs.getBoolean("screen_always_on", false);
    }

    public static void setAdaptiveBackground(Context context, boolean shouldSet) {
        if (!ensurePrefs(context)) {
            return;
        }
        PreferenceWriter.putBoolean(prefs, "adaptive_background", shouldSet);
    }

    public static void setColorUi(Context context, boolean shouldSet) {
        if (!ensurePrefs(context)) {
            return;
        }
        PreferenceWriter.putBoolean(prefs, "color_ui", shouldSet);
    }

    /**
     * Locked rotation forces landscape (0) on tablets and portrait (1) elsewhere; unlocked with
     * allowRotation, it uses the user's orientation (2). tabletValue is read directly, so the
     * device counts as a phone unless isTablet has already succeeded. Without a lock or
     * allowRotation, the orientation is left as it is.
     */
    public static void applyOrientation(Activity activity, boolean allowRotation) {
        try {
            if (isRotationLocked(activity)) {
                if (tabletValue) {
                    activity.setRequestedOrientation(0);
                } else {
                    activity.setRequestedOrientation(1);
                }
            } else if (allowRotation) {
                activity.setRequestedOrientation(2);
            }
        } catch (Throwable e) {
            BPUtils.reportError(e);
        }
    }

    public static void setDominatingUi(Context context, boolean shouldSet) {
        if (!ensurePrefs(context)) {
            return;
        }
        PreferenceWriter.putBoolean(prefs, "dominating_ui", shouldSet);
    }

    public static void setGradientUi(Context context, boolean shouldSet) {
        if (!ensurePrefs(context)) {
            return;
        }
        PreferenceWriter.putBoolean(prefs, "gradient_ui", shouldSet);
    }

    public static boolean isArtistAlbumsEnabled(Context context) {
        if (!ensurePrefs(context)) {
            return true;
        }
        return Prefs.prefs.getBoolean("enable_artist_albums", true);
    }

    /**
     * From here on, each method only delegates to a getter or action above and shares its fallback
     * values.
     */
    public static boolean isFullColorUi(Context context) {
        return isColorUi(context);
    }

    public static boolean isAdaptiveColor(Context context) {
        return isAdaptiveBackground(context);
    }

    public static boolean isSeekBarColored(FragmentActivity fragmentActivity) {
        return isColorUiSeekbar(fragmentActivity);
    }

    public static boolean isFullscreen(Context context) {
        return isImmersiveMode(context);
    }

    public static boolean isTabletPortrait(Context context) {
        return isTablet(context) && BPUtils.isPortrait(context.getResources());
    }

    public static boolean isBiographyEnabled(Context context) {
        return isArtistBioEnabled(context);
    }

    public static boolean showAlbums(Context context) {
        return isArtistAlbumsEnabled(context);
    }

    public static boolean showArtistFastScroller(FragmentActivity fragmentActivity) {
        return isArtistQuickScroll(fragmentActivity);
    }

    public static boolean hideTrackDuration(Context context) {
        return hideDuration(context);
    }

    public static boolean showOverflow(Context context) {
        return showTrackOverflow(context);
    }

    public static boolean roundedCorners(Context context) {
        return isTrackRoundCorners(context);
    }

    public static boolean showFilePath(Context context) {
        return showPlaylistPath(context);
    }

    public static boolean showRating(FragmentActivity fragmentActivity) {
        return showRatingBar(fragmentActivity);
    }

    // With SAF, stored paths are content URIs.
    public static boolean isSafEnabled(Context context) {
        return useSaf(context);
    }

    public static boolean saf4SdCard(Context context) {
        return useSaf(context);
    }

    public static boolean usesContentUris(Context context) {
        return useSaf(context);
    }

    public static boolean isPromoEnabled(Activity activity) {
        return shouldShowPromo(activity);
    }

    public static void updateRotation(Activity activity, boolean allowRotation) {
        applyOrientation(activity, allowRotation);
    }
}
