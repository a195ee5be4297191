/*
 * Handles clicks on an album-art screen according to the action code fixed at construction. Code 0
 * closes the activity, and any other code opens an information dialog about deleting covers by
 * hand.
 */
package app.ui4;

import android.app.AlertDialog;
import android.view.View;

import com.ixvivio.bpcommon.activity.AlbumArtActivity;
import com.musicplayer.blackplayerfree.R;

public final class AlbumArtClickListener implements View.OnClickListener {

    public final int action;
    public final AlbumArtActivity activity;

    public AlbumArtClickListener(AlbumArtActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0: {
                activity.finish();
                return;
            }
            default: {
                // The OK button has no listener, so it only dismisses the dialog. Because the
                // dialog is cancelable, back or an outside touch also closes it.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(R.string.Album_Covers_manually_delete);
                builder.setMessage("Select album to delete the Album cover. BlackPlayer will try to remove the file.\nIn some cases the image file cannot be deleted (usually the file is in the same folder as the album) and must be deleted with a file manager. \nThe Artwork ID3 tag will also be deleted from the Album tracks.");
                builder.setCancelable(true);
                builder.setPositiveButton(android.R.string.ok, null);
                // Any exception from show() is dropped, so a dialog that cannot be shown leaves
                // the click with no visible effect.
                try {
                    builder.show();
                } catch (Exception exception) {
                }
                return;
            }
        }
    }
}
