/*
 * Lets a long library pass poll for cancellation and report counts.
 */
package app.scanner;

public interface ScanListener {
    boolean isCancelled();

    void onProgress(int totalTracks, int processed, int totalPlaylists, String currentItem);
}
