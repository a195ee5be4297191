/*
 * Callback that a cover change calls each time it moves into one of the numbered steps, with an
 * optional text detail.
 */
package app.library;

/**
 * Receives the steps of a cover change: 0 setting, 1 copying to folder, 2 embedding, 3 updating
 * database, 4 downloading; detail is e.g. "3/12" while embedding.
 */
public interface ArtworkProgress {
	void reportProgress(int step, String detail);
}
