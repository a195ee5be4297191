/*
 * Holds a playlist row's art, info, count and name views, its id string and its artwork load task.
 */
package app.adapter;

import android.widget.TextView;

import app.ui2.ArtworkLoadTask;

import com.ixvivio.bpcommon.view.PlaylistDrawableView;

public final class PlaylistViewHolder {
    public PlaylistDrawableView art;
    public String id;
    public TextView info;
    public TextView count;
    public TextView name;
    public ArtworkLoadTask playlistTask;
}
