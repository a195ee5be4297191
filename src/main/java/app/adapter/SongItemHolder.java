/*
 * Holds a song row's title view, playing flag and popup click handler.
 */
package app.adapter;

import com.ixvivio.blackplayer.util.view.SongTextView;

public final class SongItemHolder {
	public boolean isPlaying;
	public SongTextView titleView;
	public ClickHandler clickHandler;
}
