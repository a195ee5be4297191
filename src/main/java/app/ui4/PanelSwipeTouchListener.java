/*
 * Turns horizontal drags on the now-playing title and subtitle into track changes, and a tap into
 * expanding the sliding panel. ACTION_DOWN records the start x and resets both views. Each move
 * slides the views with the finger and fades them. Once a drag passes the threshold, a left drag
 * advances to the next track and a right drag calls previous. After that, the settled flag blocks
 * further handling until the next down. The moved flag is returned, so an event is reported as
 * consumed only once a real drag has happened.
 */
package app.ui4;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import app.library.PlaybackController;

import com.ixvivio.bpcommon.util.BPUtils;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

/**
 * Horizontal swipe listener on the title views; a tap without movement
 * expands the sliding panel.
 */
public final class PanelSwipeTouchListener implements View.OnTouchListener {

    public final NowPlayingBaseActivity owner;
    public float startX;
    /**
     * The drag distance that triggers a track change: 34 dp in pixels, which is about 102 px at a
     * density factor of 3.
     */
    public final float threshold;
    /**
     * Set once this gesture has reached the threshold, whether or not the track changed. Later
     * moves and the threshold test on ACTION_UP are then skipped until the next ACTION_DOWN.
     */
    public boolean settled;
    /**
     * Set when the drag exceeds the touch slop or reaches the threshold. If it is still false on
     * ACTION_UP, the gesture counts as a tap.
     */
    public boolean moved;
    /**
     * The platform's minimum distance in pixels before a touch counts as a drag.
     */
    public final float touchSlop;

    public PanelSwipeTouchListener(NowPlayingBaseActivity owner) {
        this.owner = owner;
        this.threshold = BPUtils.dpToPixelsInt(owner, 34);
        this.settled = false;
        this.moved = false;
        this.touchSlop = android.view.ViewConfiguration.get(owner).getScaledTouchSlop();
    }

    @Override
    public final boolean onTouch(View view, android.view.MotionEvent event) {
        NowPlayingBaseActivity activity = owner;
        int action = event.getActionMasked();
        // Raw screen x is used, so the measured distance is not affected by the views being
        // translated under the finger.
        float x = event.getRawX();

        if (action == android.view.MotionEvent.ACTION_DOWN) {
            startX = event.getRawX();
            // Clears what an earlier gesture left behind, including views left at zero alpha after
            // a track change.
            activity.titleText.setTranslationX(0);
            activity.subtitleText.setTranslationX(0);
            activity.titleText.setAlpha(1f);
            activity.subtitleText.setAlpha(1f);
            settled = false;
            moved = false;
        } else if (action == android.view.MotionEvent.ACTION_MOVE) {
            if (!settled) {
                float dx = startX - x;
                float absDx = Math.abs(dx);
                // Alpha falls linearly from 1 with no movement to 0.2 at the threshold. With a 102
                // px threshold and a 51 px drag, it is 0.2 + 0.8 × 0.5 = 0.6.
                float alpha = 0.2f + 0.8f * (1 - absDx / threshold);
                activity.titleText.setAlpha(alpha);
                activity.subtitleText.setAlpha(alpha);
                if (!moved && absDx > touchSlop) {
                    moved = true;
                }
                if (x < startX) {
                    // Swiping left -> next
                    activity.titleText.setTranslationX(x - startX);
                    activity.subtitleText.setTranslationX(x - startX);
                    // Past the threshold, the text is hidden. If there is no next track, the text
                    // snaps back instead. Either way, settled ends handling of this gesture.
                    if (dx > threshold) {
                        activity.titleText.setAlpha(0f);
                        activity.subtitleText.setAlpha(0f);
                        if (!PlaybackController.instance.hasNext()) {
                            activity.titleText.setAlpha(1f);
                            activity.subtitleText.setAlpha(1f);
                            activity.titleText.setTranslationX(0);
                            activity.subtitleText.setTranslationX(0);
                        } else {
                            activity.isAnimatingArt = true;
                            PlaybackController.instance.next();
                        }
                        settled = true;
                        moved = true;
                    }
                } else {
                    // Swiping right -> previous
                    activity.titleText.setTranslationX(x - startX);
                    activity.subtitleText.setTranslationX(x - startX);
                    if ((x - startX) > threshold) {
                        activity.titleText.setAlpha(0f);
                        activity.subtitleText.setAlpha(0f);
                        PlaybackController playback = PlaybackController.instance;
                        // With restartMode 1 and more than 3000 ms played (for example 5000 ms),
                        // the views are restored in both branches and the art flag stays unset. In
                        // every case past the threshold, previous() is still called below.
                        if (playback.restartMode == 1
                                && playback.getPositionMs() > 3000) {
                            if (playback.hasPrevious()) {
                                activity.titleText.setAlpha(1f);
                                activity.subtitleText.setAlpha(1f);
                                activity.titleText.setTranslationX(0);
                                activity.subtitleText.setTranslationX(0);
                            } else {
                                activity.titleText.setAlpha(1f);
                                activity.subtitleText.setAlpha(1f);
                                activity.titleText.setTranslationX(0);
                                activity.subtitleText.setTranslationX(0);
                            }
                        } else if (playback.hasPrevious()) {
                            // The text stays hidden and the art flag is set only when a previous
                            // track exists and the restart case doesn't apply.
                            activity.isAnimatingArt = true;
                        } else {
                            activity.titleText.setAlpha(1f);
                            activity.subtitleText.setAlpha(1f);
                            activity.titleText.setTranslationX(0);
                            activity.subtitleText.setTranslationX(0);
                        }
                        playback.previous();
                        settled = true;
                        moved = true;
                    }
                }
            }
        } else if (action == android.view.MotionEvent.ACTION_UP) {
            // An up that hasn't settled repeats the threshold test. This way, a fast flick whose
            // last move event fell short still changes track.
            if (!settled) {
                if (x < startX) {
                    if (startX - x > threshold) {
                        activity.titleText.setAlpha(0f);
                        activity.subtitleText.setAlpha(0f);
                        if (PlaybackController.instance.hasNext()) {
                            activity.isAnimatingArt = true;
                            PlaybackController.instance.next();
                        } else {
                            activity.titleText.setAlpha(1f);
                            activity.subtitleText.setAlpha(1f);
                            activity.titleText.setTranslationX(0);
                            activity.subtitleText.setTranslationX(0);
                        }
                        settled = true;
                        moved = true;
                    } else {
                        // A drag short of the threshold slides and fades back over 200 ms instead
                        // of jumping.
                        activity.titleText.animate().translationX(0f).alpha(1f).setDuration(200).start();
                        activity.subtitleText.animate().translationX(0f).alpha(1f).setDuration(200).start();
                    }
                } else {
                    // The previous-track handling here matches the move branch above, including
                    // the restart case at 3000 ms.
                    if ((x - startX) > threshold) {
                        activity.titleText.setAlpha(0f);
                        activity.subtitleText.setAlpha(0f);
                        PlaybackController playback = PlaybackController.instance;
                        if (playback.restartMode == 1
                                && playback.getPositionMs() > 3000) {
                            if (playback.hasPrevious()) {
                                activity.titleText.setAlpha(1f);
                                activity.subtitleText.setAlpha(1f);
                                activity.titleText.setTranslationX(0);
                                activity.subtitleText.setTranslationX(0);
                            } else {
                                activity.titleText.setAlpha(1f);
                                activity.subtitleText.setAlpha(1f);
                                activity.titleText.setTranslationX(0);
                                activity.subtitleText.setTranslationX(0);
                            }
                        } else if (playback.hasPrevious()) {
                            activity.isAnimatingArt = true;
                        } else {
                            activity.titleText.setAlpha(1f);
                            activity.subtitleText.setAlpha(1f);
                            activity.titleText.setTranslationX(0);
                            activity.subtitleText.setTranslationX(0);
                        }
                        playback.previous();
                        settled = true;
                        moved = true;
                    } else {
                        activity.titleText.animate().translationX(0f).alpha(1f).setDuration(200).start();
                        activity.subtitleText.animate().translationX(0f).alpha(1f).setDuration(200).start();
                    }
                }
            }
            // Neither slop nor threshold was reached during the gesture, so it is treated as a tap
            // and the panel is expanded.
            if (!moved) {
                activity.slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            }
        } else if (action == android.view.MotionEvent.ACTION_CANCEL) {
            // A cancelled gesture animates back, but it neither changes track nor expands the
            // panel.
            activity.titleText.animate().translationX(0f).alpha(1f).setDuration(200).start();
            activity.subtitleText.animate().translationX(0f).alpha(1f).setDuration(200).start();
        }

        return moved;
    }
}
