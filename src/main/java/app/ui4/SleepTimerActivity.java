/*
 * Base screen for a sleep timer. The user types minutes and starts or stops a countdown held in
 * the SleepTimerState of a bound service, and sees either the input field or the remaining time.
 * onClick handles start, stop and extending the timer, and calls showInputView or
 * showCountdownView to swap views with 225 ms animations. onResume starts a java.util.Timer
 * running PeriodicTimerTask every second, and onPause stops it, so ticks run only while the screen
 * is resumed. The finish-track switch and setLastText write to the default SharedPreferences.
 */
package app.ui4;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import ads.client.AnimationEndAction;
import app.scanner.SleepTimerBinder;
import app.scanner.SleepTimerState;

import com.musicplayer.blackplayerfree.R;

import java.util.Timer;

public abstract class SleepTimerActivity extends BaseSlidingActivity implements View.OnClickListener, View.OnKeyListener, CompoundButton.OnCheckedChangeListener {
    public Button startStopButton;
    public EditText minutesInput;
    public CompoundButton finishTrackSwitch;
    public TextView countdownText;
    public Button clearButton;
    /**
     * Rebuilt on every onResume and dropped in onPause, so at most one periodic schedule exists at
     * a time.
     */
    public Timer countdownTimer;
    public Handler handler;
    /**
     * Both this flag and sleepTimer must be set before onClick touches the timer. Until then,
     * tapping start only shows a failure toast.
     */
    public boolean serviceBound;
    public final BoundServiceConnection showHideTask = new BoundServiceConnection(this, 1);
    public final AnimationEndAction resetTask = new AnimationEndAction(this, 18);
    public SleepTimerBinder sleepTimer;

    @Override
    public final int getLayoutResId() {
        return R.layout.activity_sleeptimer;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Only the finish-track switch is saved, and other compound buttons that use this listener
        // are ignored.
        if (buttonView == finishTrackSwitch) {
            setFinishLastTrack(isChecked);
        }
    }

    /**
     * Each view animates only when its visibility actually changes, so a repeated call replays
     * nothing.
     */
    public final void showInputView() {
        // Show minutes input
        if (minutesInput.getVisibility() == View.INVISIBLE) {
            AnimationSet animSet = new AnimationSet(true);
            animSet.addAnimation(new AlphaAnimation(0, 1));
            // The field starts at 1.5x around its centre and shrinks to normal size while fading
            // in. AnimationSet(true) makes both parts share one interpolator.
            animSet.addAnimation(new ScaleAnimation(1.5f, 1, 1.5f, 1, minutesInput.getWidth() / 2f, minutesInput.getHeight() / 2f));
            animSet.setDuration(225);
            minutesInput.startAnimation(animSet);
            minutesInput.setVisibility(View.VISIBLE);
        }

        // Hide countdown label
        if (countdownText.getVisibility() == View.VISIBLE) {
            AnimationSet animSet = new AnimationSet(true);
            animSet.addAnimation(new AlphaAnimation(1, 0));
            // The label shrinks to about 0.8x around its centre as it fades out.
            animSet.addAnimation(new ScaleAnimation(1, 0.79999995f, 1, 0.79999995f, countdownText.getWidth() / 2f, countdownText.getHeight() / 2f));
            animSet.setDuration(225);
            countdownText.startAnimation(animSet);
            countdownText.setVisibility(View.INVISIBLE);
        }

        // Hide clear button
        if (clearButton.getVisibility() == View.VISIBLE) {
            // Visibility goes INVISIBLE before the fade starts. The fade still plays because the
            // parent keeps drawing a child while its view animation runs.
            clearButton.setVisibility(View.INVISIBLE);
            Animation a = new AlphaAnimation(1, 0);
            a.setDuration(225);
            clearButton.startAnimation(a);

        }
    }

    public final void showCountdownView() {
        // Show countdown label
        if (countdownText.getVisibility() == View.INVISIBLE) {
            AnimationSet animSet = new AnimationSet(true);
            animSet.addAnimation(new AlphaAnimation(0, 1));
            // This mirrors showInputView. The label grows back from about 0.8x, the field grows to
            // 1.5x while fading out, and the button fades in.
            animSet.addAnimation(new ScaleAnimation(0.79999995f, 1, 0.79999995f, 1, countdownText.getWidth() / 2f, countdownText.getHeight() / 2f));
            animSet.setDuration(225);
            countdownText.startAnimation(animSet);
            countdownText.setVisibility(View.VISIBLE);
        }

        // Hide minutes input
        if (minutesInput.getVisibility() == View.VISIBLE) {
            AnimationSet animSet = new AnimationSet(true);
            animSet.addAnimation(new AlphaAnimation(1, 0));
            animSet.addAnimation(new ScaleAnimation(1, 1.5f, 1, 1.5f, minutesInput.getWidth() / 2f, minutesInput.getHeight() / 2f));
            animSet.setDuration(225);
            minutesInput.startAnimation(animSet);
            minutesInput.setVisibility(View.INVISIBLE);
        }

        // Show clear button
        if (clearButton.getVisibility() == View.INVISIBLE) {
            Animation a = new AlphaAnimation(0, 1);
            a.setDuration(225);
            clearButton.startAnimation(a);
            clearButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void refreshState() {
    }

    @Override
    public void onClick(View v) {
        if (v == startStopButton) {
            if (!serviceBound || sleepTimer == null) {
                Toast.makeText(this, R.string.Sleeptimer_Start_Failure, Toast.LENGTH_SHORT).show();
                return;
            }

            SleepTimerState state = sleepTimer.service;
            if (state.running) {
                // Stop Sleep timer
                synchronized (state.lock) {
                    CountDownTimer countDownTimer = state.timer;
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    state.running = false;
                    state.stopPending = false;
                    state.releaseWakeLock();
                    state.remainingMillis = 0L;
                    Handler stateHandler = state.handler;
                    if (stateHandler != null) {
                        stateHandler.removeCallbacks(state.stopAction);
                    }
                }


                startStopButton.setText(R.string.Sleeptimer_start);
                showInputView();
            } else {
                try {
                    // Minutes become milliseconds, so 15 gives 15 × 60000 = 900000. Empty or
                    // non-numeric text throws NumberFormatException. Like any other exception
                    // before showCountdownView, the catch turns it into a failure toast and leaves
                    // the views unchanged.
                    long minutes = Long.parseLong(minutesInput.getText().toString());
                    sleepTimer.service.startTimer(minutes * 60000L, false);
                    countdownText.setText(sleepTimer.getTimeText());

                    startStopButton.setText(R.string.Sleeptimer_stop);

                    showCountdownView();

                } catch (Exception e) {
                    Toast.makeText(this, R.string.Sleeptimer_Start_Failure, Toast.LENGTH_SHORT).show();
                }
            }
        } else if (v == clearButton) {
            if (serviceBound && sleepTimer != null
                    && sleepTimer.service.running) {
                sleepTimer.addFiveMinutes();
                countdownText.setText(sleepTimer.getTimeText());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        // Enter on key-up acts as a tap on the start/stop button and is consumed. Enter key-down
        // and all other keys pass through.
        if (event.getAction() == KeyEvent.ACTION_UP
                && keyCode == KeyEvent.KEYCODE_ENTER) {
            onClick(startStopButton);
            startStopButton.requestFocus();
            return true;
        }
        return false;
    }

    @Override
    public void onPause() {
        // cancel ends the Timer's future runs and purge drops its cancelled tasks. Setting the
        // field to null lets onResume build a fresh Timer.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer.purge();
            countdownTimer = null;
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        // Any leftover Timer is cancelled first so two schedules never tick together. A cancelled
        // Timer cannot schedule again, which is why a new instance is made below.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer.purge();
        }

        // The label is updated now because the first periodic tick comes only after 1000 ms. The
        // null checks let this run before the service or views are set.
        if (sleepTimer != null && sleepTimer.service.running && countdownText != null) {
            countdownText.setText(sleepTimer.getTimeText());
        }

        // Set periodic update to countdown
        countdownTimer = new Timer();
        // A fixed-delay schedule: the first run comes after one second, then about once a second.
        // Each run happens on the Timer's own background thread, not the UI thread.
        countdownTimer.schedule(new PeriodicTimerTask(this), 1000L,
                1000L);

        super.onResume();
    }

    public void setFinishLastTrack(boolean b) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(this);
        // commit writes synchronously on the calling thread, which here is the UI thread.
        sp.edit().putBoolean("sleep_timer_finish", b).commit();
    }

    public void setLastText(String text) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(this);
        sp.edit().putString("sleep_timer_lastText", text).commit();
    }
}
