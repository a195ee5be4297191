/*
 * Flips the flag stored under key, then reloads the fragment so the Play Now page redraws with the
 * new setting.
 */
package app.ui4;

import android.preference.PreferenceManager;
import android.view.MenuItem;

import app.ui5.PlayNowFragment;

/**
 * Toggles one boolean Play Now section preference (default true, as addToggleItem shows it) and
 * reloads the fragment.
 */
public final class PlayNowToggleListener implements MenuItem.OnMenuItemClickListener {
    public final MainActivityBase activity;
    public final String key;
    public final PlayNowFragment fragment;

    public PlayNowToggleListener(MainActivityBase activity, String key, PlayNowFragment fragment) {
        this.activity = activity;
        this.key = key;
        this.fragment = fragment;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        // The read uses the same default true, so a key never written turns false on the first
        // click; apply updates the in-memory preferences at once, before reloadData runs.
        PreferenceManager.getDefaultSharedPreferences(this.activity).edit().putBoolean(this.key, !PreferenceManager.getDefaultSharedPreferences(this.activity).getBoolean(this.key, true)).apply();
        this.fragment.reloadData();
        return true;
    }
}
