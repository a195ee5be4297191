/*
 * Views, playing flag and click handler of an album-page song row; the class holds only fields.
 */
package app.adapter;

import android.widget.TextView;

import com.ixvivio.blackplayer.util.view.SongTextView;

/**
 * Holder of an album-page song row: two-line title, track position and optional duration.
 */
public final class SongViewHolder {
	public SongTextView titleView;
	public TextView positionView;
	public TextView durationView;
	public ClickHandler clickHandler;
	public boolean isPlaying;
}
