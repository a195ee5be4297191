package app.scanner;

import app.library.LibraryHelper;
import app.library.PlaybackController;

import com.ixvivio.bpcommon.util.BPUtils;

/**
 * Id 0 stops playback (the sleep timer's stopAction). Ids 1–2 clear the artist cache and 3–4 the
 * album cache; other ids do nothing.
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
                // A stop failure is reported instead of thrown to the posting thread.
                try {
                    PlaybackController.INSTANCE.stopPlayback();
                } catch (Throwable t) {
                    BPUtils.reportError(t);
                }
                break;
            case 1:
                LibraryHelper.clearArtistCache();
                break;
            case 2:
                LibraryHelper.clearArtistCache();
                break;
            case 3:
                LibraryHelper.clearAlbumCache();
                break;
            case 4:
                LibraryHelper.clearAlbumCache();
                break;

        }
    }
}
