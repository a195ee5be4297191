/*
 * A small Runnable whose single switch picks the action from actionId, so each instance always
 * performs the same action.
 */
package app.scanner;

import app.library.LibraryHelper;
import app.library.PlaybackController;

import com.ixvivio.bpcommon.util.BPUtils;

/**
 * Id 0 stops playback (the sleep timer's stopAction). Ids 1–2 clear the album cache and 3–4 the
 * artist cache; other ids do nothing.
 */
public final class SortCallback implements Runnable {

    public final int actionId;

    public SortCallback(int actionId) {
        this.actionId = actionId;
    }

    private final void doNothing() {
        return;
    }

    @Override
    public final void run() {
        switch (actionId) {
            case 0:
                // A failure to stop playback is reported instead of propagating out of run.
                try {
                    PlaybackController.INSTANCE.stopPlayback();
                } catch (Throwable t) {
                    BPUtils.reportError(t);
                }
                break;
            case 1:
                LibraryHelper.clearAlbumCache();
                break;
            case 2:
                LibraryHelper.clearAlbumCache();
                break;
            case 3:
                LibraryHelper.clearArtistCache();
                break;
            case 4:
                LibraryHelper.clearArtistCache();
                break;

        }
    }
}
