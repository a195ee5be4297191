/*
 * Same fields as SongButterHolder minus the click handler, for rows that show no overflow button.
 */
package app.adapter;

import android.widget.ImageView;

import app.ui2.ImageLoadTask;
import com.ixvivio.blackplayer.util.view.SongTextView;

/**
 * Holder of a butter song row without overflow button.
 */
public final class SongButterLiteHolder {
	public SongTextView titleView;
	public ImageView artView;
	public boolean isPlaying;
	public ImageLoadTask artTask;
	public long artId;
}
