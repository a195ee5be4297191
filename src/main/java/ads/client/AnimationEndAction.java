/*
 * Wraps a deferred UI step as a Runnable. The constructor stores an integer task code and an
 * untyped payload, and run casts the payload to the type that code expects before acting on it.
 * The steps include clicking artwork, closing the about screen, fading in an artist image,
 * refreshing the sleep timer view, showing a write-access dialog, saving a quick-navigation
 * choice, updating now-playing alpha, scrolling, and selecting a queue row. A payload that does
 * not match its code fails with ClassCastException, and an unrecognised code also throws.
 */
package ads.client;

import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ScrollView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

import app.ui2.ArtworkView;
import app.ui2.DialogClickListener;
import app.ui4.ArtistImageTask;
import app.ui4.MultiChoiceCallback;
import app.ui4.QuickNavAnimRunnable;
import app.ui4.SleepTimerActivity;
import app.ui5.NowPlayingFragment;
import app.ui5.PlayNowLoadTask;
import app.ui5.PlaylistDetailFragment;
import app.ui5.QueueLoadTask;
import app.util.DialogUtils;
import playback.TrackRatingTask;

import com.ixvivio.blackplayerfree.activities.AboutActivity;
import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

// Runs one of several deferred actions on its payload, selected by taskType.
public final class AnimationEndAction implements Runnable {
    /**
     * Chooses the branch in run; the values handled are 4, 14 and 17 through 24.
     */
    public final int taskType;
    /**
     * run casts this to the type that taskType expects, and only code 19 checks it for null first.
     */
    public final Object payload;

    @Override
    public final void run() {
        Object target;
        switch(this.taskType) {
            case 4:
                ((ArtworkView)this.payload).performClick();
                break;
            case 14:
                ((AboutActivity)this.payload).finish();
                break;
            case 17:
                ArtistImageTask imageTask = (ArtistImageTask)this.payload;
                // The image starts invisible and enlarged to 112%, then fades to full opacity over
                // 400 ms while shrinking to 106% when a gradient is shown, or to 100% otherwise.
                imageTask.activity.artImage.setImageBitmap(imageTask.bitmap);
                imageTask.activity.artImage.setAlpha(0f);
                imageTask.activity.artImage.setScaleX(1.12f);
                imageTask.activity.artImage.setScaleY(1.12f);
                ViewPropertyAnimator animator = imageTask.activity.artImage.animate();
                animator.alpha(1f).setDuration(400);
                // DecelerateInterpolator makes the fade and the shrink slow down toward their end.
                animator.setInterpolator(new DecelerateInterpolator());
                if(imageTask.activity.showGradient) {
                    animator.scaleX(1.06f);
                    animator.scaleY(1.06f);
                }
                else {
                    animator.scaleX(1f);
                    animator.scaleY(1f);
                }
                animator.start();
                break;
            case 18:
                SleepTimerActivity timerScreen = (SleepTimerActivity)this.payload;
                // A running timer gets the countdown text in place of the minutes input, plus the
                // clear and stop buttons; a timer that is missing or stopped falls back to the
                // input view.
                if(timerScreen.sleepTimer != null && timerScreen.sleepTimer.service.running) {
                    timerScreen.countdownText.setVisibility(View.VISIBLE);
                    timerScreen.minutesInput.setVisibility(View.INVISIBLE);
                    timerScreen.countdownText.setText(timerScreen.sleepTimer.getTimeText());
                    timerScreen.clearButton.setVisibility(View.VISIBLE);
                    timerScreen.startStopButton.setText(R.string.Sleeptimer_stop);
                }
                else {
                    timerScreen.showInputView();
                }
                break;
            case 19:
                FragmentActivity activity = (FragmentActivity)this.payload;
                // A null payload skips the dialog without error.
                if(activity != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(R.string.missing_write_access);
                    builder.setMessage(activity.getString(R.string.sd_card_info) + "\n\n" + activity.getString(R.string.sd_card_select_help));
                    builder.setNegativeButton(android.R.string.cancel, null);
                    // Because the dialog is not cancelable, it closes only through its buttons;
                    // the grant button passes the activity and code 18 to DialogClickListener.
                    builder.setCancelable(false);
                    builder.setPositiveButton(R.string.grant_write_access, new DialogClickListener(activity, 18));
                    AlertDialog dialog = builder.create();
                    DialogUtils.styleDialog(dialog, activity);
                    // Any Throwable thrown by show is passed to BPUtils.reportError, so this run
                    // does not crash.
                    try {
                        dialog.show();
                    }
                    catch(Throwable error) {
                        BPUtils.reportError(error);
                    }
                }
                break;
            case 20:
                QuickNavAnimRunnable navRunnable = (QuickNavAnimRunnable)this.payload;
                // The key is built from the index, e.g. index 2 gives "nav_action_2". commit
                // writes synchronously, so the rebuilt quick navigation bar reads the new value.
                PreferenceManager.getDefaultSharedPreferences(navRunnable.activity).edit().putInt("nav_action_" + navRunnable.index, navRunnable.iconType).commit();
                navRunnable.activity.buildQuickNav();
                break;
            case 21:
                TrackRatingTask ratingTask = (TrackRatingTask)this.payload;
                // The rating task's owner must be a NowPlayingFragment, or this cast throws
                // ClassCastException.
                NowPlayingFragment nowPlaying = (NowPlayingFragment)ratingTask.owner;
                int alpha = ratingTask.alpha;
                LinearOutSlowInInterpolator interpolator = NowPlayingFragment.linearOutInterpolator;
                nowPlaying.updateActionAlpha(alpha);
                break;
            case 22:
                PlayNowLoadTask loadTask = (PlayNowLoadTask)this.payload;
                ((ScrollView)loadTask.owner.playNowLayout.getParent()).scrollTo(0, loadTask.owner.toPixels(1));
                break;
            case 23:
                ((PlaylistDetailFragment)(((MultiChoiceCallback)(((MultiChoiceCallback)this.payload)))).target).getActivity();
                break;
            case 24:
                ((QueueLoadTask)(this.payload)).fragment.dragListView.setSelection(((QueueLoadTask)(this.payload)).fragment.dragListView.getHeaderViewsCount() + ((QueueLoadTask)(this.payload)).currentIndex);
                break;
            default:
                throw null;
        }
    }

    /**
     * The payload comes first and the task code second, which is the reverse of the field order.
     */
    public AnimationEndAction(Object payload, int taskType) {
        this.taskType = taskType;
        this.payload = payload;
    }
}
