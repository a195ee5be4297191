/*
 * Callback for an artwork job, polled for cancellation and told total, current and filled-album
 * counts.
 */
package app.data;

public interface ArtworkProgressListener {
	boolean isCancelled();

	void onProgress(int total, int current, int albumsFilled);
}
