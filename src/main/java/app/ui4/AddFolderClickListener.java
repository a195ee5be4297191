/*
 * Click handler whose behaviour is fixed by the index given at construction. Index 0 asks for
 * music-folder access through ActivityLauncher. Every other index shows a dialog explaining which
 * folders may be picked.
 */
package app.ui4;

import android.app.AlertDialog;
import android.view.View;

import com.ixvivio.bpcommon.activity.AddFolderSAFActivity;

import app.library.ActivityLauncher;
import app.ui5.DialogButtonListener;

public final class AddFolderClickListener implements View.OnClickListener {
    public final AddFolderSAFActivity activity;
    public final int index;

    public AddFolderClickListener(AddFolderSAFActivity activity, int i) {
        this.index = i;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int i = this.index;
        AddFolderSAFActivity activity = this.activity;
        switch (i) {
            case 0:
                ActivityLauncher.requestMusicFolderAccess(activity, null);
                return;
            // Any index other than 0 lands here. An exception thrown by show() is swallowed, so
            // the click simply ends without crashing.
            default:
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage("Add folders to be Scanned. Open the left sliding menu for additional storage devices\n\nThe root of the device cannot be selected, instead select your Music folders.");
                builder.setPositiveButton(android.R.string.ok, new DialogButtonListener(8));
                try {
                    builder.show();
                    return;
                } catch (Exception e) {
                    return;
                }
        }
    }
}
