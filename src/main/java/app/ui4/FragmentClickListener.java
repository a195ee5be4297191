/*
 * Routes a click on the main screen by the fixed action code. Codes 0 and 1 both toggle the
 * drawer, code 2 forwards the clicked view to onHeaderClick with index 0, and any other code opens
 * search.
 */
package app.ui4;

import android.view.View;

import app.library.ActivityLauncher;

public final class FragmentClickListener implements View.OnClickListener {

    public final int action;
    public final MainActivityBase fragment;

    public FragmentClickListener(MainActivityBase fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                fragment.toggleDrawer();
                break;
            case 1:
                fragment.toggleDrawer();
                break;
            case 2:
                fragment.onHeaderClick(v, 0);
                break;
            default:
                ActivityLauncher.openSearch(fragment);
                break;
        }
    }
}
