/*
 * Handles a click on one of the playlist screen's action controls. The mode given at construction
 * picks the branch. Mode 0 opens a dialog that asks for a title for a new playlist. Every other
 * mode starts a playlist import, and the route it takes depends on the platform version.
 */
package app.ui5;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.util.DialogUtils;
import app.ui2.DialogClickListener2;
import app.ui2.DialogNoopListener;
import app.library.ActivityLauncher;
import app.library.TypefaceLoader;
import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

public final class ActionClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick. 0 builds the create-playlist dialog, and any other value runs
     * the import.
     */
    public final int mode;
    public final PlaylistFragment host;

    public ActionClickListener(PlaylistFragment playlistFragment, int i) {
        this.mode = i;
        this.host = playlistFragment;
    }

    @Override
    public final void onClick(View p1) {
        switch (this.mode) {
        case 0: {
            Fragment host = this.host;
            // getActivity() is null once the fragment is detached. The builder and the EditText
            // both need an activity, so the click then does nothing.
            if (host.getActivity() != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(host.getActivity());
                builder.setTitle(R.string.Create_new_playlist);
                builder.setMessage(host.getString(R.string.Title) + ":");

                final EditText edittext = new EditText(host.getActivity());
                edittext.setSingleLine(true);
                edittext.setTypeface(TypefaceLoader.getRegularTypeface(host.getActivity()));
                edittext.setText(R.string.Playlist_placeholder_name);
                // The placeholder title is preselected, so typing replaces it instead of appending
                // to it.
                edittext.selectAll();

                // 18 dp converted to pixels pads the field on its left and right inside the
                // dialog.
                int dp = BPUtils.dpToPixelsInt(host.getActivity(), 18);
                builder.setView(edittext, dp, 0, dp, 0);
                // The positive listener is handed the same EditText, so it can read the typed
                // title when Create is pressed.
                builder.setPositiveButton(R.string.Create,
                        new DialogClickListener2(11, host, edittext, false));
                builder.setNegativeButton(android.R.string.cancel, new DialogNoopListener(27));
                final AlertDialog dialog = builder.create();
                // Focus is given to the field before the dialog is shown, so the keyboard has a
                // target.
                edittext.requestFocus();
                DialogUtils.fitDialog(dialog, host.getActivity());
                // 4 is SOFT_INPUT_STATE_VISIBLE, which opens the keyboard together with the
                // dialog.
                dialog.getWindow().setSoftInputMode(4);
                dialog.show();
            }
            break;
        }
        default: {
            Fragment host = this.host;
            // On API 29 and up the import goes through a file picker tagged with request code 424.
            // Older versions open the import screen directly.
            if (BPUtils.sdkAtLeast29) {
                ActivityLauncher.pickPlaylistFile(host.getActivity(), 424);
            } else {
                ActivityLauncher.showPlaylistImport(host.getActivity());
            }
            break;
        }
        }
    }
}
