package app.adapter;

import com.ixvivio.blackplayer.util.view.SongTextView;

import android.widget.ImageView;

import app.ui2.ImageLoadTask;

/**
 * View holder for list rows, cached in the row tag.
 */
public final class ListItemHolder {

	/** The album art / image container */
	public ImageView art;
	
	/** The click listener for the overflow menu */
	public ClickHandler clickHandler;
	
	/** Art loading task of this row */
	public ImageLoadTask loadTask;
	
	/** Title text view */
	public SongTextView title;
}
