/*
 * Holds a song row's title and art views, the hasArt flag, its art load task and its ClickHandler.
 */
package app.adapter;

import android.widget.ImageView;

import app.ui2.ImageLoadTask;

import com.ixvivio.blackplayer.util.view.SongTextView;

public final class SongViewHolder3 {
    
    public SongTextView title;
    
    public ImageView art;
    
    public boolean hasArt;
    
    /** Task for loading art */
    public ImageLoadTask artTask;
    
    public ClickHandler row;
}
