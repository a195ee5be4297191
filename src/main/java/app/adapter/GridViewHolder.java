/*
 * Plain holder for one grid cell: its title view, genre art view, artwork task and item id, with
 * no behavior.
 */
package app.adapter;

import com.ixvivio.blackplayer.util.view.GridTextView;
import com.ixvivio.bpcommon.view.GenreDrawableView;

import app.ui2.ArtworkTask;

/** View Holder for grid items */
public final class GridViewHolder {
	public GridTextView title;
	
	public GenreDrawableView genreArt;
	
	public ArtworkTask loader;
	
	public long itemId;
}
