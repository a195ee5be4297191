/*
 * Holds one song row's art view, SongTextView title, art load task, click handler, art id and
 * selection flag.
 */
package app.adapter;

import android.widget.ImageView;

import app.ui2.ImageLoadTask;

import com.ixvivio.blackplayer.util.view.SongTextView;

public final class SongRowHolder2 {
    public ImageView artView;
    public boolean selected;
    public SongTextView titleView;
    public ImageLoadTask artLoader;
    public ClickHandler extra;
    public long artId;
}
