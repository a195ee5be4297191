/*
 * Caches a row's combined title view and records whether playing styling is applied.
 */
package app.adapter;

import com.ixvivio.blackplayer.util.view.SongTextView;

public final class SongTitleHolder {
    public SongTextView titleView;
    public boolean playing;
}
