/*
 * Answers a dialog button click by showing an info dialog with the number of valid playlists and
 * the playlist directory path, using the owner's activity as context.
 */
package app.ui4;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import app.library.LibraryQueries;
import app.ui2.DialogNoopListener;

import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

public final class ExportPlaylistsClickListener
  implements DialogInterface.OnClickListener
{
  public final ExportPlaylistsClickListener2 owner;
  
  public ExportPlaylistsClickListener(ExportPlaylistsClickListener2 paramExportPlaylistClickListener)
  {
    this.owner = paramExportPlaylistClickListener;
  }
  
  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    Context localContext = this.owner.activity;
    int i = LibraryQueries.countValidPlaylists(localContext);
    AlertDialog.Builder localBuilder = new AlertDialog.Builder(localContext);
    localBuilder.setTitle(R.string.export_all_playlists);
    String str = BPUtils.getPlaylistsDirectory();
    // When no directory is known, the message ends with the unknown-error text instead of a path.
    if (str == null) {
      str = localContext.getString(R.string.Error_unknown);
    }
    // The formatted count and the path are separated by a blank line.
    localBuilder.setMessage(localContext.getString(R.string.X_playlists_exported, new Object[] { String.valueOf(i) }) + "\n\n" + str);
    localBuilder.setPositiveButton(android.R.string.ok, new DialogNoopListener(21));
    try
    {
      // Any exception from show is ignored, so a failure leaves no dialog and no report.
      localBuilder.show();
    }
    catch (Exception localException) {}
  }
}
