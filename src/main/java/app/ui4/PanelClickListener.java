/*
 * Handles taps on the now-playing bar. A tap on the root layout expands the sliding panel; taps on
 * the play, previous and next buttons go to the shared PlaybackController.
 */
package app.ui4;

import android.view.View;

import app.library.PlaybackController;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public final class PanelClickListener implements View.OnClickListener {
	public final NowPlayingBaseActivity activity;

	public PanelClickListener(NowPlayingBaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// The root layout is checked first, so expanding the panel takes priority over the
		// transport buttons.
		if (v == activity.rootLayout) {
			activity.slidingPanel
					.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
		} else {
			PlaybackController playback = PlaybackController.PlaybackController;
            if (v == activity.playButton) {
				// Play toggles on the controller's playing flag: pause when playing, otherwise
				// play.
				if(playback.playing){
					playback.pause(true);
				}else{
					playback.play();
				}
			} else if (v == activity.previousButton) {
                playback.previous();
			} else if (v == activity.nextButton) {
                playback.next();
			}
		}
	}

}
