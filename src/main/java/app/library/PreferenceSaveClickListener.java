/*
 * Menu click handler that saves a sort option's value under a preference key, runs an optional
 * follow-up, then makes the screen reload: the main screen refreshes its state and any other
 * screen goes through ActivityLauncher.completeResult.
 */
package app.library;

import android.content.SharedPreferences;
import android.view.MenuItem;

import app.sort.SortOption;
import app.ui4.MainActivityBase;
import app.ui4.NowPlayingBaseActivity;

public final class PreferenceSaveClickListener implements MenuItem.OnMenuItemClickListener {
    public final Runnable afterSave;
    public final NowPlayingBaseActivity activity;
    public final String preferenceKey;
    public final SortOption preferenceValue;
    
    public PreferenceSaveClickListener(String preferenceKey, SortOption preferenceValue, Runnable afterSave, NowPlayingBaseActivity activity) {
        this.preferenceKey = preferenceKey;
        this.preferenceValue = preferenceValue;
        this.afterSave = afterSave;
        this.activity = activity;
    }
    
    @Override
    public final boolean onMenuItemClick(MenuItem arg0) {
        SharedPreferences.Editor editor = LibraryQueries.defaultPrefs.edit();
        // commit writes the value at once, so afterSave and the refresh already see the new sort
        // value.
        editor.putString(this.preferenceKey, this.preferenceValue.value).commit();
        if (this.afterSave != null) {
            this.afterSave.run();
        }
        if (this.activity instanceof MainActivityBase) {
            ((MainActivityBase) this.activity).refreshState();
        } else {
            ActivityLauncher.completeResult(this.activity);
        }
        // Returning true marks the click as handled.
        return true;
    }
}
