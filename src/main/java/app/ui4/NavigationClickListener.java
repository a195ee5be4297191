/*
 * Hands a click straight to the activity's onPageSelected2 with the stored action number;
 * activity, action and kind are fixed at construction, and the clicked view is ignored.
 */
package app.ui4;

import android.view.View;

/**
 * Click on a quick-nav bar item: opens the page of the item's navigation action.
 */
public final class NavigationClickListener implements View.OnClickListener {
    public final MainActivityBase activity;
    public final int action;
    public final int kind;

    public NavigationClickListener(MainActivityBase activity, int action, int kind) {
        this.activity = activity;
        this.action = action;
        this.kind = kind;
    }

    @Override
    public final void onClick(View v) {
        this.activity.onPageSelected2(this.action);
    }
}
