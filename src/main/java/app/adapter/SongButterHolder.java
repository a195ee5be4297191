/*
 * View references and per-row state of a song row with art and an overflow button; the class holds
 * only fields.
 */
package app.adapter;

import android.widget.ImageView;

import app.ui2.ImageLoadTask;
import com.ixvivio.blackplayer.util.view.SongTextView;

/**
 * Holder of a butter song row with art and an overflow button.
 */
public final class SongButterHolder {
	public SongTextView titleView;
	public ImageView artView;
	public ClickHandler clickHandler;
	public boolean isPlaying;
	public ImageLoadTask artTask;
	public long artId;
}
