/*
 * Turns media button and noisy-audio broadcasts into calls on the shared PlaybackController. The
 * headset_triple preference picks one of two paths for media buttons. The simple path acts on each
 * key down and treats a quick second play/pause press as next. The tap-counting path groups
 * headset taps less than 400 ms apart into a series and hands its length to TapCountHandler, which
 * plays or pauses, skips forward or goes back. Static fields keep press times, the current count
 * and a partial wake lock across broadcasts. When the player is inactive, keys can launch it
 * through ActivityLauncher.
 */
package com.ixvivio.bpcommon.util.aosp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.session.PlaybackState;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import com.ixvivio.bpcommon.util.BPUtils;

import java.util.Objects;

import app.library.ActivityLauncher;

import app.library.PlaybackController;

public class NewMediaButtonReceiver extends BroadcastReceiver {

    /**
     * One handler shared by all broadcasts. It holds the pending tap-series message, so a series
     * can outlive the onReceive call that started it.
     */
    public static final TapCountHandler handler = new TapCountHandler();

    /**
     * Runs one Keys command on the player, and NONE does nothing. With an active player each
     * command maps to one controller call. Otherwise the command is passed to ActivityLauncher
     * unless the media_button_start preference, default true, is off. A null context skips the
     * preference read and launches.
     */
    public static void dispatchKeyCode(Context context, int keyCode) {
        if (Keys.NONE != keyCode) {
            PlaybackController playbackController = PlaybackController.PlaybackController;
            if (playbackController.isActive) {
                switch (keyCode) {
                    case Keys.PLAY:
                        playbackController.play();
                        return;
                    case Keys.PAUSE:
                        playbackController.pause(true);
                        return;
                    case Keys.NEXT:
                        playbackController.next();
                        return;
                    case Keys.PREV:
                        playbackController.previous();
                        return;
                    case Keys.REPEAT:
                        playbackController.toggleRepeat();
                        return;
                    case Keys.PLAY_PAUSE:
                        playbackController.playPause();
                }
            } else if (context == null ||
                    PreferenceManager.getDefaultSharedPreferences(context).getBoolean("media_button_start", true)) {
                // Start player/activity
                ActivityLauncher.launch(context, keyCode);
            }
        }
    }

    /**
     * Needs a non-null intent. Noisy audio pauses the player, and media button intents follow the
     * path chosen by the headset_triple preference, default true.
     */
    public static void handleMediaButton(Context context, Intent intent) {
        Objects.toString(intent);
        String intentAction = intent.getAction();

        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intentAction)) {
            PlaybackController playbackController = PlaybackController.PlaybackController;
            // Pause on Audio becoming noisy
            if (playbackController.getState() == PlaybackState.STATE_PAUSED) {
                // We are already paused
                return;
            }
            // Reached only when not already paused. The key paths all pass true to pause, but this
            // one passes false, and it then posts NEXT to the controller's own command handler
            // instead of dispatching it here.
            playbackController.pause(false);
            playbackController.commandHandler.sendCommand(Keys.NEXT);
            return;
        } else if (Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
            // Media button
            KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

            if (keyEvent == null) {
                return;
            } else {
                boolean segmentedButtons = true;
                if (context != null) {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                    segmentedButtons = prefs.getBoolean("headset_triple", segmentedButtons);
                }

                // Simple path: it acts on key down only, so each press triggers once and its key
                // up is ignored.
                if (!segmentedButtons) {
                    if (keyEvent.getAction() != KeyEvent.ACTION_DOWN)
                        return;

                    PlaybackController playbackController = PlaybackController.PlaybackController;
                    // With the player inactive and starting allowed, any key launches with PLAY
                    // and is consumed. With starting off, the key still reaches the inactive
                    // controller below.
                    if (!playbackController.isActive) {
                        boolean startEnabled = true;
                        if (context != null) {
                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                            startEnabled = prefs.getBoolean("media_button_start", startEnabled);
                        }
                        // Start player/activity
                        if (startEnabled) {
                            ActivityLauncher.launch(context, Keys.PLAY);
                            return;
                        }
                    }

                    switch (keyEvent.getKeyCode()) {
                        case KeyEvent.KEYCODE_HEADSETHOOK:
                        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                            // A second press within 400 ms of the recorded one skips to the next
                            // track and clears lastPressTime, so a third quick press starts a
                            // fresh pair. Example: presses at 1000 and 1300 ms call playPause and
                            // then next, since the first press has already toggled playback.
                            if (lastPressTime != 0 && System.currentTimeMillis() - lastPressTime < 400) {
                                lastPressTime = 0;
                                playbackController.next();
                            } else {
                                lastPressTime = System.currentTimeMillis();
                                playbackController.playPause();
                            }
                            break;
                        case KeyEvent.KEYCODE_MEDIA_NEXT:
                            playbackController.next();
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                            playbackController.previous();
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PAUSE:
                            playbackController.pause(true);
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PLAY:
                            playbackController.play();
                            break;
                        case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                            playbackController.fastForward();
                            break;
                        case KeyEvent.KEYCODE_MEDIA_REWIND:
                            playbackController.rewind();
                            break;
                        // Stop, close and eject all map to pause(true).
                        case KeyEvent.KEYCODE_MEDIA_STOP:
                            playbackController.pause(true);
                            break;
                        case KeyEvent.KEYCODE_MEDIA_CLOSE:
                            playbackController.pause(true);
                            break;
                        case KeyEvent.KEYCODE_MEDIA_EJECT:
                            playbackController.pause(true);
                            break;
                        default:
                            break;
                    }
                    return;
                }

                // Tap-counting path: everything below runs for both key down and key up events.
                int keycode = keyEvent.getKeyCode();
                int action = keyEvent.getAction();
                long eventtime = keyEvent.getEventTime();


                // Quick taps of the headset button are counted and the tap count is
                // handed to the handler; other keys are dispatched directly.

                int command = -1;
                switch (keycode) {
                    case KeyEvent.KEYCODE_MEDIA_STOP:
                        PlaybackController.PlaybackController.pause(true);
                        return;

                    case KeyEvent.KEYCODE_HEADSETHOOK:
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                        // With an inactive player, dispatchKeyCode with PLAY launches it, subject
                        // to media_button_start, and the tap is not counted.
                        if (!PlaybackController.PlaybackController.isActive) {
                            // The player is not active, start it with a play command
                            dispatchKeyCode(context, Keys.PLAY);
                            return;
                        }

                        // A play/pause key without event time (or before API 26) is handled on release
                        // instead of being counted as a tap.
                        command = Keys.PLAY_PAUSE;
                        if (keycode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE && (!BPUtils.sdkAtLeast26 || eventtime == 0)) {
                            if (action == KeyEvent.ACTION_UP) {
                                dispatchKeyCode(context, Keys.PLAY_PAUSE);
                            }
                            // Setting -1 keeps this key out of the tap counting below, so it acts
                            // once per release.
                            command = -1;
                        }
                        break;
                    case KeyEvent.KEYCODE_MEDIA_NEXT:
                        command = Keys.NEXT;
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                        command = Keys.PREV;
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PAUSE:
                        command = Keys.PAUSE;
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PLAY:
                        command = Keys.PLAY;
                        break;
                    case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                        // Fast forward and rewind run at once and return, before the down-only
                        // check below.
                        PlaybackController.PlaybackController.fastForwardFromHeadset();
                        return;
                    case KeyEvent.KEYCODE_MEDIA_REWIND:
                        PlaybackController.PlaybackController.rewindFromHeadset();
                        return;
                    default:
                        break;
                }

                // Key event times use the SystemClock.uptimeMillis base, so a missing time is
                // filled from the same clock to keep the 400 ms gap test consistent.
                if (eventtime == 0) {
                    eventtime = SystemClock.uptimeMillis();
                }

                if (command != -1) {
                    // Only the first down of a press counts; key up and auto-repeat events are
                    // dropped.
                    if (action == KeyEvent.ACTION_DOWN && keyEvent.getRepeatCount() == 0) {
                        if (keycode == KeyEvent.KEYCODE_HEADSETHOOK || keycode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                            // A gap of 400 ms or more since the previous counted tap starts a new
                            // series.
                            if (eventtime - lastEventTime >= 400) {
                                pressCount = 0;
                            }
                            pressCount++;
                            TapCountHandler h = handler;
                            // Removing the pending message first means only the latest count is
                            // delivered. Example: taps at 0, 250 and 500 ms post count 1 for 400
                            // ms and then count 2 for 650 ms, each replaced in turn, and count 3
                            // goes out at once as PREV.
                            h.removeMessages(WHAT_HANDLE_SEGMENTED_BUTTONS);
                            Message msg = h.obtainMessage(WHAT_HANDLE_SEGMENTED_BUTTONS, pressCount, 0, context);
                            long time;
                            // The message already carries the count, so resetting pressCount on
                            // the third tap only affects the next tap, and a series never exceeds
                            // three.
                            if (pressCount < 3) {
                                time = 400;
                            } else {
                                time = 0;
                                pressCount = 0;
                            }
                            lastEventTime = eventtime;
                            // Created once from the application context, which needs a non-null
                            // context here. It is not reference counted, so repeated acquire calls
                            // renew one 10 s timeout instead of stacking.
                            if (wakeLock == null) {
                                PowerManager pm = (PowerManager) context.getApplicationContext()
                                        .getSystemService(Context.POWER_SERVICE);
                                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Headset button");
                                wakeLock.setReferenceCounted(false);
                            }
                            // Keeps the CPU running until the delayed message fires; the handler
                            // releases it sooner once no series is pending.
                            wakeLock.acquire(10000);

                            h.sendMessageDelayed(msg, time);
                        } else {
                            // Other commands run straight away on key down, without counting.
                            dispatchKeyCode(context, command);
                        }
                    }
                }
            }
        }
    }

    /**
     * Message code for a finished tap series; handleMessage ignores every other what value.
     */
    private static final int WHAT_HANDLE_SEGMENTED_BUTTONS = 2;

    /**
     * Time of the last play/pause press on the simple path, in System.currentTimeMillis; 0 means
     * there is no press to pair with.
     */
    public static long lastPressTime;
    /**
     * Uptime of the last counted tap on the tap-counting path, compared against the next tap's
     * event time.
     */
    public static long lastEventTime;
    /**
     * Taps in the current series, 0 to 2 between events because it is reset on the third.
     */
    public static int pressCount;

    /**
     * Created on the first counted tap and reused afterwards.
     */
    public static PowerManager.WakeLock wakeLock;

    /** Player commands passed to {@link #dispatchKeyCode(Context, int)}. */
    private static final class Keys {
        /**
         * NONE makes dispatchKeyCode do nothing. These are the receiver's own codes, separate from
         * KeyEvent key codes.
         */
        static final int NONE = 21;
        static final int PLAY = 22;
        static final int NEXT = 23;
        static final int PREV = 24;
        static final int PAUSE = 25;
        static final int PLAY_PAUSE = 26;
        static final int REPEAT = 27;
    }

    /**
     * Delegates to handleMediaButton on the thread that delivers the broadcast.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        handleMediaButton(context, intent);
    }

    /**
     * Acts on a finished tap series: 1 tap plays or pauses, 2 skip to the next track and 3 go to
     * the previous one. The wake lock is released once no further series is pending.
     */
    public static final class TapCountHandler extends Handler {
        /**
         * Bound to the main looper, so tap series are handled on the main thread whichever thread
         * first loads the class.
         */
        public TapCountHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what != WHAT_HANDLE_SEGMENTED_BUTTONS) {
                return;
            }
            int command;
            // Counts other than 1 to 3 become NONE, which dispatchKeyCode ignores.
            switch (msg.arg1) {
                case 1:
                    command = Keys.PLAY_PAUSE;
                    break;
                case 2:
                    command = Keys.NEXT;
                    break;
                case 3:
                    command = Keys.PREV;
                    break;
                default:
                    command = Keys.NONE;
                    break;
            }
            dispatchKeyCode((Context) msg.obj, command);
            // Checked after dispatch, so a series posted in the meantime keeps the lock held until
            // its own message runs.
            if (!hasMessages(WHAT_HANDLE_SEGMENTED_BUTTONS) && wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    }
}
