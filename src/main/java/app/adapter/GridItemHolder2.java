/*
 * View holder for a grid cell: artwork view, title and subtitle, the id of the bound item and its
 * pending artwork task.
 */
package app.adapter;

import com.ixvivio.blackplayer.util.view.GridTextView;
import com.ixvivio.bpcommon.view.PlaylistDrawableView;

import app.ui2.ArtworkTask;

public final class GridItemHolder2 {
	
	/** The art / image container */
	public PlaylistDrawableView artView;
	public GridTextView titleView, subtitleView;
	
	public long itemId;
	
	public ArtworkTask loadTask;
}
