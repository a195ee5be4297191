/*
 * A MediaItem2 holding only an id and a title, where the title is either given directly or read
 * from a string resource. It reports type 5, the Track type name, and null for both subtitle and
 * detail text.
 */
package app.ui5;

import android.content.res.Resources;

import app.media.MediaItem2;
import app.scanner.MusicPlaybackService;

import com.musicplayer.blackplayerfree.R;

public final class ResourceTrackItem extends MediaItem2 {
    public final String getSubtitle() {
        return null;
    }

    @Override
    public final int getType() {
        return 5;
    }

    @Override
    public final int getTypeNameRes() {
        return R.string.Track;
    }

    @Override
    public final String getDetailText(MusicPlaybackService mediaService) {
        return null;
    }

    public ResourceTrackItem(final int id, final Resources resources, final int titleRes) {
        super();
        // The string is resolved once here, so a later configuration change does not update the
        // title.
        this.title = resources.getString(titleRes);
        this.id = id;
    }

    public ResourceTrackItem(final int id, final String title) {
        super();
        this.title = title;
        this.id = id;
    }
}
