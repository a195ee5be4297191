package app.library;

import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.UnrecognizedInputFormatException;

@SuppressWarnings("deprecation")
public final class SecondaryPlayerListener implements Player.Listener {

    public final PlaybackController controller;
    public final ExoPlayer player;

    public SecondaryPlayerListener(PlaybackController controller) {
        this.controller = controller;
        player = controller.nextExoPlayer;
    }

    @Override
    public final void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Only acts once this player has become the primary one
        ExoPlayer primary = controller.exoPlayer;
        if (player == primary) {
            controller.playing = playWhenReady;
        }

        if (playbackState == Player.STATE_ENDED) {
            if (player == primary) {
                controller.onCompletion(null);
            }
        }
    }

    @Override
    public final void onPlayerError(PlaybackException error) {
        if (player == controller.exoPlayer) {
            controller.playing = false;
            // An unrecognized container format is reported through a dispatch instead of switching
            // to the fallback player, since retrying there is not attempted for that cause.
            if (error.getCause() instanceof UnrecognizedInputFormatException) {
                controller.dispatcher.dispatch(36);
            } else {
                controller.switchToFallback();
            }
            controller.notifyError();
        } else {
            // Only the preload failed: the playing player is left alone and the next track is
            // prepared again when it is needed.
            controller.nextPrepared = false;
        }
    }
}
