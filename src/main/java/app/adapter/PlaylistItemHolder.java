/*
 * Holds a playlist item row's art view, ClickHandler, song title view, id string and artwork load
 * task.
 */
package app.adapter;

import app.ui2.ArtworkLoadTask;

import com.ixvivio.blackplayer.util.view.SongTextView;
import com.ixvivio.bpcommon.view.PlaylistDrawableView;

public final class PlaylistItemHolder {
    public PlaylistDrawableView art;
    public ClickHandler row;
    public ArtworkLoadTask itemTask;
    public SongTextView title;
    public String id;
}
