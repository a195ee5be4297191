/*
 * Handles the up and down buttons of a grid size picker. Each click steps the number shown in a
 * TextView within 1 to 8, saves both orientation counts to the default shared preferences, reloads
 * the current page and plays a scale pulse. The action chosen at construction fixes the direction
 * and the orientation the click belongs to. Saving and reloading happen only when the current
 * orientation matches that action and the context is a MainActivityBase, so otherwise a click
 * changes just the text.
 */
package app.ui2;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.ixvivio.bpcommon.util.BPUtils;

import app.task.Utils;
import app.ui4.MainActivityBase;
import app.helpers.M3uFormatter;

public final class GridSizeClickListener implements View.OnClickListener {
    /**
     * 0 and 1 are landscape up and down, 2 is portrait up, and any other value is portrait down.
     */
    public final int action;
    /**
     * Holds the count for the orientation the action belongs to, while secondaryCountView holds
     * the other orientation's count, so the two swap keys between landscape and portrait actions.
     */
    public final TextView primaryCountView;
    public final String prefix;
    public final Context context;
    public final TextView secondaryCountView;


    public GridSizeClickListener(final TextView primaryFragment, final Context context, final String prefix,
                                 final TextView secondaryFragment, final int action) {
        this.action = action;
        this.primaryCountView = primaryFragment;
        this.context = context;
        this.prefix = prefix;
        this.secondaryCountView = secondaryFragment;
    }


    @Override
    public final void onClick(View view) {


        switch (action) {
            case 1:
                // Landscape, down click
                final TextView primaryCountView = this.primaryCountView;
                // Integer.parseInt throws NumberFormatException if a view's text is not a plain
                // integer, and nothing here catches it.
                final int progressCount = Integer.parseInt(primaryCountView.getText().toString());

                // At 1 the text stays unchanged, but the values are still saved and the page
                // reloaded.
                if (progressCount > 1) {
                    primaryCountView.setText(String.valueOf(progressCount - 1));
                }
                Context context = this.context;

                // Update values
                if (!BPUtils.isPortrait(context.getResources()) && context instanceof MainActivityBase) {
                    // Both keys are written in one edit from the already updated text; apply
                    // commits in memory at once and writes to disk later, so reloadCurrentPage
                    // does not wait for the disk.
                    PreferenceManager.getDefaultSharedPreferences(context).edit()
                            .putInt(Utils.concat3("grid_size_", this.prefix, "_land"), Integer.parseInt(this.primaryCountView.getText().toString()))
                            .putInt(Utils.concat3("grid_size_", this.prefix, "_port"), Integer.parseInt(this.secondaryCountView.getText().toString()))
                            .apply();
                    if (context instanceof MainActivityBase) {
                        ((MainActivityBase) context).reloadCurrentPage();
                    }
                }
                // The pulse flag is false for down clicks and true for up clicks.
                M3uFormatter.animateScalePulse(primaryCountView, false);
                break;
            case 2:
                // Portrait, up click
                final TextView secondaryCountView = this.primaryCountView;
                final int progress = Integer.parseInt(secondaryCountView.getText().toString());

                // Eight is the upper limit: a click at 8 keeps 8 but still saves and reloads when
                // the orientation matches.
                if (progress < 8) {
                    secondaryCountView.setText(String.valueOf(progress + 1));
                }

                Context context2 = this.context;

                // Update values
                if (BPUtils.isPortrait(context2.getResources()) && context2 instanceof MainActivityBase) {
                    PreferenceManager.getDefaultSharedPreferences(context2).edit()
                            .putInt(Utils.concat3("grid_size_", this.prefix, "_land"), Integer.parseInt(this.secondaryCountView.getText().toString()))
                            .putInt(Utils.concat3("grid_size_", this.prefix, "_port"), Integer.parseInt(this.primaryCountView.getText().toString()))
                            .apply();
                    if (context2 instanceof MainActivityBase) {
                        ((MainActivityBase) context2).reloadCurrentPage();
                    }
                }
                M3uFormatter.animateScalePulse(secondaryCountView, true);
                break;
            case 0:
                // Landscape, up click
                final TextView selectTargetView = this.primaryCountView;
                final int progres = Integer.parseInt(selectTargetView.getText().toString());

                if (progres < 8) {
                    selectTargetView.setText(String.valueOf(progres + 1));
                }

                Context context3 = this.context;

                // Update values
                if(!BPUtils.isPortrait(context3.getResources()) && context3 instanceof MainActivityBase){
                    PreferenceManager.getDefaultSharedPreferences(context3).edit()
                            .putInt(Utils.concat3("grid_size_", this.prefix, "_land"), Integer.parseInt(this.primaryCountView.getText().toString()))
                            .putInt(Utils.concat3("grid_size_", this.prefix, "_port"), Integer.parseInt(this.secondaryCountView.getText().toString()))
                            .apply();
                    if (context3 instanceof MainActivityBase) {
                        ((MainActivityBase) context3).reloadCurrentPage();
                    }
                }
                M3uFormatter.animateScalePulse(selectTargetView, true);
                break;
            default:
                // Portrait, down click
                TextView secplayModeView = this.primaryCountView;
                int count = Integer.parseInt(secplayModeView.getText().toString());

                if(count > 1) {
                    secplayModeView.setText(String.valueOf(count - 1));
                }

                Context context4 = this.context;

                // Update values
                if(BPUtils.isPortrait(context4.getResources()) && context4 instanceof MainActivityBase){
                    PreferenceManager.getDefaultSharedPreferences(context4).edit()
                            .putInt(Utils.concat3("grid_size_", this.prefix, "_land"), Integer.parseInt(this.secondaryCountView.getText().toString()))
                            .putInt(Utils.concat3("grid_size_", this.prefix, "_port"), Integer.parseInt(this.primaryCountView.getText().toString()))
                            .apply();
                    if (context4 instanceof MainActivityBase) {
                        ((MainActivityBase) context4).reloadCurrentPage();
                    }
                }
                M3uFormatter.animateScalePulse(secplayModeView, false);
                break;
        }
    }

}
