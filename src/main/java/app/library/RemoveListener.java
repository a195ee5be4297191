/*
 * Receives the track that a remove action was chosen for.
 */
package app.library;

import app.media.Track;

public interface RemoveListener {
	void onRemove(Track track);
}
