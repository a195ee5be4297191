/*
 * Shows a now-playing panel for the current track on or over the lock screen, with transport,
 * shuffle, repeat and seek controls. onCreate reads the clockscreen preferences and builds the
 * panel in one of two ways: as an overlay view added straight to the WindowManager in alert mode,
 * or as this activity's own content shown above the keyguard. It then registers for playback band
 * events, for call state and, unless the keyguard is disabled, for the user-present broadcast.
 * Band events and onResume call updateNowPlaying, which redraws text and artwork only when the
 * track or album differs from lastSongId and lastArtworkId, and fades the panel out when no track
 * is current. Clicks go to the shared PlaybackController instance, and onDestroy undoes the
 * registrations.
 */
package com.ixvivio.bpcommon.activity;

import app.drawable.FilteredBitmapDrawable;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.app.KeyguardManager.KeyguardLock;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import app.callbacks.BandListener;
import app.core.ControlReceiver;
import app.data.LibraryDatabase;
import app.library.ActivityLauncher;
import app.library.AlbumArtHelper;
import app.library.LibraryHelper;
import app.library.LibraryQueries;
import app.library.MediaDialogs;
import app.library.PlaybackController;
import app.library.Prefs;
import app.library.TypefaceLoader;
import scanner.CallStateListener;
import app.theme.Theme;
import app.theme.ThemeProvider;
import app.ui2.AccentColorUtils;
import app.ui2.DefaultArtCache;
import app.ui2.ViewAnimator;
import app.ui3.SeekBarListener;
import app.ui4.LockscreenSwipeListener;
import app.ui4.LockscreenUpdateTask;
import app.ui4.MainActivityBase;
import app.ui5.NowPlayingFragment;

import app.ui.bitmap.Controller;
import app.controls.Palette2;

import app.tree.ItemClickListener;

import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import app.util.DialogUtils;

import app.controls.ButtonStyle;

import app.media.Track;

/**
 * Acts as its own band listener and click and long-click listener, so the controls set up in
 * onCreate route back into onClick and playback changes arrive through onBandChanged; both read
 * view fields that onCreate fills in first.
 */
public class LockscreenActivity extends AppCompatActivity implements BandListener, View.OnClickListener, View.OnLongClickListener  {
    /**
     * Read from clockscreen_swipe_remove; when true the root gets a swipe touch listener and the
     * unlock label is framed with arrow marks.
     */
    public boolean swipeToRemove = true;
    /**
     * alertMode selects the overlay-window layout; onCreate forces it false when
     * BPUtils.sdkAtLeast26 is set and otherwise reads clockscreen_alert_mode. keyguardDisabled
     * adds the dismiss-keyguard flag and skips the unlock receiver.
     */
    public boolean keyguardDisabled = false, alertMode = true;
    /**
     * onCreate sets showArtist false; showCover is reloaded only when showSeekBar is true and
     * otherwise keeps true.
     */
    public boolean showSeekBar = true, showArtist = true, showCover = true;
    public TextView songTitleView;
    public TextView artistView;
    public TextView queueView;
    public TextView audiophileView;
    /**
     * Id of the track whose title and artwork are on screen; starts at 0 and gates the costly part
     * of updateNowPlaying.
     */
    public long lastSongId;
    /**
     * Extra-info display mode passed to NowPlayingFragment; mode 4 is the one that uses nextLabel
     * and is refreshed on shuffle changes.
     */
    public int audiophileMode = 0;

    public ViewAnimator viewAnimator;

    /**
     * Registered for LISTEN_CALL_STATE in onCreate and set to LISTEN_NONE in onDestroy; the same
     * instance is passed both times.
     */
    public final CallStateListener phoneStateListener = new CallStateListener(this, 1);
    public ViewGroup rootLayout;
    /**
     * onCreate makes this the same view as rootLayout; artwork backgrounds are layered onto it in
     * overlay or keyguard-disabled mode.
     */
    public ViewGroup backgroundLayer;
    public WindowManager windowManager;
    /**
     * Created and registered only when keyguardDisabled is false.
     */
    public ControlReceiver unlockReceiver;

    public static final int DEFAULT_VALUE = 0;

    /**
     * placeholderCover is the small fallback used for colour and background work; albumPlaceholder
     * is the larger image shown in albumArt when no cover loads.
     */
    public FilteredBitmapDrawable placeholderCover;
    public FilteredBitmapDrawable albumPlaceholder;
    public Theme themeProvider;
    public ImageView albumArt;

    public BitmapDrawable playIcon;
    public BitmapDrawable pauseIcon;
    public ImageView playButton, prevButton, nextButton, shuffleButton, repeatButton;
    public Drawable repeatOneIcon, repeatAllIcon;
    /**
     * Album id whose artwork and background were last drawn; 0 means none yet and forces a redraw.
     */
    public long lastArtworkId;

    /**
     * Built lazily as the localized Next string plus ": " the first time updateNowPlaying needs it
     * in mode 4.
     */
    public String nextLabel;
    public TextView playedTimeView, timeView, totalTimeView;
    public SeekBar progressBar;
    /**
     * True once onCreate has built the views, false from onDestroy on.
     */
    public boolean active;
    /**
     * Set when both the player and the track report a duration under 3; nothing in this class
     * clears it.
     */
    public boolean seekBarHidden = false;
    /**
     * colorEnabled is set true in onCreate; blurEnabled comes from Prefs.isGradientUi and is
     * passed to the background builder.
     */
    public boolean colorEnabled, blurEnabled;


    /**
     * Assigned twice in onCreate; the refresh task is posted on the first instance.
     */
    public Handler handler;

    @Override
    public final void onBandChanged(int band) {
        // Band codes handled: 1 is a track change and runs the full refresh, 2 is play state, 5 is
        // queue position and 12 is shuffle; any other value is ignored.
        if (band == 1) {
            updateNowPlaying();

        } else if (band == 2) {
            if (PlaybackController.instance.playing) {
                playButton.setImageDrawable(pauseIcon);
            } else {
                playButton.setImageDrawable(playIcon);
            }
        } else if (band == 5) {
            queueView.setText(PlaybackController.instance.getQueuePositionText());
        } else if (band == 12) {
            PlaybackController controller = PlaybackController.instance;
            // shuffleMode 1 counts as on; on draws at 0.95 alpha and anything else at 0.32, the
            // same pair used for repeat.
            boolean shuffleEnabled = controller.shuffleMode == 1;
            shuffleButton.setAlpha(shuffleEnabled ? 0.95f : 0.32f);
            if (queueView != null)
                queueView.setText(controller.getQueuePositionText());
            // The mode 4 text is built with nextLabel, so it is rebuilt here when shuffle changes;
            // audiophileView is null when extra info is turned off.
            if (audiophileMode == 4 && audiophileView != null) {
                NowPlayingFragment.updateExtraText(this, audiophileView, audiophileMode, LibraryHelper.getNowPlayingTrack(this), nextLabel);
            }
        }
    }

    /**
     * Disable Keyguard
     */
    @SuppressLint("InlinedApi")
    @SuppressWarnings("deprecation")
    public final void disableKeyguard2() {
        // Any failure, including a missing service, is swallowed, so onCreate continues with the
        // keyguard left as it was.
        try {
            KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            KeyguardLock kl = km.newKeyguardLock("IN");
            kl.disableKeyguard();
        } catch (Throwable e) {
        }
    }

    /**
     * Loads both repeat icons on the first call, then picks one from the saved repeat_mode string
     * rather than from the controller state.
     */
    public final void updateRepeatButton() {
        if (repeatAllIcon == null) {
            repeatAllIcon = getResources().getDrawable(DefaultArtCache.getRepeatIcon(this));
            repeatOneIcon = getResources().getDrawable(DefaultArtCache.getRepeatOneIcon(this));
        }

        String value = PreferenceManager.getDefaultSharedPreferences(this).getString("repeat_mode", "Repeat All");

        // "Repeat All" and "Repeat One" show their own icon at full strength; any other stored
        // value shows the all icon dimmed to 0.32 alpha.
        if (value.equals("Repeat All")) {
            repeatButton.setImageDrawable(repeatAllIcon);
            repeatButton.setAlpha(0.95f);
        } else if (value.equals("Repeat One")) {
            repeatButton.setImageDrawable(repeatOneIcon);
            repeatButton.setAlpha(0.95f);
        } else {
            repeatButton.setImageDrawable(repeatAllIcon);
            repeatButton.setAlpha(0.32f);
        }
    }


    /**
     * Refreshes the panel from the now-playing track. Text changes only when the track id differs
     * from lastSongId, and artwork only when the album differs too, while duration and progress
     * are set on every call. Example: moving from track 10 to track 11 of album 42 updates the
     * titles but skips cover decoding and the background rebuild.
     */
    public final void updateNowPlaying() {
        Track track = LibraryHelper.getNowPlayingTrack(this);
        if (track != null) {
            if (lastSongId != track.id) {
                // Kept so the artist view animates only when its text actually changes, not on
                // every track change within the same artist and album.
                CharSequence oldArtist = this.artistView.getText();
                // With showArtist false, as onCreate sets it, only the artist name is shown;
                // otherwise the album follows after an en dash when it is known.
                if (showArtist) {
                    if (track.album != null)
                        artistView.setText(new StringBuilder(track.artist).append(" \u2013 ").append(track.album));
                    else
                        artistView.setText(track.artist);
                } else
                    artistView.setText(track.artist);

                if (this.audiophileView != null) {
                    if (audiophileMode == 4 && nextLabel == null) {
                        nextLabel = getString(R.string.Next) + ": ";
                    }

                    NowPlayingFragment.updateExtraText(this, audiophileView, audiophileMode, track, nextLabel);
                }
                if (viewAnimator != null && (oldArtist == null || !oldArtist.equals(artistView.getText())))
                    viewAnimator.animateIn(artistView);

                songTitleView.setText(track.title);
                if (viewAnimator != null)
                    viewAnimator.animateIn(songTitleView);

                long albumId = track.albumId;
                // A zero lastArtworkId forces the first draw even if the new album id also equals
                // zero.
                if (albumId != lastArtworkId || lastArtworkId == 0) {

                    // Albums flagged by hasCoverFlag skip decoding and go straight to the
                    // placeholder; for the others, full-size art is tried before the regular album
                    // art.
                    if (!AlbumArtHelper.hasCoverFlag(albumId)) {
                        Bitmap fullArt = AlbumArtHelper.loadFullArt(this, albumId);
                        if (fullArt == null)
                            fullArt = AlbumArtHelper.loadAlbumArt(this, albumId);

                        if (fullArt != null)
                            albumArt.setImageBitmap(fullArt);
                        else
                            albumArt.setImageDrawable(albumPlaceholder);
                    } else
                        albumArt.setImageDrawable(albumPlaceholder);

                    if (colorEnabled) {
                        FilteredBitmapDrawable artDrawable = this.placeholderCover;
                        if (!AlbumArtHelper.hasCoverFlag(albumId)) {
                            artDrawable = AlbumArtHelper.getSmallCover(this, albumId, this.placeholderCover);
                        }
                        if (artDrawable != null) {
                            if (showSeekBar && showCover) {
                                // A cached muted colour of -1 means none is stored, so it is
                                // computed from the drawable; -1 or pure black after that falls
                                // back to gray so the seek bar stays visible.
                                int color = AlbumArtHelper.getMutedColor(albumId);
                                if (color == -1)
                                    color = AlbumArtHelper.computeMutedColor(albumId, artDrawable);
                                if (color == -1 || color == Color.BLACK)
                                    color = Color.GRAY;
                                // The added constant is 3 in each of the low three bytes, that is
                                // 0x030303 or 197379.
                                color = AccentColorUtils.addColors(color, (3 << 0) + (3 << 8) + (3 << 16));
                                DialogUtils.tintSeekBar(progressBar, color);
                            }

                            Drawable bgDrawable;
                            // The inset passed depends on layout. With no navigation bar only the
                            // status bar height is passed; tablets and portrait phones pass the
                            // bar height in the first extra slot; landscape phones pass it in the
                            // second, matching the right-edge padding onCreate gives them.
                            int navBarHeight = BPUtils.getNavigationBarHeight(this);
                            if (navBarHeight == 0) {
                                bgDrawable = BPUtils.createBackgroundDrawableWithParams(artDrawable, this, blurEnabled, albumId, BPUtils.getStatusBarHeight(this), 0, 0);
                            } else if (BPUtils.isTablet(getResources())) {
                                bgDrawable = BPUtils.createBackgroundDrawableWithParams(artDrawable, this, blurEnabled, albumId, BPUtils.getStatusBarHeight(this), navBarHeight, 0);
                            } else if (BPUtils.isPortrait(getResources())) {
                                bgDrawable = BPUtils.createBackgroundDrawableWithParams(artDrawable, this, blurEnabled, albumId, BPUtils.getStatusBarHeight(this), navBarHeight, 0);
                            } else {
                                bgDrawable = BPUtils.createBackgroundDrawableWithParams(artDrawable, this, blurEnabled, albumId, BPUtils.getStatusBarHeight(this), 0, navBarHeight);
                            }

                            // The builder may return null; plain black keeps the panel from
                            // becoming transparent.
                            if (bgDrawable == null)
                                bgDrawable = new ColorDrawable(Color.BLACK);

                            // Before the first artwork in overlay or keyguard-disabled mode, the
                            // layer is reset to black so the new layer is added over an opaque
                            // base.
                            if (lastArtworkId == 0 && (alertMode || keyguardDisabled))
                                backgroundLayer.setBackgroundDrawable(new ColorDrawable(Color.BLACK));

                            // Those two modes paint inside backgroundLayer; otherwise the window
                            // background itself is replaced, which onCreate had set transparent.
                            if (alertMode || keyguardDisabled) {
                                BPUtils.addBackgroundLayer(backgroundLayer, bgDrawable, 350);
                            } else {
                                BPUtils.setWindowBackgroundLayer(getWindow(), bgDrawable, 350);
                            }
                        }
                    }
                    // Recorded even when colorEnabled is false, so the same album is not decoded
                    // again.
                    lastArtworkId = albumId;
                }

                // Re-selecting keeps a long title marquee running after its text changes.
                songTitleView.setSelected(true);
                lastSongId = track.id;
                // Here the played time is written only on a track change; updates during playback
                // are left to the periodic task.
                playedTimeView.setText(NowPlayingFragment.formatTime(PlaybackController.instance.getPosition()));
            }
            PlaybackController controller = PlaybackController.instance;
            int duration = controller.getDuration();
            // A player duration under 3 is treated as unknown and replaced by the track's stored
            // duration. Example: getDuration returns 0 and the track says 215000, so the bar
            // maximum and the total label use 215000.
            if (duration < 3)
                duration = track.duration;
            progressBar.setMax(duration);
            totalTimeView.setText(NowPlayingFragment.formatTime(duration));
            progressBar.setProgress(controller.getPosition());
            // Checked on the replaced value, so it flags only a track whose stored duration is
            // also under 3.
            if (duration < 3)
                seekBarHidden = true;
        } else {
            // With no current track the panel fades out instead of showing stale text.
            fadeOutLayout();
        }
    }



    public final void fadeOutLayout() {
        // Fades to transparent and shrinks vertically to 94% over 250 ms, then runs update task 2
        // as the end action.
        rootLayout.animate().alpha(0).scaleY(0.94f).setDuration(250).withEndAction(new LockscreenUpdateTask(this, 2));
    }

    @Override
    public void onClick(View v) {
        if (v == playButton) {
            PlaybackController controller = PlaybackController.instance;
            // Pausing sets the play icon without checking a result, while starting sets the icon
            // from play()'s return value, so a failed start keeps the play icon.
            if (controller.playing) {
                controller.pause(true);
                playButton.setImageDrawable(playIcon);
            } else {
                if (controller.play()) {
                    playButton.setImageDrawable(pauseIcon);
                } else
                    playButton.setImageDrawable(playIcon);
            }
        } else if (v == nextButton) {
            PlaybackController.instance.next();
        } else if (v == prevButton) {
            PlaybackController.instance.previous();
        } else if (v == null) {
            Track t = LibraryHelper.getNowPlayingTrack(this);
            if (t != null)
                ActivityLauncher.openAlbum(t.albumId, this);
        } else if (v == artistView) {
            Track t = LibraryHelper.getNowPlayingTrack(this);
            if (t != null)
                ActivityLauncher.openArtist(t.artist, this);
        } else if (v == songTitleView) {
            Track t = LibraryHelper.getNowPlayingTrack(this);
            if (t != null)
                MediaDialogs.showTrackDialog(t, this, null);
        } else if (v == repeatButton) {
            // updateRepeatButton reads the stored repeat_mode preference, not the controller, so
            // it is called after the new mode is saved.
            PlaybackController.instance.cycleRepeatMode();
            LibraryQueries.saveRepeatMode(this);
            updateRepeatButton();
        } else if (v == shuffleButton) {
            PlaybackController controller = PlaybackController.instance;
            // The shuffle button's alpha is not changed here; the band 12 branch of onBandChanged
            // sets it.
            controller.toggleShuffle();
            LibraryQueries.saveShuffleMode(this, controller.shuffleMode);

        } else if (v == audiophileView && audiophileView != null) {
            // Cycling returns the new mode, which is kept so later refreshes draw the same kind of
            // text.
            audiophileMode = NowPlayingFragment.cycleExtraType(this, audiophileView, audiophileMode);
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window flags and type are set before super.onCreate, so the preferences that choose them
        // are read first.
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        swipeToRemove = preferences.getBoolean("clockscreen_swipe_remove", true);

        if (BPUtils.sdkAtLeast26) {
            alertMode = false;
        } else {
            alertMode = preferences.getBoolean("clockscreen_alert_mode", true);
        }

        keyguardDisabled = preferences.getBoolean("clockscreen_disable_keyguard", false);
        showSeekBar = preferences.getBoolean("clockscreen_show_seekbar", true);
        final boolean lockRotation = preferences.getBoolean("clockscreen_lock_rotation", false);
        final boolean portrait = BPUtils.isPortrait(getResources());

        // Forced off regardless of any preference, so the artist line leaves out the album.
        showArtist = false;
        if (showSeekBar) {
            showCover = Prefs.isColorUiSeekbar(this);
        }

        // A failed orientation request is reported but does not stop the screen from opening.
        if (lockRotation) {
            try {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } catch (Throwable e) {
                BPUtils.reportError(e);
            }
        }

        // Non-overlay mode shows this activity above the keyguard; with keyguardDisabled the
        // dismiss-keyguard flag is added as well, and in both cases the window type becomes a
        // keyguard dialog.
        if (!alertMode) {
            if (keyguardDisabled) {
                getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            } else {
                getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            }
            getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);
        }
        super.onCreate(savedInstanceState);

        // The legacy keyguard lock is requested after super.onCreate, in either window mode.
        if (keyguardDisabled)
            this.disableKeyguard2();

        AccentColorUtils.applyThemeToActivity(this);

        try {
            // Telephony setup is wrapped so a failure to register for call state is only reported
            // and the screen still opens.
            final TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            if (mgr != null) {
                mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        } catch (Throwable e) {
            BPUtils.reportError(e);
        }

        try {
            windowManager = ((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE));

            WindowManager.LayoutParams params;
            // Alert mode builds a translucent TYPE_SYSTEM_ERROR window that does not take focus
            // and lays out past the screen limits; keyguardDisabled adds dismiss-keyguard to the
            // same flags.
            if (alertMode) {
                if (keyguardDisabled)
                    params = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                                    | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
                            PixelFormat.TRANSLUCENT);

                else {
                    params = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                                    | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            PixelFormat.TRANSLUCENT);
                }
                windowManager = ((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE));
                // The layout is inflated into a fresh RelativeLayout, which is added to the
                // WindowManager directly, so onDestroy must remove it.
                rootLayout = new RelativeLayout(getBaseContext());

                // The activity window gets the same parameters as the overlay.
                getWindow().setAttributes((android.view.WindowManager.LayoutParams) params);

                View.inflate(this, R.layout.activity_lockscreen, rootLayout);
                windowManager.addView(rootLayout, params);

            } else {
                // Normal mode uses the activity's own content, with a transparent window
                // background that updateNowPlaying later replaces with artwork when not in overlay
                // or keyguard-disabled mode.
                setContentView(R.layout.activity_lockscreen);
                rootLayout = findViewById(R.id.content);
                rootLayout.setClickable(true);
                getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                // Padding keeps the controls clear of the navigation bar: landscape phones pad the
                // right edge, portrait screens and tablets the bottom.
                if (BPUtils.hasNavigationBar(this)) {
                    if (!portrait && !Prefs.isTablet(this)) {
                        rootLayout.setPadding(0, 0, BPUtils.getNavigationBarHeight(this), 0);
                    } else {
                        rootLayout.setPadding(0, 0, 0, BPUtils.getNavigationBarHeight(this));
                    }
                }
            }

            TextView unlockButton = rootLayout.findViewById(R.id.btn_ls_unlock);
            if (swipeToRemove) {
                unlockButton.setText("> >    " + getString(R.string.unlock_uppercase) + "    > >");
            } else {
                unlockButton.setText(R.string.unlock_uppercase);
            }
            // The unlock button's click goes through ItemClickListener with code 11.
            unlockButton.setOnClickListener(new ItemClickListener(this, 11));

            viewAnimator = DialogUtils.createViewAnimator(this);

            Typeface displayFont = TypefaceLoader.getDisplayFont(this);
            final Typeface textFont = TypefaceLoader.getTextFont(this);
            Prefs.applyLayout(this);

            songTitleView = rootLayout.findViewById(R.id.tv_controller_songtitle);
            artistView = rootLayout.findViewById(R.id.tv_controller_artisttitle);

            queueView = rootLayout.findViewById(R.id.tv_controller_queueposition);
            // Hidden per preference, but the view still receives text updates in the other
            // methods.
            if (!NowPlayingFragment.showQueuePosition(preferences))
                queueView.setVisibility(View.GONE);

            // The extra-info view is used only when nowplaying_extrainfo is on; the click that
            // cycles its mode is attached only when the library reports it cyclable, and otherwise
            // audiophileMode stays 0.
            if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("nowplaying_extrainfo", false)) {
                audiophileView = rootLayout.findViewById(R.id.tv_controller_audiophile);
                if (audiophileView != null) {
                    audiophileView.setTypeface(displayFont);
                    audiophileView.setVisibility(View.VISIBLE);
                    audiophileView.setOnLongClickListener(this);
                    audiophileView.setHorizontallyScrolling(false);

                    if (LibraryDatabase.isExtraInfoCyclable(this)) {
                        audiophileMode = NowPlayingFragment.getExtraTrackType(preferences);
                        audiophileView.setOnClickListener(this);
                    }
                }
            }

            final TextView clock24Text = timeView = rootLayout.findViewById(R.id.tv_lockscreen_time);

            // Hides the whole seek row; in that case the periodic refresh below is not posted
            // either.
            if (!showSeekBar) {
                View v = rootLayout.findViewById(R.id.layout_seek);
                v.setVisibility(View.GONE);
            }

            CardView cardView = rootLayout.findViewById(R.id.cardview_lockscreen);

            // Corner radius comes from the preference: Small 4 dp, Medium 8 dp, Large 14 dp, and
            // any other value gives square corners.
            String size = preferences.getString("nowplaying_rounded_corner_size", "Small");
            int dp = 0;
            if ("Small".equals(size)) {
                dp = BPUtils.dpToPixelsInt(this, 4);
            } else if ("Medium".equals(size)) {
                dp = BPUtils.dpToPixelsInt(this, 8);
            } else if ("Large".equals(size)) {
                dp = (BPUtils.dpToPixelsInt(this, 14));
            }
            cardView.setRadius(dp);

            // Outside alert mode the clock is hidden: INVISIBLE in portrait keeps its space, GONE
            // in landscape gives it up.
            if (!alertMode) {
                if (portrait) {
                    clock24Text.setVisibility(View.INVISIBLE);
                } else {
                    clock24Text.setVisibility(View.GONE);
                }
            }
            // Masking white (0xFFFFFFFF) with 0x66FFFFFF leaves white at alpha 0x66, about 40%
            // opaque.
            clock24Text.setTextColor(Color.WHITE & 0x66FFFFFF);

            if (swipeToRemove)
                rootLayout.setOnTouchListener(new LockscreenSwipeListener(this));
            progressBar = rootLayout.findViewById(R.id.progressbar_musicbar);
            progressBar.setOnSeekBarChangeListener(new SeekBarListener(this, 1));
            playedTimeView = rootLayout.findViewById(R.id.tv_controller_playedtime);
            playedTimeView.setTypeface(displayFont);
            totalTimeView = rootLayout.findViewById(R.id.tv_controller_totaltime);
            totalTimeView.setTypeface(displayFont);


            // Marked active before the first refresh is posted, 1000 ms later and only when the
            // seek bar is shown.
            active = true;
            handler = new Handler();
            if (showSeekBar)
                handler.postDelayed(updateRunnable, 1000L);

            songTitleView.setTypeface(displayFont);
            songTitleView.setSelected(true);

            clock24Text.setTypeface(textFont);

            artistView.setTypeface(displayFont);
            queueView.setTypeface(displayFont);

            this.themeProvider = ThemeProvider.getTheme(this);

            // Always on here, so updateNowPlaying tints the seek bar and builds the artwork
            // background.
            colorEnabled = true;
            blurEnabled = Prefs.isGradientUi(this);
            backgroundLayer = rootLayout;

            Drawable prevDrawable;
            Drawable nextDrawable;

            // The icons come from the theme-specific controller; prev and next are set once, while
            // play and pause are kept for switching on state changes.
            Controller controller = Controller.create(this, themeProvider);
            prevDrawable = controller.getPreviousIcon(this);
            nextDrawable = controller.getNextIcon(this);

            pauseIcon = controller.getPauseIcon(this);
            playIcon = controller.getPlayIcon(this);

            repeatButton = rootLayout.findViewById(R.id.btn_music_repeat);
            shuffleButton = rootLayout.findViewById(R.id.btn_music_shuffle);
            shuffleButton.setImageBitmap(BitmapFactory.decodeResource(getResources(), DefaultArtCache.getShuffleIcon(this), DefaultArtCache.decodeOptions));

            shuffleButton.setOnClickListener(this);
            repeatButton.setOnClickListener(this);

            // Hidden with INVISIBLE so the other buttons keep their positions.
            if (!preferences.getBoolean("clockscreen_show_shuffle_repeat", true)) {
                shuffleButton.setVisibility(View.INVISIBLE);
                repeatButton.setVisibility(View.INVISIBLE);
            }

            updateRepeatButton();

            // The initial shuffle alpha mirrors the band 12 handling.
            boolean shuffleEnabled = PlaybackController.instance.shuffleMode == 1;
            shuffleButton.setAlpha(shuffleEnabled ? 0.95f : 0.32f);

            playButton = rootLayout.findViewById(R.id.btn_music_play);
            playButton.setOnClickListener(this);
            playButton.setOnLongClickListener(this);

            nextButton = rootLayout.findViewById(R.id.btn_music_next);
            nextButton.setImageDrawable(nextDrawable);
            nextButton.setOnClickListener(this);
            nextButton.setOnLongClickListener(this);

            prevButton = rootLayout.findViewById(R.id.btn_music_prev);
            prevButton.setImageDrawable(prevDrawable);
            prevButton.setOnClickListener(this);
            prevButton.setOnLongClickListener(this);

            // Both placeholders are loaded before any updateNowPlaying call, the first of which
            // comes from onResume after onCreate.
            placeholderCover = DefaultArtCache.loadAlbumSmallArt(this);
            albumPlaceholder = DefaultArtCache.loadAlbumGridArt(this, false);
            albumArt = rootLayout.findViewById(R.id.img_controller_album);
            albumArt.setImageDrawable(albumPlaceholder);

            handler = new Handler();

            // Optional theme styling; when the style uses white icons, the shared colour filter is
            // applied to the play and pause drawables.
            ButtonStyle option = Palette2.getButtonStyle(this, themeProvider);
            ColorMatrixColorFilter filter = Palette2.getColorFilter();
            if (option != null) {
                if (prevButton != null)
                    option.stylePrevious(this, prevButton);
                if (playButton != null) {
                    Drawable optionDrawable = option.getPlayBackground(this);
                    if (optionDrawable != null)
                        playButton.setBackgroundDrawable(optionDrawable);

                    if (option.hasWhiteIcons(this)) {
                        pauseIcon.setColorFilter(filter);
                        playIcon.setColorFilter(filter);
                    }
                }
                if (nextButton != null)
                    option.styleNext(this, nextButton);
            }

            // Registered after all views are found, so band callbacks find the fields they use
            // already set.
            PlaybackController.getInstance().addBandListener(this);

            // The user-present broadcast is listened for only when the keyguard stays in place;
            // receiver code 4 handles it.
            if (!keyguardDisabled) {
                IntentFilter filter1 = new IntentFilter();
                filter1.addAction(Intent.ACTION_USER_PRESENT);
                unlockReceiver = new ControlReceiver(this, 4);
                registerReceiver(unlockReceiver, filter1);
            }

        } catch (SecurityException e) {
            // A SecurityException during setup shows the lockscreen permission error before
            // finishing; any other failure is reported and the activity finishes without a
            // message.
            BPUtils.showLockscreenPermissionError(this);
            BPUtils.reportError(e);
            finish();
        } catch (Throwable e2) {
            BPUtils.reportError(e2);
            finish();
        }
    }

    /**
     * Task 0 is posted once setup ends when the seek bar is shown, and onDestroy removes it.
     */
    public final LockscreenUpdateTask updateRunnable = new LockscreenUpdateTask(this, 0);
    public final LockscreenUpdateTask stateUpdateRunnable = new LockscreenUpdateTask(this, 1);

    @Override
    public void onDestroy() {
        // The overlay is removed first; removeView throws IllegalArgumentException for a view that
        // is not attached, which is ignored.
        try {
            if (alertMode) {
                windowManager.removeView(rootLayout);
                rootLayout.removeAllViews();
            }
        } catch (IllegalArgumentException e2) {
        }

        try {
            // Listener and handler teardown is wrapped so a failure here does not skip the
            // receiver and telephony cleanup below.
            PlaybackController.instance.unregisterBandListener(this);
            active = false;
            if (showSeekBar && handler != null) {
                handler.removeCallbacks(updateRunnable);
            }
        } catch (Throwable t) {
        }

        try {
            // unlockReceiver is registered only when keyguardDisabled was false; unregistering a
            // receiver that is not registered throws IllegalArgumentException, ignored here.
            unregisterReceiver(unlockReceiver);
        } catch (IllegalArgumentException e10) {
        }

        try {
            final TelephonyManager mTelephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            if (mTelephonyManager != null) {
                // LISTEN_NONE with the same listener stops call-state callbacks.
                mTelephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            }
        } catch (Exception e) {
        }
        super.onDestroy();
    }


    @Override
    public final boolean onKeyUp(final int keyCode, final KeyEvent event) {
        // Home and Back key releases are reported as handled so the superclass does not act on
        // them; all other keys pass through.
        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME:
                break;
            case KeyEvent.KEYCODE_BACK:
                break;
            default:
                return super.onKeyUp(keyCode, event);
        }
        return true;
    }

    @Override
    public final void onResume() {
        // Refresh on return; because of the lastSongId check, the same track only updates its
        // duration and progress.
        updateNowPlaying();

        PlaybackController controller = PlaybackController.instance;
        if (controller.playing) {
            playButton.setImageDrawable(pauseIcon);
        } else {
            playButton.setImageDrawable(playIcon);
        }

        queueView.setText(controller.getQueuePositionText());
        // super.onResume runs after the views are updated.
        super.onResume();

    }

    @Override
    public final boolean onLongClick(View view) {
        // Takes no action and leaves every long press unconsumed, including those on the buttons
        // registered in onCreate.
        return false;
    }
}
