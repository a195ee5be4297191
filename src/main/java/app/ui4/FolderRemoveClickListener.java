/*
 * Click handler for a folder row's remove control. It asks for confirmation in a dialog built on
 * the adapter's activity. Only OK triggers removal, through DialogClickListener2 with action 0 and
 * this row's position; Cancel just closes the dialog.
 */
package app.ui4;

import android.view.View;

import com.ixvivio.bpcommon.activity.AddFolderSAFActivity;
import com.musicplayer.blackplayerfree.R;

public final class FolderRemoveClickListener implements View.OnClickListener {
    public final FolderGenreAdapter owner;
    public final int position;

    public FolderRemoveClickListener(FolderGenreAdapter owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        final FolderGenreAdapter adapter = this.owner;
        final int position = this.position;
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder((AddFolderSAFActivity) adapter.dataArray);
        builder.setTitle(R.string.Confirm);
        builder.setMessage("Are you sure you want to remove this folder?");
        builder.setIcon(R.drawable.ic_info_white_36dp);
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setPositiveButton(android.R.string.ok, new DialogClickListener2(adapter, position, 0));
        builder.show();
    }
}
