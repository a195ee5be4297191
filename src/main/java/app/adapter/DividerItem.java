/*
 * A MediaItem2 that carries only a view type: it has no subtitle or detail text, reports type code
 * 1057 and position 0, and names itself with the Track string resource.
 */
package app.adapter;

import app.media.MediaItem2;
import app.scanner.MusicPlaybackService;

import com.musicplayer.blackplayerfree.R;

public final class DividerItem extends MediaItem2 {
    public final int viewType;
    
    public DividerItem(int viewType) {
        this.viewType = viewType;
    }
    
    public final String getSubtitle() {
        return null;
    }
    
    @Override
    public final String getDetailText(MusicPlaybackService playbackService) {
        return null;
    }
    
    @Override
    public final int getType() {
        return 1057;
    }
    
    public final int getPosition() {
        return 0;
    }
    
    @Override
    public final int getTypeNameRes() {
        return R.string.Track;
    }
}
