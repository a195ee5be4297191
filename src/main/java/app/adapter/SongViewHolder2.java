/*
 * Plain holder for one song row: its text view, its art view, and the image load task running for
 * that row.
 */
package app.adapter;

import android.widget.ImageView;

import app.ui2.ImageLoadTask;

import com.ixvivio.blackplayer.util.view.SongTextView;

public final class SongViewHolder2 {
	public SongTextView title;
	
	public ImageView art;
	
	public ImageLoadTask loadTask;

}
