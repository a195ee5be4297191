/*
 * A MediaItem2 that carries at most a title, with its kind fixed by the constructor. The
 * no-argument form, which the shared INSTANCE also uses, reports type 6; the titled form reports
 * type 4. Both kinds give the Track type name and null subtitle and detail text.
 */
package app.ui5;

import app.media.MediaItem2;
import app.scanner.MusicPlaybackService;

import com.musicplayer.blackplayerfree.R;

public final class TrackItem extends MediaItem2 {
    /**
     * Shared kind 0 item with no title set by this class.
     */
    public static final TrackItem INSTANCE = new TrackItem();
    /**
     * 0 from the no-argument constructor and 1 from the titled one; only getType returns different
     * results for the two kinds.
     */
    public final int kind;

    public final String getSubtitle() {
        switch (kind) {
            case 0:
                return null;
            default:
                return null;
        }
    }

    @Override
    public final int getType() {
        switch (kind) {
            case 0:
                return 6;
            default:
                return 4;
        }
    }

    @Override
    public final int getTypeNameRes() {
        switch (kind) {
            case 0:
                return R.string.Track;
            default:
                return R.string.Track;
        }
    }

    @Override
    public final String getDetailText(MusicPlaybackService mediaService) {
        switch (kind) {
            case 0:
                return null;
            default:
                return null;
        }
    }

    public TrackItem() {
        super();
        this.kind = 0;
    }

    public TrackItem(final String title) {
        super();
        this.kind = 1;
        this.title = title;
    }
}
