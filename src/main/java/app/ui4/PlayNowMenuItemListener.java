/*
 * Flips one stored boolean preference per click and then asks the Play Now fragment to reload. The
 * mode fixed at construction picks the key: 0 toggles play_now_playlists, 1 toggles
 * play_now_genres, and any other value toggles play_now_recent_tracks, with each key reading as
 * false when absent. Every branch returns true, so the click always counts as handled.
 */
package app.ui4;

import android.preference.PreferenceManager;
import android.view.MenuItem;

import app.ui5.PlayNowFragment;

public final class PlayNowMenuItemListener implements MenuItem.OnMenuItemClickListener {
    public final int mode;
    public final MainActivityBase activity;
    public final PlayNowFragment fragment;

    public PlayNowMenuItemListener(MainActivityBase activity, PlayNowFragment fragment, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.fragment = fragment;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        switch (this.mode) {
            case 0: {
                // apply updates the in-memory preferences at once and saves to disk later, so the
                // reloadData call below already sees the inverted value; for example, an unset key
                // reads false and is stored as true.
                PreferenceManager.getDefaultSharedPreferences(this.activity).edit().putBoolean("play_now_playlists", !PreferenceManager.getDefaultSharedPreferences(this.activity).getBoolean("play_now_playlists", false)).apply();
                this.fragment.reloadData();
                return true;
            }
            case 1: {
                PreferenceManager.getDefaultSharedPreferences(this.activity).edit().putBoolean("play_now_genres", !PreferenceManager.getDefaultSharedPreferences(this.activity).getBoolean("play_now_genres", false)).apply();
                this.fragment.reloadData();
                return true;
            }
            default: {
                PreferenceManager.getDefaultSharedPreferences(this.activity).edit().putBoolean("play_now_recent_tracks", !PreferenceManager.getDefaultSharedPreferences(this.activity).getBoolean("play_now_recent_tracks", false)).apply();
                this.fragment.reloadData();
                return true;
            }
        }
    }
}
