/*
 * Starts the queued track only if nothing is playing and the controller's pendingId still equals
 * trackId.
 */
package app.scanner;

import app.library.PlaybackController;

public final class PlaybackTicker implements Runnable {

    public long trackId;

    public PlaybackTicker() {
    }

    @Override
    public final void run() {
        PlaybackController pc = PlaybackController.INSTANCE;
        if (!pc.playing && pc.pendingId == trackId) {
            pc.playQueuedTrack();
        }
    }
}
