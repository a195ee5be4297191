/*
 * Bundles one playlist row's icon and title views with its menu click handler, pending artwork
 * task and the id of the playlist it is bound to.
 */
package app.adapter;

import com.ixvivio.blackplayer.util.view.SongTextView;
import com.ixvivio.bpcommon.view.PlaylistDrawableView;

import app.ui2.ArtworkTask;

public final class PlaylistRowHolder {
    public ClickHandler menuHolder;
    public ArtworkTask playlist;
    public long playlistId;
    public PlaylistDrawableView playlistIcon;
    public SongTextView titleView;
}
