/*
 * Callback with a single method that receives the track now at the centre.
 */
package app.ui2;

import app.media.Track;

/**
 * Told by ArtworkView which track is at the centre while the artwork is swiped.
 */
public interface CarouselListener {
	void onTrackChanged(Track track);
}
