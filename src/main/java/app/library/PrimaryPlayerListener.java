/*
 * Reacts to events from the player that was the controller's primary player when this listener was
 * built. It updates the controller's playing flag, applies a deferred seek once the player is
 * ready, and reports completion or errors. Each handler compares its captured player with the
 * controller's current one, so events that arrive after the controller has swapped players act
 * differently.
 */
package app.library;

import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import com.ixvivio.bpcommon.util.BPUtils;

@SuppressWarnings("deprecation")
public final class PrimaryPlayerListener implements Player.Listener {

    public final PlaybackController controller;
    public final ExoPlayer player;

    public PrimaryPlayerListener(PlaybackController controller) {
        this.controller = controller;
        player = controller.exoPlayer;
    }

    @Override
    public final void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        if (player == controller.exoPlayer) {
            controller.playing = playWhenReady;

            // A seek asked for before the player was ready waits in resumePosition and is applied
            // on the first STATE_READY. Clearing the flag first keeps it from repeating on later
            // ready states.
            if (controller.seekPending && playbackState == Player.STATE_READY) {
                controller.seekPending = false;
                controller.seekTo(controller.resumePosition);
                controller.dispatcher.dispatch(38);
            }
        }

        if (playbackState == Player.STATE_ENDED && player == controller.exoPlayer) {
            controller.onCompletion(null);
        }
    }

    @Override
    public final void onPlayerError(PlaybackException error) {
        if (player == controller.exoPlayer) {
            controller.playing = false;

            BPUtils.logObject("Error Code: " + error.errorCode + " Wrong: " + error.getMessage());
            controller.switchToFallback();
            controller.notifyError();
        } else {
            // The captured player is no longer primary, so only the preload is marked as not
            // prepared.
            controller.nextPrepared = false;
        }
    }
}
