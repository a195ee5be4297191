/*
 * Runnable that brings back a hidden now-playing panel in its collapsed state, but only when the
 * activity is alive, the panel exists and the shared queue is not empty.
 */
package app.ui4;

import app.library.PlaybackController;
import com.ixvivio.bpcommon.util.BPUtils;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public final class ShowPanelTask implements Runnable {
    public final NowPlayingBaseActivity activity;

    public ShowPanelTask(NowPlayingBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        final NowPlayingBaseActivity a = activity;
        if (!a.isDestroyed()) {
            try {
                if (PlaybackController.PlaybackController.getQueueSize() > 0
                        && a.slidingPanel != null
                        && a.slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.HIDDEN) {
                    // The now-playing content is refreshed before the panel changes state, so it
                    // shows the current track as it appears.
                    a.updateNowPlaying();
                    a.slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }
            } catch (Throwable tr) {
                // Any failure is reported instead of thrown.
                BPUtils.reportError(tr);
            }

        }
    }
}
