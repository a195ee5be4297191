/*
 * Holds a Track together with a separate integer media-store id, both set once in the constructor.
 */
package app.data;

import app.media.Track;

/*
* Immutable track reference
* */
public final class TrackRef {
    public final Track track;
    public final int mediastoreId;

    public TrackRef(Track track, int mediastoreId) {
        this.track = track;
        this.mediastoreId = mediastoreId;
    }
}
