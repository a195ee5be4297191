/*
 * Drives the now-playing screen: it builds the themed player layout, wires its buttons, seek bar,
 * artwork pager, lyrics pane, rating bar, volume row and quick-action toolbar, and keeps them in
 * step with PlaybackController.instance. onCreateView picks the theme and layout,
 * onActivityCreated reads preferences and finds or creates the views, and onResume syncs position
 * and duration, posts updateRunnable and registers the fragment as a player listener, which
 * onPause (outside multi-window) or onStop undo. Playback events arrive through onBandChanged as
 * numeric codes and fan out to updateTrackInfo, the shuffle/repeat updaters and the volume slider.
 * Taps route through single onClick, onLongClick and onQuickAction dispatchers that compare the
 * view or the action id. The static isLyricsVisible and quickActionsVisible flags outlive one
 * fragment, so a recreated screen restores the lyrics pane and toolbar.
 */
package app.ui5;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.ColorUtils;
import androidx.core.view.ViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

import com.ixvivio.bpcommon.activity.GenreActivity;
import com.ixvivio.bpcommon.activity.SearchActivity;
import com.ixvivio.bpcommon.util.BPUtils;
import com.ixvivio.bpcommon.view.AccentedSeekBar;
import com.ixvivio.bpcommon.view.FixedViewPager;
import com.mobeta.android.dslv.DragSortListView;
import com.musicplayer.blackplayerfree.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.adapter.DialogRowAdapter;
import app.anim.ExtraTextAnimation;
import app.callbacks.BandListener;
import app.common.CleanRequest;
import app.drawable.FilteredBitmapDrawable;
import app.ui.bitmap.Controller;
import app.controls.Controls1;
import app.controls.Controls2;
import app.controls.FuturisticController;
import app.controls.ImmersiveControls;
import app.controls.Palette2;
import app.data.LibraryDatabase;
import app.util.DialogUtils;
import app.library.ActivityLauncher;
import app.library.AlbumArtHelper;
import app.library.LibraryHelper;
import app.library.LibraryQueries;
import app.library.MediaDialogs;
import app.library.PlaybackController;
import app.library.Prefs;
import app.library.PriorityItem;
import app.library.TypefaceLoader;
import app.media.Album;
import app.media.ArtistItem;
import app.media.Track;
import app.prefs.PreferenceWriter;
import app.settings.SettingsLauncher;
import com.ixvivio.blackplayerfree.activities.SleepTimerActivity;
import app.controls.ButtonStyle;
import app.task.Utils;
import app.theme.Classic2Theme;
import app.theme.Concept2Theme;
import app.theme.Concept3Theme;
import app.theme.ConceptTheme;
import app.theme.ElegantTheme;
import app.theme.Immersive2Theme;
import app.theme.ImmersiveTheme;
import app.theme.MinimalisticTheme;
import app.theme.Stock2Theme;
import app.theme.Tall2Theme;
import app.theme.Theme;
import app.theme.ThemeProvider;
import app.ui2.AccentColorUtils;
import app.ui2.CarouselListener;
import app.ui2.ArtworkView;
import app.ui2.CircleDrawable;
import app.ui2.DefaultArtCache;
import app.ui2.DelayedViewAction;
import app.ui2.LyricsDialogFragment;
import app.ui2.ShuffleStyleSetting;
import app.ui2.ViewAnimator;
import app.ui4.MainActivityBase;
import app.ui4.NowPlayingBaseActivity;

/**
 * One instance serves as the click, long-click, touch, seek-bar, carousel and playback-band
 * listener for all of its views, so each handler tells callers apart by comparing the incoming
 * view with the fields below rather than by having separate listener objects.
 */
public class NowPlayingFragment extends Fragment implements SeekBar.OnSeekBarChangeListener,
		BandListener, View.OnTouchListener, CarouselListener, View.OnLongClickListener, View.OnClickListener {
	/**
	 * Static so the state survives fragment recreation; onActivityCreated passes it to
	 * setLyricsVisible without animation, and loadLyricsHighlight does nothing while it is false.
	 */
	public static boolean isLyricsVisible;
	/**
	 * Shared by the show animations (lyrics fade, quick-action toolbar, repeat/shuffle bar) and by
	 * the seek-time fade in onStopTrackingTouch.
	 */
	public static final LinearOutSlowInInterpolator linearOutInterpolator;
	/**
	 * Used for the hide animation of the repeat/shuffle bar in animateQuickActions.
	 */
	public static final FastOutSlowInInterpolator fastOutInterpolator;
	/** True when quick actions should display */
	public static boolean quickActionsVisible;

	/**
	 * Set to null in onActivityCreated when "show_np_queue_position" is off, so every later null
	 * check also means the user hid the position text.
	 */
	public TextView queuePositionText;
	/**
	 * Only created by animateQuickActions for layouts without repeat and shuffle image buttons; a
	 * non-null value means the text-toolbar variant is in use.
	 */
	public TextView repeatButtonText;
	/**
	 * Its max is the track duration in milliseconds and its progress the playback position, so
	 * progress values can go straight to formatTime and seekTo.
	 */
	public SeekBar seekBar;
	public TextView shuffleButtonText;
	public TextView playedTimeText;
	/**
	 * Built lazily the first time animateQuickActions runs on a layout without image buttons, then
	 * reused for every later show or hide.
	 */
	public LinearLayout repeatShuffleLayout;
	public TextView totalTimeText; // Duration
	public ImageView shuffleButton;
	/**
	 * Null-checked before each use; updateTrackInfo asks it to animate the song and artist labels
	 * in when the track changes.
	 */
	public ViewAnimator textAnimator;
	public BitmapDrawable pauseIcon;
	public ImageView repeatButton;
	public TextView lyricsView;
	public BitmapDrawable playIcon;
	/**
	 * Holds synced lyrics after loadLyrics: its first field is an ArrayList of PriorityItem
	 * entries (label, start time in ms) and its second field the line currently shown, which
	 * loadLyricsHighlight compares against; null when the lyrics carry no timestamps.
	 */
	public CleanRequest lyricsData;
	public ImageView nextButton;
	public ScrollView lyricsScroll;
	public ImageView prevButton;
	/**
	 * Together with lastTrackId, lets refreshQuickActions skip rebuilding the toolbar when it
	 * already exists for the same track.
	 */
	public boolean quickActionsBuilt;
	public ImageView playButton;
	public long lastTrackId;
	/**
	 * When true, setLyricsVisible leaves the quick-action toolbar at full alpha instead of dimming
	 * it to 0.25.
	 */
	public boolean quickActionsCloseOnSelect;
	public LinearLayout quickActionsLayout;
	public Vibrator vibrator;
	/**
	 * Replaces albumImage in the view tree at the same child index, so it inherits albumImage's
	 * position in its parent layout.
	 */
	public ArtworkView albumPager;
	/**
	 * Removed from its parent in onActivityCreated, yet still compared in onClick and onLongClick,
	 * so the identity checks keep working if a layout routes events to it.
	 */
	public ImageView albumImage;
	/**
	 * Loaded on first need and then reused as the fallback cover whenever a color must be computed
	 * from artwork that is not cached.
	 */
	public FilteredBitmapDrawable defaultArt;
	/**
	 * -1 means no track; updateTrackInfo only does its heavy work when the incoming track id
	 * differs from this value.
	 */
	public long currentTrackId;
	public AccentedSeekBar volumeSeekBar;
	public boolean quickActionsEnabled;
	public boolean albumPagerAnimate;
	public boolean isStandalone;
	/**
	 * Set in onCreateView before any other method runs; most layout choices below are instanceof
	 * checks against it, so it must be assigned before onActivityCreated.
	 */
	public Theme nowPlayingTheme;
	/**
	 * Created in onActivityCreated; the seek and tick runnables are posted on it, so onResume and
	 * the long-press handlers depend on that method having run.
	 */
	public Handler handler;
	/**
	 * Set true in onResume and false when the listener is removed in onPause or onStop.
	 */
	public boolean isActive;
	public boolean gesturesEnabled;
	public boolean showAlbumTitle;
	/**
	 * When true, the total-time label shows " - m:ss" remaining time through updateRemainingTime
	 * instead of the track length.
	 */
	public boolean showCountdown;
	public boolean usesGradientButton;
	public boolean usesCircleButton;
	/**
	 * Portrait always tints the whole seek bar; landscape does so except for the Concept2 and
	 * Concept3 themes, which get only the progress tinted.
	 */
	public boolean tintSeekBarFull;
	public boolean colorizeButtons;
	public TextView playingFromText;
	public boolean colorizeText;
	/**
	 * Built in onActivityCreated from the theme and supplies the previous, next, play and pause
	 * bitmaps; applyColorFilter skips the transport buttons when it is a FuturisticController.
	 */
	public Controller buttonDrawables;
	public boolean colorizeSeekBar;
	/**
	 * May be null when Palette2 returns no style for the theme; callers test for null before
	 * asking it about white icons.
	 */
	public ButtonStyle buttonStyle;
	/**
	 * Captured in onResume on API 24 and later; while true, onPause keeps the listener registered
	 * so the screen keeps updating when another window has focus.
	 */
	public boolean inMultiWindow;
	public ImageView volumeUpIcon;
	public ImageView volumeDownIcon;
	/**
	 * Full color mode: applyTrackColors recolors text, buttons and the background gradient from
	 * the artwork, and colorizeText is then left false.
	 */
	public boolean colorUiFull;
	public boolean isLandscape;
	/**
	 * The view painted with a color gradient in full color mode; ensureNowPlayingView creates one
	 * above the artwork if the layout has none.
	 */
	public View nowPlayingBackground;
	/**
	 * True when the horizontal-swipe layout is used; playerView then holds the themed layout
	 * nested inside the fancy container.
	 */
	public boolean isFancyLayout;
	public ImageView actionButton1;
	public View mainLayout;
	public ImageView actionButton2;
	/**
	 * Only present in the fancy layout; collapseQueuePanel and quick action 27 drive its state.
	 */
	public SlidingUpPanelLayout queuePanel;
	public ImageView actionButton5;
	public TextView queueTitle;
	public ImageView actionButton6;
	public ImageView queueIcon;
	/**
	 * Action ids for the configurable buttons, loaded by getActionType; action3Type and
	 * action4Type have no view fields, and getActionView returns null for slot 3.
	 */
	public int action1Type;
	public View playerView;
	public int action2Type;
	public RatingBar ratingBar;
	public int action3Type;
	public int action4Type;
	/**
	 * When set, the volume slider starts fully transparent.
	 */
	public boolean volumeAutoHide;
	public int action5Type;
	/** Offset for lyrics display in milliseconds */
	public int lyricsOffset;
	public int action6Type;
	/**
	 * Set by updateActionIcon when a cast action sits in slot 5 or 6 of a translucent-mode
	 * activity.
	 */
	public boolean showingCast;
	public TextView songTitle;
	public TextView artistTitle;
	public TextView albumTitle;
	/**
	 * The repeat and shuffle drawables are created once on first use; updateRepeatButton and
	 * updateShuffleRepeatButtons each test repeatAllIcon for null to decide whether to load them.
	 */
	public Drawable repeatAllIcon;
	public TextView seekTimeText;
	public Drawable repeatOneIcon;
	public TextView extraInfoText;
	public Drawable shuffleIcon;
	/**
	 * Selects what the extra info line shows: 0 audio info, 1 details, 2 count, 3 summary, 4 next
	 * track; cycleExtraType steps through these in order.
	 */
	public int extraTrackType = 0;
	/** Padding for statusbar */
	public int statusBarPadding = 0;
	/**
	 * Parsed from the "double_tap_action" preference; any non-zero value makes this fragment the
	 * artwork's tap handler.
	 */
	public int doubleTapAction = 0;
	/** Time out before seek handler starts changing seek position */
	public int seekDelay = 500;
	/**
	 * Set by the next/previous long-press handlers and cleared by onTouch on finger up or cancel.
	 */
	public boolean longPressSeeking = false;
	/**
	 * Guards against adding the fragment twice as a player listener and against removing it twice.
	 */
	public boolean listenerRegistered = false;
	/** True when the track duration is not known */
	public boolean invalidDuration = false;
	/** User chosen size for lyrics display size: 1 = small, 2 = medium, 3 = large */
	public int lyricsFontSize = -1;
	/**
	 * Prefix for the "next track" text; filled lazily from the Next string so getString is only
	 * called once a track with that mode is shown.
	 */
	public String extraTitle = null;
	/**
	 * Four tick tasks share one class and are told apart by the integer: 0 is posted one second
	 * after onResume and removed in onPause/onStop, 2 and 3 are posted by the next/previous
	 * long-press handlers.
	 */
	public final PlayerTickTask updateRunnable = new PlayerTickTask(this, 0);
	public final PlayerTickTask delayedRunnable = new PlayerTickTask(this, 1);
	public final PlayerTickTask seekForwardRunnable = new PlayerTickTask(this, 2);
	public final PlayerTickTask seekBackRunnable = new PlayerTickTask(this, 3);
	/**
	 * Toggled in onClick for compact themes when the artwork is tapped; setLyricsVisible uses it
	 * to decide which layout hosts the lyrics pane.
	 */
	public boolean nowPlayingInfoShown = true;
	/**
	 * These labels are the values refreshQuickActions compares the "quickAction_N" preferences
	 * against, so a change here must match the strings checked there.
	 */
	public final String[] quickActionNames = {"Add to Playlist", "Album", "Artist", "Delete", "Edit", "Share", "Favorite",
			"Voice Play", "Show Lyrics", "Edit Lyrics", "Open Search", "Sleep Timer", "Bookmark", "Equalizer",
			"Use as Ringtone", "Video Search", "Share NowPlaying", "Open QuickLyric"};

	static {
		new DecelerateInterpolator(1.9F);
		// Both interpolators are static so every fragment instance shares the same objects.
		linearOutInterpolator = new LinearOutSlowInInterpolator();
		fastOutInterpolator = new FastOutSlowInInterpolator();
		// The toolbar starts hidden for the first fragment in the process; later instances keep
		// whatever state the previous one left.
		quickActionsVisible = false;
	}

	/**
	 * Defaults to true, matching the default onActivityCreated uses when it reads the same key.
	 */
	public static boolean showQueuePosition(SharedPreferences prefs) {
		return prefs.getBoolean("show_np_queue_position", true);
	}

	/** Switch the extra info text to the next mode, returns the new mode */
	public static int cycleExtraType(FragmentActivity activity, TextView v, int currentMode) {
		// Wraps modulo 5, so mode 4 (next track) goes back to 0: for example a current mode of 4
		// yields (4 + 1) % 5 = 0.
		int newState = (currentMode + 1) % 5;

		// The view shrinks and fades over 100 ms; the end action then swaps in the text for the
		// new mode, so the caller's stored mode changes before the text does.
		v.animate().alpha(0.0F).scaleY(0.9F).scaleX(0.9F)
			.withEndAction(new ExtraTextAnimation(activity, newState, v))
			.setDuration(100L).start();

		return newState;
	}

	public static void showQuickActionsHelp(NowPlayingFragment f) {
		// Shows the hint toast only once: the flag is written before the toast, so the next call
		// finds it set.
		if (!PreferenceManager.getDefaultSharedPreferences(f.getActivity()).getBoolean("quickactions_help", false)) {
			PreferenceManager.getDefaultSharedPreferences(f.getActivity())
			.edit().putBoolean("quickactions_help", true).apply();
			BPUtils.showToast(f.getActivity(), R.string.long_press_to_change);
		}
	}

	public static boolean useColorButtons(Context c) {
		// Null context falls back to no colored buttons rather than reading preferences.
		if (c == null) {
			return false;
		}
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		return prefs.getBoolean("color_ui_now_playing_buttons", true);
	}

	/**
	 * Three stops fade from the color at alpha 0 at the top through alpha 70 to the full color at
	 * the bottom.
	 */
	public static GradientDrawable createGradient(int color) {
		return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
				new int[]{AccentColorUtils.withAlpha(color, 0),
				AccentColorUtils.withAlpha(color, 70), color});
	}

	public static int getExtraTrackType(SharedPreferences prefs) {
		return prefs.getInt("nowplaying_extra_track_type", 0);
	}

	public static void updateExtraText(final Activity a, final TextView view, final int type, Track trackChanged, String infoString) {
		// No track clears the line regardless of type; type values outside 0–4 leave the existing
		// text unchanged.
		if (trackChanged == null) {
			view.setText("");
		} else if (type == 0) { // Audio info
			view.setText(LibraryHelper.getTrackInfo(a, trackChanged));
		} else if (type == 3) {
			// Types 1, 2 and 3 all read the same details record and show a different field of it.
			view.setText(LibraryDatabase.getTrackDetails(a, trackChanged).summary);
		} else if (type == 4) { // Next song
			// Only type 4 ignores the passed track and asks for the upcoming one, so it shows
			// blank at the end of the queue.
			Track nextTrack = LibraryHelper.getUpcomingTrack(a);
			if (nextTrack != null) {
				// infoString overrides the default "Next: " prefix; the result reads prefix +
				// title + " - " + artist.
				StringBuilder builder = Utils.newBuilder(infoString == null
						? a.getString(R.string.Next) + ": " : infoString);
				builder.append(nextTrack.title);
				builder.append(" - ");
				builder.append(nextTrack.artist);
				view.setText(builder.toString());
			} else {
				view.setText("");
			}
		} else if (type == 1) {
			view.setText(LibraryDatabase.getTrackDetails(a, trackChanged).details);
		} else if (type == 2) {
			// A count of zero or less shows nothing instead of "0".
			int count = LibraryDatabase.getTrackDetails(a, trackChanged).count;
			if (count > 0) {
				view.setText(String.valueOf(count));
			} else {
				view.setText("");
			}
		}
	}

	/**
	 * Format a time in milliseconds as h:mm:ss or m:ss.
	 */
	public static String formatTime(int millis) {
		// Values above 316,000,000 ms (about 87 hours) are treated as invalid, as are negatives,
		// so formatTime(-1) is the way callers ask for the placeholder.
		if (millis < 0 || millis > 316000000)
			return "--:--";
		else if (millis == 0)
			return "0:00";
		// Integer division drops milliseconds: 59,999 ms becomes 59 s and shows as 0:59, not 1:00.
		final int time = millis / 1000;
		final int seconds = time % 60;
		int minutes = time / 60;
		StringBuilder sb = new StringBuilder(5);
		// Hours are only emitted past 59 minutes. Example: 3,725,000 ms gives 3725 s, seconds 5,
		// minutes 62, so "1:" is written, minutes becomes 2 and is padded, giving "1:02:05".
		if (minutes > 59) {
			sb.append(minutes / 60);
			sb.append(':');
			minutes = minutes % 60;
			if (minutes < 10) {
				sb.append(0);
			}
		}
		sb.append(minutes);
		sb.append(':');
		// Seconds are always padded to two digits, so 65,000 ms becomes "1:05".
		if (seconds < 10) {
			sb.append(0);
		}
		sb.append(seconds);
		return sb.toString();
	}

	/**
	 * Refreshes labels, rating, action buttons and colors for a track; the play icon is set on
	 * every call, but everything else runs only when the track id differs from currentTrackId.
	 */
	public final void updateTrackInfo(final Track currentTrack) {
		PlaybackController player = PlaybackController.instance;
		if (player.playing) {
			this.playButton.setImageDrawable(this.pauseIcon);
		} else {
			this.playButton.setImageDrawable(this.playIcon);
		}
		// A null track resets the screen and sets currentTrackId to -1, so the next real track
		// passes the change check even if its id matches the previous one.
		if (currentTrack == null) {
			this.songTitle.setText(R.string.No_Track_Loaded);
			this.artistTitle.setText("");
			if (this.albumTitle != null) {
				this.albumTitle.setText("");
			}
			this.playedTimeText.setText("0:00");
			this.totalTimeText.setText("0:00");

			if (this.extraInfoText != null) {
				this.extraInfoText.setText("");
			}
			currentTrackId = -1L;
			updateRating(null);
			return;
		}
		// Same-id calls return after the play icon update; callers that need a forced refresh
		// would first have to reset currentTrackId.
		if (currentTrack.id != this.currentTrackId) { // Don't do anything if changed to same track
			this.currentTrackId = currentTrack.id;
			// A player duration of exactly 1 is treated as not loaded yet, and the library
			// duration of the track is shown instead.
			final int duration = player.getDuration();
			if (!showCountdown) {
				if (duration == 1)
					this.totalTimeText.setText(formatTime(currentTrack.duration));
				else
					this.totalTimeText.setText(formatTime(duration));
			} else {
				updateRemainingTime();
			}

			// Durations under 10 ms or beyond the formatTime limit mark the duration invalid;
			// updateSeekTime later retries reading it and sets the seek bar max once it looks
			// valid.
			if (duration < 10 || duration > 316000000)
				invalidDuration = true;

			// Lyrics are reloaded only while the pane is visible; a hidden pane is reloaded when
			// setLyricsVisible opens it.
			if (this.lyricsScroll != null && this.lyricsScroll.getVisibility() == View.VISIBLE) {
				loadLyrics();
			}

			this.updateRating(currentTrack);
			if (this.textAnimator != null) { // Make track name animate
				textAnimator.animateIn(songTitle);
			}

			this.songTitle.setText(currentTrack.title);
			// The old artist text is captured before any update so the animation runs only when
			// the artist line actually changes.
			CharSequence oldText = this.artistTitle.getText();

			// With a separate album label the album goes there and the artist label holds only the
			// artist; otherwise the album may be appended to the artist line.
			if (showAlbumTitle && this.albumTitle != null) {
				this.albumTitle.setText(currentTrack.album);

				if (this.artistTitle != null) {
					if (textAnimator != null && (oldText == null || !oldText.equals(currentTrack.artist)))
						textAnimator.animateIn(artistTitle);
					artistTitle.setText(currentTrack.artist);
				}
			} else {
				String artistText;
				// Reached only when albumTitle is null or album display is off; the album is
				// folded into the artist line only in the first case.
				if (showAlbumTitle && currentTrack.album != null && this.artistTitle != null) {
					artistText = currentTrack.artist + " \u2013 " + currentTrack.album;
					this.artistTitle.setText(artistText);
				} else {
					artistText = currentTrack.artist;
					this.artistTitle.setText(artistText);
				}
				// Compares the whole artist line, so changing only the album also animates it.
				if (textAnimator != null && (oldText == null || !oldText.equals(artistText)))
					textAnimator.animateIn(artistTitle);
			}

			if (this.extraInfoText != null) {
				// The prefix is computed once and kept in extraTitle for later calls, including
				// onBandChanged code 12.
				if (extraTrackType == 4 && extraTitle == null)
					extraTitle = getString(R.string.Next) + ": ";

				updateExtraText(getActivity(), extraInfoText, extraTrackType, currentTrack, extraTitle);
			}
			if (this.queuePositionText != null) {
				queuePositionText.setText(player.getQueuePositionText());
			}

			// Favorite, screen-on and rotation-lock buttons show their state through alpha, which
			// depends on the new track or current settings.
			if (actionButton1 != null) {
				updateActionAlpha(1);
			}
			if (this.actionButton2 != null) {
				updateActionAlpha(2);
			}
			if (this.actionButton5 != null) {
				updateActionAlpha(5);
			}
			if (this.actionButton6 != null) {
				updateActionAlpha(6);
			}

			int dominantColor;
			// Artwork color is only looked up when some coloring feature is on; otherwise black is
			// used, which the next step turns into gray.
			if (this.usesGradientButton || colorizeSeekBar || colorizeButtons || this.colorizeText || usesCircleButton) {
				dominantColor = AlbumArtHelper.getVibrantColor(currentTrack.albumId);
				// A cache miss (-1) falls back to computing a dark vibrant color from the small
				// cover, using defaultArt when the album has no cover.
				if (dominantColor == -1) { // Not cached, load from the artwork
					if (defaultArt == null) {
						defaultArt = DefaultArtCache.getAlbumSmallArt(getActivity());
					}
					dominantColor = AlbumArtHelper.computeDarkVibrantColor(currentTrack.albumId,
							AlbumArtHelper.getSmallCover(getActivity(), currentTrack.albumId, defaultArt));
				}
				if (dominantColor == -1) {
					dominantColor = Color.BLACK;
				}
			} else {
				dominantColor = Color.BLACK;
			}
			// Black would make tinted elements vanish on the dark UI, so it is replaced by the mid
			// gray 0xFF8F8F8F.
			if (dominantColor == Color.BLACK) {
				dominantColor = 0xFF8F8F8F;
			}

			// The play button background uses the button style for Controls1/Controls2 or a circle
			// outline for ImmersiveControls, both in the artwork color.
			if (this.usesGradientButton) {
				this.playButton.setBackgroundDrawable(buttonStyle.createBackground(getActivity(), dominantColor));
			} else if (usesCircleButton) {
				this.playButton.setBackgroundDrawable(CircleDrawable.createOutlineSelector(getActivity(),
						dominantColor, dominantColor));
			}

			// Set Seekbar Color
			if (colorUiFull) {
				// Full color mode recolors everything through applyTrackColors, passing the
				// vibrant color for the seek bar; a failure is logged so the track text already
				// set stays visible.
				try {
					applyTrackColors(currentTrack, dominantColor);
				} catch (Throwable t) {
					BPUtils.logException(t);
				}
			} else if (colorizeSeekBar) {
				// The seek bar, volume bar and rating bar share one color derived by adding
				// 0xFF030303 to the artwork color through AccentColorUtils.addColors.
				dominantColor = AccentColorUtils.addColors(dominantColor, 0xFF030303);

				if (tintSeekBarFull)
					DialogUtils.tintFull(seekBar, dominantColor);
				else
					DialogUtils.tintProgress(seekBar, dominantColor);
				if (volumeSeekBar != null) {
					DialogUtils.tintFull(volumeSeekBar, dominantColor);
				}
				if (ratingBar != null) {
					DialogUtils.tintFull(ratingBar, dominantColor);
				}
			}

			// Set text colors
			if (this.colorizeText || colorizeButtons && !colorUiFull) {
				// This block runs when colorizeText is on, or when colorizeButtons is on outside
				// full color mode, since && binds before ||; a -1 color here triggers a
				// muted-color lookup from the cover.
				if (dominantColor == -1) {
					if (defaultArt == null) {
						defaultArt = DefaultArtCache.getAlbumSmallArt(getActivity());
					}
					FilteredBitmapDrawable artwork = AlbumArtHelper.getSmallCover(getActivity(), currentTrack.albumId, defaultArt);
					dominantColor = AlbumArtHelper.computeMutedColor(currentTrack.albumId, artwork);
				}
				// The base color is brightened through addColors with 0xFF232323 before use on
				// text and buttons.
				int newColor = AccentColorUtils.addColors(dominantColor != -1 ? dominantColor : Color.BLACK, 0xFF232323);

				if (this.colorizeText) {
					// Alpha levels set the hierarchy: title 255, album 166, and the artist, times,
					// queue position, extra info and queue title 130.
					songTitle.setTextColor(AccentColorUtils.withAlpha(newColor, 255));
					int subColor = AccentColorUtils.withAlpha(newColor, 130);
					artistTitle.setTextColor(subColor);
					if (this.albumTitle != null)
						this.albumTitle.setTextColor(AccentColorUtils.withAlpha(newColor, 166));
					totalTimeText.setTextColor(subColor);
					playedTimeText.setTextColor(subColor);
					if (this.queuePositionText != null)
						queuePositionText.setTextColor(subColor);
					if (this.extraInfoText != null)
						extraInfoText.setTextColor(subColor);
					if (this.playingFromText != null)
						playingFromText.setTextColor(subColor);

					if (queueTitle != null) {
						queueTitle.setTextColor(subColor);
					}
				}
				// Buttons are tinted with the same brightened color as the text; in full color
				// mode applyTrackColors has already tinted them.
				if (colorizeButtons && !colorUiFull) {
					nextButton.setColorFilter(newColor);
					prevButton.setColorFilter(newColor);
					playButton.setColorFilter(newColor);
					if (shuffleButton != null) {
						shuffleButton.setColorFilter(newColor);
					}
					if (repeatButton != null) {
						repeatButton.setColorFilter(newColor);
					}
					if (actionButton1 != null) {
						actionButton1.setColorFilter(newColor);
					}
					if (actionButton2 != null) {
						actionButton2.setColorFilter(newColor);
					}
					if (actionButton5 != null) {
						actionButton5.setColorFilter(newColor);
					}
					if (actionButton6 != null) {
						actionButton6.setColorFilter(newColor);
					}
					if (volumeUpIcon != null) {
						volumeUpIcon.setColorFilter(newColor);
					}
					if (volumeDownIcon != null) {
						volumeDownIcon.setColorFilter(newColor);
					}
					if (queueIcon != null) {
						queueIcon.setColorFilter(newColor);
					}
				}
			}
		}
	}

	/**
	 * Rebuilds the toolbar from the "quickAction_N" preferences when asked, when never built, or
	 * when the track changed; otherwise the existing buttons stay, which keeps labels such as the
	 * favorite toggle current per track.
	 */
	public final void refreshQuickActions(final boolean recreate) {
		final Activity a = getActivity();
		if (a == null) {
			return;
		}
		// With no track loaded there is nothing to act on, so the toolbar is hidden without
		// animation.
		final Track track = LibraryHelper.getNowPlayingTrack(a);
		if (track == null) {
			hideQuickActions(false);
			return;
		}

		// Storing the id before rebuilding means a second call for the same track returns without
		// work unless recreate is set.
		if (recreate || !this.quickActionsBuilt || track.id != this.lastTrackId) {
			this.lastTrackId = track.id;

			this.quickActionsBuilt = true;
			// All buttons are removed first, so the toolbar holds exactly showActions buttons
			// after the loop.
			this.quickActionsLayout.removeAllViews();

			// Tablets show four slots and phones three; the defaults for slots 4 and 5 are not
			// reached by this loop.
			final int showActions = BPUtils.isTablet(getResources()) ? 4 : 3;
			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(a);

			for (int i = 0; i < showActions; i++) {
				String defValue;
				if (i == 0) {
					defValue = "Add to Playlist";
				} else if (i == 1) {
					defValue = "Show Lyrics";
				} else if (i == 2) {
					defValue = "Favorite";
				} else if (i == 3) {
					defValue = "Edit";
				} else if (i == 4) {
					defValue = "Album";
				} else if (i == 5) {
					defValue = "Sleep Timer";
				} else {
					defValue = null;
				}

				// The stored label selects the button and the MenuActionListener2 code; a label
				// matching none of the cases produces a placeholder button with no click listener,
				// which can still be long-pressed to reassign it.
				String action = sharedPrefs.getString("quickAction_" + i, defValue);

				if (action.equals("Show Lyrics")) {
					this.addQuickActionButtonRes(R.string.Lyrics,
							new MenuActionListener2(this, 0), i);
				} else if (action.equals("Edit Lyrics")) {
					this.addQuickActionButtonRes(R.string.Lyrics_edit,
							new MenuActionListener2(this, 1), i);
				} else if (action.equals("Favorite")) {
					// The favorite label is chosen when the toolbar is built, so it reflects the
					// favorite state at that moment; onBandChanged code 9 rebuilds it.
					this.addQuickActionButtonRes(LibraryQueries.isFavorite(getActivity(), track)
							? R.string.Remove_Favorites_short : R.string.Add_To_Favorites_short,
							new MenuActionListener2(this, 2), i);
				} else if (action.equals("Open QuickLyric")) {
					this.addQuickActionButton("QuickLyric",
							new MenuActionListener2(this, 3), i);
				} else if (action.equals("Open Search")) {
					this.addQuickActionButtonRes(R.string.Search,
							new MenuActionListener2(this, 4), i);
				} else if (action.equals("Sleep Timer")) {
					this.addQuickActionButtonRes(R.string.Sleep_timer,
							new MenuActionListener2(this, 5), i);
				} else if (action.equals("Voice Play")) {
					this.addQuickActionButtonRes(R.string.voice_play,
							new MenuActionListener2(this, 6), i);
				} else if (action.equals("Equalizer")) {
					this.addQuickActionButtonRes(R.string.Equalizer,
							new MenuActionListener2(this, 7), i);
				} else if (action.equals("Artist")) {
					this.addQuickActionButtonRes(R.string.Artist,
							new MenuActionListener2(this, 8), i);
				} else if (action.equals("Album")) {
					this.addQuickActionButtonRes(R.string.Album,
							new MenuActionListener2(this, 9), i);
				} else if (action.equals("Add to Playlist")) {
					this.addQuickActionButtonRes(R.string.Add_to_Playlist,
							new MenuActionListener2(this, 10), i);
				} else if (action.equals("Edit")) {
					this.addQuickActionButtonRes(R.string.Edit,
							new MenuActionListener2(this, 11), i);
				} else if (action.equals("Delete")) {
					this.addQuickActionButtonRes(R.string.Delete,
							new MenuActionListener2(this, 12), i);
				} else if (action.equals("Video Search")) {
					this.addQuickActionButtonRes(R.string.video_search,
							new MenuActionListener2(this, 13), i);
				} else if (action.equals("Share")) {
					this.addQuickActionButtonRes(R.string.Share,
							new MenuActionListener2(this, 14), i);
				} else if (action.equals("Bookmark")) {
					this.addQuickActionButtonRes(R.string.create_bookmark,
							new MenuActionListener2(this, 15), i);
				} else if (action.equals("Use as Ringtone")) {
					this.addQuickActionButtonRes(R.string.Use_as_Ringtone,
							new MenuActionListener2(this, 16), i);
				} else if (action.equals("Share NowPlaying")) {
					this.addQuickActionButton("#NowPlaying",
							new MenuActionListener2(this, 17), i);
				} else {
					// Unknown action
					this.addQuickActionButton("ERROR, Long press me",
							null, i);
				}
			}
		}
	}

	/**
	 * Loads lyrics for the now-playing track, first from the track's own file and then from the
	 * library, then parses timestamped lines into lyricsData. With any synced lines it shows them
	 * one at a time; otherwise it shows the file or library text or a not-found message.
	 */
	public final void loadLyrics() {
		// Without a lyrics view there is nowhere to show the result, so nothing is loaded and
		// lyricsData keeps its previous value.
		if (this.lyricsView == null)
			return;

		final Track track = LibraryHelper.getNowPlayingTrack(getActivity());
		// Stays null unless a lyrics file or library entry is found; the library lookup below
		// still runs with a null track.
		String[] trackLyrics = null;
		// First check for a lyrics file
		if (track != null) {
			FileInputStream fStream = null;
			BufferedReader reader = null;

			try {
				// The track's lyrics file is read line by line as UTF-8 text; any read failure is
				// logged and the library is tried instead.
				final File inFile = track.getLyricsFile();
				// A track with no lyrics file skips straight to the library lookup.
				if (inFile != null) {
					fStream = new FileInputStream(inFile);
					reader = new BufferedReader(new InputStreamReader(fStream, "UTF-8"));
					String line = reader.readLine();
					List<String> lyricLines = null;
					// Each line of the file becomes one entry, so timestamped lines keep their
					// position.
					while (line != null) {
						if (lyricLines == null) {
							lyricLines = new ArrayList<>();
						}

						lyricLines.add(line);

						line = reader.readLine();
					}
					// An empty file counts as no lyrics, so the library is consulted next.
					if (!BPUtils.isListEmpty(lyricLines)) {
						trackLyrics = lyricLines.toArray(new String[lyricLines.size()]);
					}
				}
			} catch (Throwable t) {
				BPUtils.logException(t);
			} finally {
				// Both streams are closed in finally and any close error is swallowed, so a read
				// failure cannot stop the library fallback.
				try {
					if (reader != null) {
						reader.close();
					}
					if (fStream != null)
						fStream.close();
				} catch (Throwable t) {
				}
			}
		}

		String rawSongLyrics = null;

		// The raw text is kept for the unsynced view; file lyrics are joined with "\n" so both
		// sources display the same way.
		if (trackLyrics == null) {
			// If no lyrics file found, load from the library
			rawSongLyrics = LibraryQueries.getLyrics(getActivity(), track);
			if (rawSongLyrics != null) {
				trackLyrics = rawSongLyrics.split("\n");
			}
		} else {
			rawSongLyrics = TextUtils.join("\n", trackLyrics);
		}

		// The offset already includes the 800 ms added in onActivityCreated, so synced lines
		// appear earlier than their stamps.
		final int timeOffset = this.lyricsOffset;
		CleanRequest tempSyncData = null;

		if (!BPUtils.isArrayEmpty(trackLyrics)) {
			// Despite its name, this records that some line had several timestamps; those lines
			// are added out of order, so the list is sorted only in that case.
			boolean isSorted = false;

			try {
				for (int index = 0; index < trackLyrics.length; index++) {
					// Trimming lets indented lines still match the bracket checks below.
					String line = trackLyrics[index].trim();
					try {
						// A stamp is recognised by '[' at index 0 and ']' at index 9, which fits
						// both "[m:ss.mmm]" and "[mm:ss.xx]"; the colon position tells the two
						// apart.
						if (line.length() > 9 && line.charAt(0) == '[' && line.charAt(9) == ']') {

							// Colon at index 2 means a one-digit minute and three-digit
							// millisecond stamp. Example: "[1:23.456]Hello" gives 1 min, 23 s, 456
							// ms, which is 83,456 ms, and after an 800 ms offset 82,656 ms.
							if (line.charAt(2) == ':') {
								// Timestamp mode [m:ss.mmm]
								int minutes = Integer.parseInt(line.substring(1, 2));
								int seconds = Integer.parseInt(line.substring(3, 5));
								int millis = Integer.parseInt(line.substring(6, 9));

								String lyrics;
								if (line.length() == 9) {
									lyrics = "";
								} else {
									// Text starts after the closing bracket at index 9, so the
									// stamp and its bracket are dropped.
									lyrics = line.substring(10);

									// A second stamp right after the first means the same text
									// repeats at several times, as in
									// "[1:00.000][2:00.000]Chorus".
									if (lyrics.length() > 9 && lyrics.charAt(0) == '[' && lyrics.charAt(9) == ']') {
										// Multiple timestamps detected, add all these lines
										int[] timeStamps = new int[10];
										// The stamp array starts at 10 entries and doubles when
										// full, so any number of leading stamps is kept.
										int stampsUsed = 0;
										while (lyrics.length() > 9 && lyrics.charAt(0) == '[' && lyrics.charAt(9) == ']') {
											int stampMinutes = Integer.parseInt(lyrics.substring(1, 2));
											int stampSeconds = Integer.parseInt(lyrics.substring(3, 5));
											int stampMillis = Integer.parseInt(lyrics.substring(6, 9));

											lyrics = lyrics.substring(10);

											// Each extra stamp is converted exactly like the first
											// one, then stripped from the front so the loop can
											// test for another.
											int time = stampMillis + (stampSeconds * 1000 + stampMinutes * 60000);
											// The offset is only subtracted when the time is
											// larger, so stamps near the start never go negative:
											// 500 ms with an 800 ms offset stays 500.
											if (time > timeOffset) {
												time -= timeOffset;
											}

											int newCount = stampsUsed + 1;
											if (newCount > timeStamps.length) {
												int[] newStamps = new int[Math.max(timeStamps.length << 1, newCount)];
												System.arraycopy(timeStamps, 0, newStamps, 0, timeStamps.length);
												timeStamps = newStamps;
											}
											timeStamps[stampsUsed] = time;
											stampsUsed = newCount;
											// Any line with more than one stamp marks the list for
											// sorting after the loop.
											isSorted = true;
										}

										// Every extra stamp gets the final text left after all
										// stamps were stripped, so each repeat shows the same
										// words.
										for (int i = 0; i < stampsUsed; i++) {
											if (tempSyncData == null) {
												tempSyncData = new CleanRequest(4);
											}
											((ArrayList) tempSyncData.first).add(new PriorityItem(lyrics, timeStamps[i]));
										}
									}
								}

								// The first stamp is added last, with the same stripped text as
								// the extra stamps on this line.
								int time = seconds * 1000 + minutes * 60000 + millis;
								if (time > timeOffset) {
									time -= timeOffset;
								}

								// The CleanRequest is only created once a line parses, so lyrics
								// without valid stamps leave tempSyncData null and fall back to
								// plain text.
								if (tempSyncData == null) {
									tempSyncData = new CleanRequest(4);
								}
								((ArrayList) tempSyncData.first).add(new PriorityItem(lyrics, time));
							} else {
								// Timestamp mode [mm:ss.xx]
								int minutes = Integer.parseInt(line.substring(1, 3));
								// Here the minute has two digits and the fraction is hundredths.
								// Example: "[01:23.45]Hi" gives 1 min, 23 s and 45 hundredths, so
								// 450 + 23,000 + 60,000 = 83,450 ms, minus an 800 ms offset 82,650
								// ms.
								int seconds = Integer.parseInt(line.substring(4, 6));
								int hundredths = Integer.parseInt(line.substring(7, 9));

								String lyrics;
								if (line.length() == 9) {
									lyrics = "";
								} else {
									lyrics = line.substring(10);

									// Same multi-stamp handling as the other format, so
									// "[00:10.00][00:20.00]Chorus" yields Chorus at 9,200 ms and
									// 19,200 ms once the 800 ms offset is applied.
									if (lyrics.length() > 9 && lyrics.charAt(0) == '[' && lyrics.charAt(9) == ']') {
										// Multiple timestamps detected, add all these lines
										int[] timeStamps = new int[10];
										int stampsUsed = 0;
										while (lyrics.length() > 9 && lyrics.charAt(0) == '[' && lyrics.charAt(9) == ']') {
											int stampMinutes = Integer.parseInt(lyrics.substring(1, 3));
											int stampSeconds = Integer.parseInt(lyrics.substring(4, 6));
											int stampHundredths = Integer.parseInt(lyrics.substring(7, 9));

											lyrics = lyrics.substring(10);

											// Hundredths are scaled by 10 to milliseconds before
											// adding seconds and minutes.
											int time = stampHundredths * 10 + (stampSeconds * 1000 + stampMinutes * 60000);
											if (time > timeOffset) {
												time -= timeOffset;
											}

											int newCount = stampsUsed + 1;
											if (newCount > timeStamps.length) {
												int[] newStamps = new int[Math.max(timeStamps.length << 1, newCount)];
												System.arraycopy(timeStamps, 0, newStamps, 0, timeStamps.length);
												timeStamps = newStamps;
											}
											timeStamps[stampsUsed] = time;
											stampsUsed = newCount;
											isSorted = true;
										}

										for (int i = 0; i < stampsUsed; i++) {
											if (tempSyncData == null) {
												tempSyncData = new CleanRequest(4);
											}
											((ArrayList) tempSyncData.first).add(new PriorityItem(lyrics, timeStamps[i]));
										}
									}
								}

								// The line's own first stamp, converted with the same hundredths
								// scaling as the extra stamps.
								int time = hundredths * 10 + (seconds * 1000 + minutes * 60000);
								if (time > timeOffset) {
									time -= timeOffset;
								}

								if (tempSyncData == null) {
									tempSyncData = new CleanRequest(4);
								}
								((ArrayList) tempSyncData.first).add(new PriorityItem(lyrics, time));
							}
						} else if (line.length() > 10 && line.charAt(0) == '[') {
							if (line.charAt(10) == ':')
								continue;
						}
					} catch (NumberFormatException nfe) {
						// Skip lines with malformed timestamps
					} catch (Throwable t) {
						// Other per-line errors are logged and the loop moves on, so one bad line
						// does not drop the rest.
						BPUtils.logException(t);
					}
				}

				// Sorting relies on PriorityItem's natural order; loadLyricsHighlight needs
				// ascending times to find the current line.
				if (isSorted && tempSyncData != null) {
					// Lines with several timestamps were added out of order
					Collections.sort((ArrayList) tempSyncData.first);
				}
			} catch (Throwable t) {
				// A failure outside the per-line handlers discards all synced data, so the text
				// falls back to plain display.
				BPUtils.logException(t);
				tempSyncData = null;
			}
		}

		// Replaces any previous track's data, including with null, which turns highlighting off
		// for a track without stamps.
		this.lyricsData = tempSyncData;

		// The font size preference is read only once per fragment; -1 marks it as not yet loaded.
		if (this.lyricsFontSize == -1) {
			// Load user prefs
			String defaultSize = PreferenceManager.getDefaultSharedPreferences(getActivity())
					.getString("lyrics_font_size", "Medium");
			// Unrecognised values leave lyricsFontSize at -1, so the size set at view creation
			// stays.
			if (defaultSize == null) {
				defaultSize = "Medium";
			}

			if ("Small".equals(defaultSize))
				this.lyricsFontSize = 1;
			else if ("Medium".equals(defaultSize))
				this.lyricsFontSize = 2;
			else if ("Large".equals(defaultSize))
				this.lyricsFontSize = 3;
		}

		// Synced lyrics show one line at a time and use sizes 2 sp larger than plain text (17, 19,
		// 21 versus 14, 16, 18).
		if (this.lyricsData != null) {
			// Synced lyrics
			loadLyricsHighlight();
			// Scrolling back to the top means a new track's lyrics do not open mid-page.
			if (this.lyricsScroll != null)
				this.lyricsScroll.scrollTo(0, 0);

			if (this.lyricsFontSize == 1)
				this.lyricsView.setTextSize(17.0F);
			else if (this.lyricsFontSize == 2)
				this.lyricsView.setTextSize(19.0F);
			else if (this.lyricsFontSize == 3)
				this.lyricsView.setTextSize(21.0F);

		} else {

			if (this.lyricsScroll != null)
				this.lyricsScroll.scrollTo(0, 0);

			if (this.lyricsFontSize == 1)
				this.lyricsView.setTextSize(14.0F);
			else if (this.lyricsFontSize == 2)
				this.lyricsView.setTextSize(16.0F);
			else if (this.lyricsFontSize == 3)
				this.lyricsView.setTextSize(18.0F);

			// The not-found message only appears when neither the file nor the library had text.
			if (rawSongLyrics == null) {
				this.lyricsView.setText(R.string.Lyrics_no_found);
			} else {
				this.lyricsView.setText(rawSongLyrics);
			}
		}
	}

	/** Refresh rating bar for now playing */
	public final void updateRating(Track newTrack) {
		// Unrated tracks and no track are both drawn at one-third alpha, so an empty rating is
		// visible but dimmed.
		if (ratingBar != null) {
			int ratingNr;
			if (newTrack == null) {
				ratingNr = 0;
			} else {
				ratingNr = LibraryDatabase.getRating(getActivity(), newTrack);
			}

			ratingBar.setRating(ratingNr);
			ratingBar.setAlpha(ratingNr == 0 ? 0.33F : 1.0F);
		}
	}

	/** Set the text for the repeat button */
	public final void updateRepeatButton() {
		// Only the text toolbar variant has this label; layouts with image buttons use
		// updateShuffleRepeatButtons instead.
		if (this.repeatButtonText == null)
			return;
		// Icons are created at 30 dp once and reused; the left padding is half that size.
		if (repeatAllIcon == null) {
			int buttonSize = BPUtils.dpToPx(getActivity(), 30);

			repeatAllIcon = getActivity().getResources().getDrawable(DefaultArtCache.getRepeatIcon(getActivity()));
			repeatAllIcon.setBounds(0, 0, buttonSize, buttonSize);
			repeatOneIcon = getActivity().getResources().getDrawable(DefaultArtCache.getRepeatOneIcon(getActivity()));
			repeatOneIcon.setBounds(0, 0, buttonSize, buttonSize);
			repeatButtonText.setPadding(buttonSize / 2, 0, 0, 0);
		}
		// Repeat mode 1 is repeat all and 2 repeat one; any other value is shown as off with the
		// dimmed repeat-all icon.
		int repeatMode = PlaybackController.instance.repeatMode;
		if (repeatMode == 1) {
			repeatButtonText.setText(R.string.Repeat_All);
			repeatButtonText.setCompoundDrawables(repeatAllIcon, null, null, null);
			repeatAllIcon.setAlpha(255);
		} else if (repeatMode == 2) {
			repeatButtonText.setText(R.string.Repeat_One);
			repeatButtonText.setCompoundDrawables(repeatOneIcon, null, null, null);
			repeatAllIcon.setAlpha(255);
		} else {
			repeatButtonText.setText(R.string.Repeat_Off);
			repeatButtonText.setCompoundDrawables(repeatAllIcon, null, null, null);
			repeatAllIcon.setAlpha(80);
		}
	}

	/** Update the shuffle and repeat buttons */
	public final void updateShuffleRepeatButtons() {
		// Updates only the image-button variant; an OutOfMemoryError while loading icons shows an
		// error toast when BPUtils allows errors and leaves the buttons as they were.
		try {
			if (hasShuffleRepeatButtons()) {
				// Listeners are attached together with the first icon load, so they are set once
				// per fragment.
				if (shuffleIcon == null) {
					shuffleIcon = getActivity().getResources().getDrawable(
							DefaultArtCache.getShuffleIcon(getActivity()));
					shuffleButton.setImageDrawable(shuffleIcon);
					shuffleButton.setOnClickListener(this);
					shuffleButton.setOnLongClickListener(this);
				}
				PlaybackController player = PlaybackController.instance;
				final boolean shuffling = player.shuffleMode == 1;
				// ImageView.setAlpha(int) takes 0–255: active buttons draw at 196 and inactive at
				// 70.
				shuffleButton.setAlpha(shuffling ? 196 : 70);

				// Only the listeners and images are set here; unlike the text variant, no bounds
				// are needed because ImageView sizes its drawable.
				if (repeatAllIcon == null) {
					repeatAllIcon = getActivity().getResources().getDrawable(DefaultArtCache.getRepeatIcon(getActivity()));
					repeatOneIcon = getActivity().getResources().getDrawable(DefaultArtCache.getRepeatOneIcon(getActivity()));

					repeatButton.setOnClickListener(this);
					repeatButton.setOnLongClickListener(this);
				}
				// Repeat mode 1 and 2 show their own icon at full strength; any other mode shows
				// the repeat-all icon dimmed.
				int repeatMode = player.repeatMode;
				if (repeatMode == 1) {
					repeatButton.setImageDrawable(repeatAllIcon);
					repeatButton.setAlpha(196);
				} else if (repeatMode == 2) {
					repeatButton.setImageDrawable(repeatOneIcon);
					repeatButton.setAlpha(196);
				} else {
					repeatButton.setImageDrawable(repeatAllIcon);
					repeatButton.setAlpha(70);
				}
			}
		} catch (OutOfMemoryError e) {
			Activity a = getActivity();
			if (a != null) {
				if (BPUtils.shouldShowErrors()) {
					BPUtils.showErrorToast(a, R.string.error_loading_image);
				}
			}
		}
	}

	/** Initialize the shuffle button */
	public final void updateShuffleButton() {
		// Shuffle mode 1 means on; any other value is shown as off.
		if (shuffleButtonText == null)
			return;
		final boolean shuffle = PlaybackController.instance.shuffleMode == 1;
		shuffleButtonText.setText(shuffle ? R.string.shuffle_on : R.string.shuffle_off);

		// The icon is built at 30 dp with one-third of that as left padding, and attached once;
		// later calls only change its alpha.
		if (shuffleIcon == null) {
			shuffleIcon = getActivity().getResources().getDrawable(DefaultArtCache.getShuffleIcon(getActivity()));
			int pad = BPUtils.dpToPx(getActivity(), 30);
			shuffleIcon.setBounds(0, 0, pad, pad);
			shuffleButtonText.setCompoundDrawables(shuffleIcon, null, null, null);
			shuffleButtonText.setPadding(pad / 3, 0, 0, 0);
		}
		// Drawable alpha is 0–255, so the icon is fully opaque when on and about one-third when
		// off.
		shuffleIcon.setAlpha(shuffle ? 255 : 80);
	}

	/** Set correct color filter on buttons. */
	public final void applyColorFilter(FragmentActivity a, final ColorMatrixColorFilter cFilter) {
		// Passing null removes any earlier filter; applyTrackColors uses that when the background
		// is light.
		if (hasShuffleRepeatButtons()) {
			shuffleButton.setColorFilter(cFilter);
			repeatButton.setColorFilter(cFilter);
		}

		// Futuristic controls keep their own transport icon colors, so only the other buttons get
		// the filter.
		if (!(buttonDrawables instanceof FuturisticController)) {
			nextButton.setColorFilter(cFilter);
			prevButton.setColorFilter(cFilter);
			// Play icons that a style already draws white are left unfiltered so the filter does
			// not change them.
			if (buttonStyle == null || !buttonStyle.hasWhiteIcons(a)) {
				playButton.setColorFilter(cFilter);
			}
		}

		if (actionButton1 != null) {
			actionButton1.setColorFilter(cFilter);
		}
		if (actionButton2 != null) {
			actionButton2.setColorFilter(cFilter);
		}
		if (actionButton5 != null)
			actionButton5.setColorFilter(cFilter);
		if (actionButton6 != null)
			actionButton6.setColorFilter(cFilter);

		if (volumeDownIcon != null) {
			volumeDownIcon.setColorFilter(cFilter);
		}
		if (volumeUpIcon != null) {
			volumeUpIcon.setColorFilter(cFilter);
		}
		if (queueIcon != null) {
			queueIcon.setColorFilter(cFilter);
		}
	}

	public final void updateVolume() {
		if (volumeSeekBar != null) {
			// Volume mode 2 uses the player's own scale, which this slider shows at 0; other modes
			// read the system music stream volume.
			if (PlaybackController.instance.getVolumeMode() != 2) {
				final AudioManager audioservice = (AudioManager)
						getActivity().getSystemService(Context.AUDIO_SERVICE);
				volumeSeekBar.setProgress(audioservice.getStreamVolume(AudioManager.STREAM_MUSIC));
				return;
			}
			volumeSeekBar.setProgress(0);
		}
	}

	/** Show the remaining time of the track */
	public final void updateRemainingTime() {
		// The remaining time is formatted with a leading " - ", matching the countdown label
		// written during seeking.
		totalTimeText.setText(" - " + formatTime(PlaybackController.instance.getRemainingTime()));
	}

	/** Show or hide the repeat and shuffle toolbar */
	public final void animateQuickActions(boolean show, final boolean animate) {
		// Only layouts without repeat and shuffle image buttons get this bar; with image buttons
		// the method does nothing.
		if (!hasShuffleRepeatButtons()) {
			// The bar is created on first use, and any creation failure is logged and ends the
			// call so later code never touches a half-built layout.
			if (repeatShuffleLayout == null) {
				if (getActivity() == null) {
					return;
				}
				// Create the layout
				try {
					this.repeatShuffleLayout = new LinearLayout(getActivity());
					this.repeatShuffleLayout.setOrientation(LinearLayout.HORIZONTAL);
					this.repeatShuffleLayout.setGravity(Gravity.CENTER);
					this.repeatShuffleLayout.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.gradient_widget_bottom));
					// It starts transparent and 14 dp lower so the show animation can slide and
					// fade it in.
					this.repeatShuffleLayout.setAlpha(0.0F);
					this.repeatShuffleLayout.setTranslationY(BPUtils.dpToPx(getContext(), 14));

					// With rounded corners on, a 7 dp elevation lifts the bar above sibling views.
					if (PreferenceManager.getDefaultSharedPreferences(getActivity())
							.getBoolean("nowplaying_rounded_corner", false)) {
						ViewCompat.setElevation(repeatShuffleLayout, BPUtils.dpToPx(getActivity(), 7));
					}

					// Create the text view buttons
					this.repeatButtonText = new TextView(getActivity());
					this.shuffleButtonText = new TextView(getActivity());
					repeatButtonText.setTextSize(BPUtils.isTablet(getResources()) ? 14.0F : 13.0F);
					shuffleButtonText.setTextSize(BPUtils.isTablet(getResources()) ? 14.0F : 13.0F);
					repeatButtonText.setGravity(Gravity.CENTER);
					shuffleButtonText.setGravity(Gravity.CENTER);
					repeatButtonText.setTextColor(Color.WHITE);
					shuffleButtonText.setTextColor(Color.WHITE);

					shuffleButtonText.setOnClickListener(this);
					repeatButtonText.setOnClickListener(this);
					shuffleButtonText.setOnLongClickListener(this);
					repeatButtonText.setOnLongClickListener(this);

					shuffleButtonText.setBackground(getActivity().getDrawable(
							R.drawable.selector_gridbutton));
					repeatButtonText.setBackground(getActivity().getDrawable(
							R.drawable.selector_gridbutton));

					Typeface displayFont = TypefaceLoader.getRegular(getActivity());
					repeatButtonText.setTypeface(displayFont);
					shuffleButtonText.setTypeface(displayFont);

					// Both labels get their text and icons now, so they are correct before the bar
					// first appears.
					updateRepeatButton();
					updateShuffleButton();

					// Tablets get 54 dp rows and phones 48 dp, converted to pixels once for all
					// three children.
					int height = BPUtils.isTablet(getResources()) ? 54 : 48;
					int dens = BPUtils.dpToPx(getActivity(), height);

					// Create vertical divider
					View divider = new View(getActivity());
					divider.setBackgroundColor(0x3AFFFFFF);

					// The two labels share the width equally with weight 1, while the 1 dp divider
					// takes no weight and 60% of the row height.
					LinearLayout.LayoutParams vp = new LinearLayout.LayoutParams(0, dens, 1.0F);
					LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(0, dens, 1.0F);
					LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
							BPUtils.dpToPx(getActivity(), 1), (int) (dens * 0.6F), 0.0F);
					// Add the buttons to the layout
					this.repeatShuffleLayout.addView(repeatButtonText, vp);
					this.repeatShuffleLayout.addView(divider, params3);
					this.repeatShuffleLayout.addView(shuffleButtonText, params2);

					final int padding = BPUtils.dpToPx(getActivity(), 170);
					// The 170 dp top padding leaves the bar's visible row at the bottom of its
					// area, over the lower part of the artwork.
					this.repeatShuffleLayout.setPadding(0, padding, 0, 0);

					// Add the layout to the fragment
					RelativeLayout rl = (RelativeLayout)
							getView().findViewById(R.id.layout_controller_album);

					// The bar is added to the artwork container and pinned to its bottom edge.
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
					rl.addView(repeatShuffleLayout, lp);
				} catch (Throwable e) {
					BPUtils.logException(e);
					return;
				}
			}
			// The activity may have gone during creation; every call below needs it for resources.
			if (getActivity() == null) {
				return;
			}

			// Showing slides up to translation 0 and fades in; hiding fades out and slides 14 dp
			// down, matching the starting state set at creation.
			if (show) {
				if (animate) {
					repeatShuffleLayout.animate().alpha(1.0F).translationY(0.0F)
						.setDuration(200L).setInterpolator(linearOutInterpolator).start();
				} else {
					repeatShuffleLayout.setAlpha(1.0F);
					repeatShuffleLayout.setTranslationY(0.0F);
				}
			} else {
				if (animate) {
					repeatShuffleLayout.animate().alpha(0.0F)
						.translationY(BPUtils.dpToPx(getActivity(), 14))
						.setDuration(200L).setInterpolator(fastOutInterpolator).start();
				} else {
					repeatShuffleLayout.setAlpha(0.0F);
					repeatShuffleLayout.setTranslationY(BPUtils.dpToPx(getActivity(), 14));
				}
			}
			// In portrait the minimalistic theme dims its times and album line to 0.25 while the
			// bar is shown, so they do not compete with it.
			if (nowPlayingTheme instanceof MinimalisticTheme
					&& getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				if (animate) {
					if (!show) {
						totalTimeText.animate().alpha(1.0F).setDuration(200L).start();
						playedTimeText.animate().alpha(1.0F).setDuration(200L).start();
						if (albumTitle != null) {
							albumTitle.animate().alpha(1.0F).setDuration(200L).start();
						}
					} else {
						totalTimeText.animate().alpha(0.25F).setDuration(200L).start();
						playedTimeText.animate().alpha(0.25F).setDuration(200L).start();
						if (albumTitle != null) {
							albumTitle.animate().alpha(0.25F).setDuration(200L).start();
						}
					}
				} else {
					if (!show) {
						totalTimeText.setAlpha(1.0F);
						playedTimeText.setAlpha(1.0F);
						if (albumTitle != null) {
							albumTitle.setAlpha(1.0F);
						}
					} else {
						totalTimeText.setAlpha(0.25F);
						playedTimeText.setAlpha(0.25F);
						if (albumTitle != null) {
							albumTitle.setAlpha(0.25F);
						}
					}
				}
			}

			// The Stock2 theme dims its title and artist to 0.3 while the bar is visible.
			if (nowPlayingTheme instanceof Stock2Theme) {
				if (animate) {
					if (!show) {
						songTitle.animate().alpha(1.0F).setDuration(200L).start();
						artistTitle.animate().alpha(1.0F).setDuration(200L).start();
					} else {
						songTitle.animate().alpha(0.3F).setDuration(200L).start();
						artistTitle.animate().alpha(0.3F).setDuration(200L).start();
					}
				} else {
					if (!show) {
						songTitle.setAlpha(1.0F);
						artistTitle.setAlpha(1.0F);
					} else {
						songTitle.setAlpha(0.3F);
						artistTitle.setAlpha(0.3F);
					}
				}
			}
		}
	}

	/**
	 * Sets the icon for one action slot from its stored type; unknown types fall back to the about
	 * icon, and 22 (none) clears the image.
	 */
	public final void updateActionIcon(final int index) {
		// The view comes from getActionView, which returns null for slots 3 and 4, so this method
		// must only be called for slots 1, 2, 5 and 6.
		final ImageView imgView = getActionView(index);
		final int newAction = getActionType(index);

		if (newAction == 0) {
			imgView.setImageResource(R.drawable.ic_action_about);
		} else if (newAction == 7) {
			imgView.setImageResource(R.drawable.ic_action_equalizer);
		} else if (newAction == 10) {
			imgView.setImageResource(R.drawable.ic_action_sleeptimer);
		} else if (newAction == 12) {
			imgView.setImageResource(R.drawable.ic_action_changelog);
		} else if (newAction == 3) {
			imgView.setImageResource(R.drawable.ic_action_edit);
		} else if (newAction == 11) {
			imgView.setImageResource(R.drawable.ic_action_share);
		} else if (newAction == 13) {
			imgView.setImageResource(R.drawable.ic_search);
		} else if (newAction == 2) {
			imgView.setImageResource(R.drawable.ic_action_add);
		} else if (newAction == 4) {
			imgView.setImageResource(R.drawable.ic_action_trash);
		} else if (newAction == 6) {
			imgView.setImageResource(R.drawable.ic_action_artists);
		} else if (newAction == 5) {
			imgView.setImageResource(R.drawable.ic_action_album);
		} else if (newAction == 8) { // Favorite
			imgView.setImageResource(R.drawable.ic_action_favorite);
			// Toggle actions (favorite, screen on, rotation lock) also refresh their alpha so the
			// icon shows the current state.
			updateActionAlpha(index);
		} else if (newAction == 1) { // Lyrics
			imgView.setImageResource(R.drawable.ic_action_lyrics);
		} else if (newAction == 9) {
			imgView.setImageResource(R.drawable.ic_action_changelog);
		} else if (newAction == 14) {
			imgView.setImageResource(R.drawable.ic_settings_white_24dp);
		} else if (newAction == 16) {
			imgView.setImageResource(R.drawable.ic_action_video);
		} else if (newAction == 15) {
			imgView.setImageResource(R.drawable.ic_action_down);
		} else if (newAction == 17) { // Sliding menu
			imgView.setImageResource(R.drawable.ic_menu_white_24dp);
		} else if (newAction == 18) { // VoicePlay
			imgView.setImageResource(R.drawable.ic_action_voice);
		} else if (newAction == 19) { // Share status
			imgView.setImageResource(R.drawable.ic_action_share);
		} else if (newAction == 20) { // Rewind
			imgView.setImageResource(R.drawable.ic_rewind_10);
		} else if (newAction == 22) { // None
			imgView.setImageDrawable(null);
		} else if (newAction == 21) { // Fast forward
			imgView.setImageResource(R.drawable.ic_forward_10);
		} else if (newAction == 23) { // Always on screen
			imgView.setImageResource(R.drawable.ic_action_screen_always_on);
			updateActionAlpha(index);
		} else if (newAction == 25) { // Lock orientation
			imgView.setImageResource(R.drawable.ic_action_refresh);
			updateActionAlpha(index);
		} else if (newAction == 26) { // Bookmark
			imgView.setImageResource(R.drawable.ic_bookmark);
		} else if (newAction == 27) { // Queue
			imgView.setImageResource(R.drawable.ic_action_playlists);
		} else if (newAction == 24) { // Cast
			imgView.setImageResource(R.drawable.ic_action_cast);

			try {
				FragmentActivity a = getActivity();
				// The cast slot counts only in translucent mode and outside the search and genre
				// activities; failures from the cast to NowPlayingBaseActivity are logged.
				final boolean needButton = a != null && ((NowPlayingBaseActivity) a).isTranslucentMode()
						&& !(a instanceof SearchActivity) && !(a instanceof GenreActivity);

				if (needButton && (index == 5 || index == 6)) {
					showingCast = true;
				} else {
					showingCast = false;
				}
			} catch (Throwable t) {
				BPUtils.logException(t);
			}
		} else {
			imgView.setImageResource(R.drawable.ic_action_about);
		}
	}

	/**
	 * In the fancy layout, the activity is told which inner view scrolls: the lyrics pane while it
	 * is shown, otherwise none.
	 */
	public final void scrollableViewUpdate() {
		if (isFancyLayout) {
			final NowPlayingBaseActivity a = (NowPlayingBaseActivity) getActivity();
			if (a != null) {
				if (lyricsScroll != null && lyricsScroll.getVisibility() != View.GONE) {
					a.setScrollableView2(lyricsScroll);
				} else {
					a.setScrollableView2(null);
				}
			}
		}
	}

	/** Show or hide the lyrics view and dim the quickactions toolbar. */
	public final void setLyricsVisible(final boolean visible, final boolean animate) {
		// Stored statically before any view work, so loadLyricsHighlight and a later recreation
		// see the new state.
		isLyricsVisible = visible;

		if (visible) {
			// The lyrics pane is created only once; later calls just reload the text and change
			// visibility.
			if (this.lyricsView == null) {
				this.lyricsView = new TextView(getActivity());
				lyricsView.setGravity(Gravity.CENTER);
				lyricsView.setTextSize(BPUtils.isTablet(getResources()) ? 18.0F : 16.0F);
				lyricsView.setTypeface(TypefaceLoader.getRegular(getActivity()));
				lyricsView.setTextColor(Color.WHITE);

				// Loaded before padding and placement; lyricsScroll is still null here, so
				// loadLyrics skips its scroll reset.
				loadLyrics();

				int pad = BPUtils.dpToPx(getActivity(), 16);
				// The status bar height is added to the padding so the text is not hidden under a
				// translucent status bar.
				if (statusBarPadding > 0)
					pad += statusBarPadding;
				lyricsView.setPadding(pad, pad, pad, pad / 2);
				RelativeLayout parentLayout;
				// Compact themes in landscape with the info panel shown place lyrics in their own
				// area; otherwise they cover the artwork container.
				if (isCompactStyle() && isLandscape && nowPlayingInfoShown) {
					parentLayout = (RelativeLayout) getView().findViewById(R.id.layout_lyrics);
				} else {
					parentLayout = (RelativeLayout) getView()
							.findViewById(R.id.layout_controller_album);
				}
				FrameLayout.LayoutParams pane = new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				RelativeLayout.LayoutParams pane2 = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);

				this.lyricsScroll = new ScrollView(getActivity());
				lyricsView.setOnClickListener(this);
				lyricsView.setOnLongClickListener(new PlayerLongClickListener(this, 0));
				// The dark translucent background is skipped only for compact themes in landscape,
				// where the lyrics have their own area.
				if (!isLandscape || !isCompactStyle()) {
					lyricsScroll.setBackgroundColor(getResources()
							.getColor(R.color.translucent_light_black));
				}
				lyricsScroll.addView(lyricsView, pane);
				// Filling the viewport lets short lyrics stay centred vertically in the full pane.
				lyricsScroll.setFillViewport(true);

				if (PreferenceManager.getDefaultSharedPreferences(getActivity())
						.getBoolean("nowplaying_rounded_corner", false)) {
					lyricsScroll.setElevation(BPUtils.dpToPx(getActivity(), 6));
				}

				// The pane fills its parent; scrollableViewUpdate then tells a fancy-layout
				// activity about the new scrollable view.
				parentLayout.addView(lyricsScroll, pane2);
				scrollableViewUpdate();
			} else {
				// Simply reload the lyrics
				loadLyrics();
			}

			// The fade-in listener is given code 0; without animation the pane is shown at once
			// and the scrollable view updated directly.
			if (animate) {
				Animation anim = new AlphaAnimation(0.0F, 1.0F);
				anim.setDuration(200L);
				anim.setAnimationListener(new AnimationEndListener(this, 0));
				lyricsScroll.startAnimation(anim);
			} else {
				lyricsScroll.setVisibility(View.VISIBLE);
				scrollableViewUpdate();
			}

		} else {
			// Hiding only acts on a visible pane, so repeated hide calls do nothing.
			final ScrollView lyricsScrollView = this.lyricsScroll;
			if (lyricsScrollView != null && lyricsScrollView.getVisibility() == View.VISIBLE) {
				if (animate) {
					Animation anim = new AlphaAnimation(1.0F, 0.0F);
					anim.setDuration(200L);
					// Code 1 tells the end listener this was the hide animation.
					anim.setAnimationListener(new AnimationEndListener(this, 1));
					lyricsScroll.startAnimation(anim);
				} else {
					lyricsScroll.setVisibility(View.GONE);
					scrollableViewUpdate();
				}
			}
		}

		// While the toolbar stays open beside the lyrics, it is dimmed to 0.25 when lyrics show
		// and restored to 1.0 when they hide.
		if (quickActionsVisible && !quickActionsCloseOnSelect && lyricsScroll != null) {
			final float mAlpha = visible ? 0.25F : 1.0F;
			if (animate) {
				quickActionsLayout.animate().alpha(mAlpha).setDuration(200L).start();
				return;
			}
			quickActionsLayout.setAlpha(mAlpha);
		}
	}

	/**
	 * Slide the seekbar to a new position.
	 */
	public final void setSeekProgress(final int progress) {
		// Used by every path that moves the playback position so the bar and the player agree.
		this.seekBar.setProgress(progress);
	}

	/**
	 * Lists the assignable actions as (label, action id) pairs; the chosen id is saved for slot
	 * index through ActionDialogClickListener, using the ids that onQuickAction and
	 * updateActionIcon understand.
	 */
	public final void showActionPicker(final int index) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.select_action);
		builder.setCancelable(true);

		// Get the list of actions
		ArrayList<ListPosition> actions = new ArrayList<>();
		actions.add(new ListPosition(R.string.Equalizer, 7));
		actions.add(new ListPosition(R.string.Sleep_timer, 10));
		actions.add(new ListPosition(R.string.Search, 13));
		actions.add(new ListPosition(R.string.Share, 11));
		actions.add(new ListPosition(R.string.Edit, 3));
		actions.add(new ListPosition(R.string.Add_To_Favorites, 8));
		actions.add(new ListPosition(R.string.Add_to_Playlist, 2));
		actions.add(new ListPosition(R.string.voice_play, 18));
		actions.add(new ListPosition(R.string.Delete, 4));
		actions.add(new ListPosition(R.string.Lyrics_show, 1));
		actions.add(new ListPosition(R.string.Lyrics_edit, 12));
		actions.add(new ListPosition(R.string.Artist, 6));
		actions.add(new ListPosition(R.string.Album, 5));
		actions.add(new ListPosition(R.string.Settings, 14));
		actions.add(new ListPosition(R.string.video_search, 16));
		actions.add(new ListPosition(R.string.close_nowplaying, 15));
		actions.add(new ListPosition(R.string.pref_sliding_left_menu, 17));
		actions.add(new ListPosition(R.string.fast_forward, 21));
		actions.add(new ListPosition(R.string.rewind, 20));
		actions.add(new ListPosition(R.string.share_now_playing_status, 19));

		// Bookmarks are offered only in the full version.
		if (LibraryDatabase.isFullVersion(getActivity())) {
			actions.add(new ListPosition(R.string.create_bookmark, 26));
		}

		// Screen-on and rotation-lock are toggles whose state updateActionAlpha shows; 22 (none)
		// is placed last.
		actions.add(new ListPosition(R.string.screen_always_on, 23));
		actions.add(new ListPosition(R.string.screen_rotation_lock, 25));
		actions.add(new ListPosition(R.string.play_queue, 27));
		actions.add(new ListPosition(R.string.none, 22));

		builder.setAdapter(new DialogRowAdapter(getActivity(), actions, 1),
				new ActionDialogClickListener(this, actions, index, 1));

		builder.setNegativeButton(android.R.string.cancel, null);
		AlertDialog dialog = builder.create();
		DialogUtils.styleDialog(dialog, getActivity());
		dialog.show();
	}

	/**
	 * Shows the top toolbar by sliding it to translation 0 and fading it in, then shows the
	 * repeat/shuffle bar through animateQuickActions.
	 */
	public final void showQuickActions(final boolean animate) {
		if (animate) {
			quickActionsLayout.animate().alpha(1.0F).translationY(0.0F)
			.setDuration(200L).setInterpolator(linearOutInterpolator).start();
		} else {
			quickActionsLayout.setAlpha(1.0F);
			quickActionsLayout.setTranslationY(0.0F);
		}

		// Set before animateQuickActions so code that checks the flag during the animation already
		// sees the toolbar as visible.
		quickActionsVisible = true;

		animateQuickActions(true, animate);
	}

	/**
	 * Shows toggle state by alpha: favorite (8) and screen-on (23) are dimmed to 0.3 when off,
	 * rotation lock (25) is dimmed when locked, and other types are left unchanged.
	 */
	public final void updateActionAlpha(final int index) {
		View favView = getActionView(index);

		int type;
		if (index == 1) {
			type = this.action1Type;
		} else if (index == 2) {
			type = this.action2Type;
		} else if (index == 3) {
			type = this.action3Type;
		} else if (index == 5) {
			type = this.action5Type;
		} else if (index == 6) {
			type = this.action6Type;
		} else if (index == 4) {
			type = this.action4Type;
		} else {
			type = 0;
		}

		// With no track loaded, the favorite button is dimmed rather than left at its previous
		// track's state.
		if (type == 8 && favView != null) {
			// Favorite
			Track track = LibraryHelper.getNowPlayingTrack(getActivity());
			if (track != null) {
				favView.setAlpha(!LibraryQueries.isFavorite(getActivity(), track) ? 0.3F : 1.0F);
				return;
			}
			favView.setAlpha(0.3F);
			return;
		}
		if (type == 23 && favView != null) {
			favView.setAlpha(!Prefs.isScreenAlwaysOn(getActivity()) ? 0.3F : 1.0F);
			return;
		}
		if (type == 25 && favView != null) {
			favView.setAlpha(Prefs.isRotationLocked(getActivity()) ? 0.3F : 1.0F);
		}
	}

	/**
	 * Only slots with a view get refreshed, since getActionView has no view for slots 3 and 4.
	 */
	public final void updateAllActionAlpha() {
		if (actionButton1 != null) {
			updateActionAlpha(1);
		}
		if (actionButton2 != null) {
			updateActionAlpha(2);
		}
		if (actionButton5 != null) {
			updateActionAlpha(5);
		}
		if (actionButton6 != null) {
			updateActionAlpha(6);
		}
	}

	/** Refresh the played time and the seek bar from the player */
	public final void updateSeekTime() {
		// While the user holds the seek bar the player position is not pushed to it, so the thumb
		// stays under the finger.
		if (this.seekBar.isPressed()) {
			return;
		}

		PlaybackController player = PlaybackController.instance;
		// A paused player makes this a no-op, leaving the last position shown.
		if (!player.playing)
			return;

		// An invalid duration is re-read on each tick: values above the formatTime limit keep the
		// placeholder, and anything over 50 ms becomes the new seek bar max and clears the flag.
		if (invalidDuration) {
			final int trackDuration = player.getDuration();
			if (trackDuration > 316000000) {
				if (!showCountdown)
					totalTimeText.setText(formatTime(-1));
				invalidDuration = true;
			} else if (trackDuration > 50) {
				seekBar.setMax(trackDuration);
				if (!showCountdown)
					totalTimeText.setText(formatTime(trackDuration));
				invalidDuration = false;
			}
		}

		int progress = player.getPosition();
		// A position beyond the formatTime limit shows the placeholder and marks the duration
		// invalid so the next tick rechecks it.
		if (progress > 316000000) {
			playedTimeText.setText(formatTime(-1));
			invalidDuration = true;
		} else {
			playedTimeText.setText(formatTime(progress));
			if (showCountdown) {
				updateRemainingTime();
			}
		}
		setSeekProgress(progress);
		// The lyrics line is advanced on each tick; it returns at once when lyrics are hidden or
		// unsynced.
		loadLyricsHighlight();
	}

	/**
	 * Processes changes in the playback service.
	 *
	 * @param what the cause of the update
	 */
	@Override
	public final void onBandChanged(final int what) {
		// Codes from the player: 1 new track, 8 track info, 2 play state, 21 repeat, 12 shuffle or
		// queue, 15 artwork slots, 9 favorites/actions, 38 position, 18 volume, 25 volume mode; 7
		// and other codes do nothing.
		switch (what) {
		case 1: {
			final Track currentTrack = LibraryHelper.getNowPlayingTrack(getActivity());
			updateTrackInfo(currentTrack);
			// The artwork pager slots are refreshed alongside the labels so the neighbouring
			// covers match the new queue position.
			albumPager.updateSlots();

			PlaybackController player = PlaybackController.instance;
			int duration = player.getDuration();

			// A player duration under 3 ms means it is not ready; the library duration is used as
			// the max and the duration is marked invalid for updateSeekTime to retry.
			if (duration < 3 && currentTrack != null) {
				seekBar.setMax(currentTrack.duration);
				invalidDuration = true;
			} else {
				seekBar.setMax(duration);
			}

			setSeekProgress(player.getPosition());
			// The toolbar is rebuilt without force so it only changes when the track id differs.
			if (quickActionsVisible) {
				refreshQuickActions(false);
			}
			break;
		}
		case 8:
			updateTrackInfo(LibraryHelper.getNowPlayingTrack(getActivity()));
			break;
		case 7:
			break;
		case 2:
			if (!PlaybackController.instance.playing) { // Update play button icon
				this.playButton.setImageDrawable(playIcon);
			} else {
				this.playButton.setImageDrawable(pauseIcon);
			}
			break;
		// Code 21 updates whichever repeat control the layout has.
		case 21:
			if (hasShuffleRepeatButtons()) {
				updateShuffleRepeatButtons();
			} else {
				updateRepeatButton();
			}
			break;
		// Code 12 also refreshes the queue position and, in next-track mode, the extra info line,
		// since shuffling changes what plays next.
		case 12:
			if (hasShuffleRepeatButtons()) {
				updateShuffleRepeatButtons();
			} else {
				updateShuffleButton();
			}
			if (queuePositionText != null) {
				queuePositionText.setText(PlaybackController.instance.getQueuePositionText());
			}

			if (extraTrackType == 4) {
				updateExtraText(getActivity(), extraInfoText, extraTrackType,
						LibraryHelper.getNowPlayingTrack(getActivity()), extraTitle);
			}
			break;
		case 15:
			albumPager.updateSlots();
			break;
		// A forced rebuild updates labels such as the favorite toggle, then all action buttons
		// update their alpha.
		case 9:
			if (quickActionsVisible) {
				refreshQuickActions(true);
			}

			updateAllActionAlpha();
			break;
		// Code 38 only rewrites the played time; the seek bar waits for the next tick.
		case 38:
			if (this.playedTimeText != null) {
				this.playedTimeText.setText(formatTime(PlaybackController.instance.getPosition()));
			}
			break;
		case 18:
			updateVolume();
			break;
		// When the volume mode changes the slider's range and listener are rebuilt before its
		// value is read.
		case 25:
			if (volumeSeekBar != null) {
				final AudioManager audioservice = (AudioManager)
						getActivity().getSystemService(Context.AUDIO_SERVICE);
				setupVolumeSlider(audioservice);
				updateVolume();
			}
			break;
		}
	}

	/**
	 * Make sure that nowplaying view is above others if layout is not correct
	 */
	public final void ensureNowPlayingView() {
		// The background view is looked up first; only when the layout has none and the artwork's
		// parent is a RelativeLayout is a full-size view created.
		nowPlayingBackground = getView().findViewById(R.id.layout_nowplaying);
		if (nowPlayingBackground == null) {
			ViewGroup albumParent = (ViewGroup) albumPager.getParent();
			int index = albumParent.indexOfChild(albumPager);
			if (albumParent instanceof RelativeLayout) {
				nowPlayingBackground = new View(getActivity());
				final RelativeLayout.LayoutParams pane = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				// Inserting at index + 1 puts the new view just above the artwork in drawing
				// order, so the gradient paints over the cover.
				albumParent.addView(nowPlayingBackground, index + 1, pane);
			}
		}
	}

	/** Add a button to the quick actions toolbar.
	 * @param text		String of text, not resource
	 * @param listener	Button click listener
	 * @param index		List position. 0 is leftmost
	 * @return			The TextView generated.
	 */
	public final TextView addQuickActionButton(final String text, final View.OnClickListener listener,
			final int index) {
		final TextView textView = new TextView(getActivity());

		// Style the view
		textView.setTextColor(Color.WHITE);
		textView.setGravity(Gravity.CENTER);
		// Tablets use 14 sp and phones 11 sp; each button gets equal width with weight 1.
		textView.setTextSize(BPUtils.isTablet(getResources()) ? 14.0F : 11.0F);
		textView.setAllCaps(true);
		textView.setTypeface(TypefaceLoader.getTitle(getActivity()));

		// Add the text to the view
		textView.setText(text);

		// A null listener leaves the button without a click action, as for the placeholder button.
		textView.setOnClickListener(listener);
		textView.setBackground(getActivity().getDrawable(R.drawable.selector_gridbutton));
		// Every button can be long-pressed to change the action stored for its position.
		textView.setOnLongClickListener(new QuickActionLongClickListener(this, index));

		// Add the new button to the layout
		this.quickActionsLayout.addView(textView, new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.MATCH_PARENT, 1.0F));

		return textView;
	}

	/** Create and add a new button to the quickactions toolbar.
	 *
	 * @param resID		String resource ID
	 * @param onClick	Click listener
	 * @param index		Position in list. 0 is left of the toolbar
	 */
	public final void addQuickActionButtonRes(final int resID,
			final View.OnClickListener onClick, int index) {
		// A resource-id wrapper so refreshQuickActions can pass string resources; the text is
		// resolved once, when the button is made.
		this.addQuickActionButton(getString(resID), onClick, index);
	}

	/**
	 * Recolors the whole screen from the album art for full color mode: a dominant background
	 * color, a contrasting color for text and buttons, and optionally a seek bar color; seekColor
	 * -1 leaves the seek and volume bars alone.
	 */
	public final void applyTrackColors(final Track currentTrack, int seekColor) {
		long albumId;
		if (currentTrack != null) {
			albumId = currentTrack.albumId;
		} else {
			albumId = -1L;
		}
		// A null track looks up album id -1, and a cache miss there leaves the color black.
		int dominantColor = AlbumArtHelper.getDominantColor(albumId);
		if (dominantColor == -1) {
			// Not in the cache
			dominantColor = Color.BLACK;
			if (currentTrack != null) {
				try {
					if (defaultArt == null) {
						defaultArt = DefaultArtCache.getAlbumSmallArt(getActivity());
					}
					// Albums flagged by hasCoverFlag use the default art directly instead of
					// loading a cover; any failure is ignored and black remains.
					FilteredBitmapDrawable artwork = !AlbumArtHelper.hasCoverFlag(albumId)
							? AlbumArtHelper.getSmallCover(getActivity(), albumId, defaultArt) : defaultArt;
					dominantColor = AlbumArtHelper.computeDominantColor(currentTrack.albumId, artwork);
				} catch (Throwable e) {
				}
			}
		}

		// Compact themes get a four-stop top-to-bottom fade, landscape uses createGradient, and
		// other layouts fade left to right so the color grows toward one side.
		if (nowPlayingBackground != null) {
			if (isCompactStyle()) {
				nowPlayingBackground.setBackgroundDrawable(new GradientDrawable(
						GradientDrawable.Orientation.TOP_BOTTOM,
						new int[]{AccentColorUtils.withAlpha(dominantColor, 0),
						AccentColorUtils.withAlpha(dominantColor, 90),
						AccentColorUtils.withAlpha(dominantColor, 220),
						dominantColor}));
			} else if (isLandscape) {
				nowPlayingBackground.setBackgroundDrawable(createGradient(dominantColor));
			} else {
				nowPlayingBackground.setBackgroundDrawable(new GradientDrawable(
						GradientDrawable.Orientation.LEFT_RIGHT,
						new int[]{AccentColorUtils.withAlpha(dominantColor, 0),
						AccentColorUtils.withAlpha(dominantColor, 70),
						dominantColor}));
			}
		}

		// The contrasting color is used at full strength for the title and buttons and at alpha
		// 128 for secondary text.
		int invertedColor = AlbumArtHelper.getContrastingColor(dominantColor, albumId);
		int subTextColor2 = AccentColorUtils.withAlpha(invertedColor, 128);

		// A light background (not dark) removes the white filter from buttons; a dark one applies
		// it, before the contrasting tint is set below.
		final boolean midLight = !AccentColorUtils.isDarkColor(dominantColor);

		FragmentActivity a = getActivity();
		songTitle.setTextColor(invertedColor);
		artistTitle.setTextColor(subTextColor2);

		// Immersive2 puts a translucent band behind the title and artist: white on dark art, black
		// on light art.
		if (this.nowPlayingTheme instanceof Immersive2Theme) {
			int background;
			if (!midLight) {
				background = 0xBBFFFFFF;
			} else {
				background = 0xBB000000;
			}
			songTitle.setBackgroundColor(background);
			artistTitle.setBackgroundColor(background);
		}

		if (playingFromText != null) {
			playingFromText.setTextColor(subTextColor2);
		}
		if (albumTitle != null) {
			albumTitle.setTextColor(subTextColor2);
		}
		if (extraInfoText != null) {
			extraInfoText.setTextColor(subTextColor2);
		}
		if (queuePositionText != null) {
			queuePositionText.setTextColor(subTextColor2);
		}
		if (queueTitle != null) {
			queueTitle.setTextColor(subTextColor2);
		}
		totalTimeText.setTextColor(subTextColor2);
		playedTimeText.setTextColor(subTextColor2);

		if (!isLandscape) {
			if (this.seekTimeText != null)
				this.seekTimeText.setTextColor(invertedColor);
		}

		// applyColorFilter is called first so the setColorFilter calls that follow override it
		// with the contrasting color.
		if (!midLight) {
			// Apply white filter
			applyColorFilter(a, Palette2.whiteFilter);
		} else {
			// Remove white filter
			applyColorFilter(a, null);
		}

		FragmentActivity activity = getActivity();
		nextButton.setColorFilter(invertedColor);
		prevButton.setColorFilter(invertedColor);
		// As in applyColorFilter, a play icon that the style draws white keeps its own color.
		if (buttonStyle == null || !buttonStyle.hasWhiteIcons(activity)) {
			playButton.setColorFilter(invertedColor);
		}

		if (shuffleButton != null) {
			shuffleButton.setColorFilter(invertedColor);
		}
		if (repeatButton != null) {
			repeatButton.setColorFilter(invertedColor);
		}
		if (actionButton1 != null) {
			actionButton1.setColorFilter(invertedColor);
		}
		if (actionButton2 != null) {
			actionButton2.setColorFilter(invertedColor);
		}
		if (actionButton5 != null) {
			actionButton5.setColorFilter(invertedColor);
		}
		if (actionButton6 != null) {
			actionButton6.setColorFilter(invertedColor);
		}
		if (volumeDownIcon != null) {
			volumeDownIcon.setColorFilter(invertedColor);
		}
		if (volumeUpIcon != null) {
			volumeUpIcon.setColorFilter(invertedColor);
		}
		if (queueIcon != null) {
			queueIcon.setColorFilter(invertedColor);
		}

		// Masking with 0x44FFFFFF keeps the RGB and caps the alpha: 0xFF102030 becomes 0x44102030
		// for the pressed fill.
		if (usesCircleButton) {
			playButton.setBackgroundDrawable(CircleDrawable.createOutlineSelector(getActivity(),
					invertedColor, 0x44FFFFFF & invertedColor));
		}

		if (ratingBar != null) {
			DialogUtils.tintProgress(ratingBar, invertedColor);
		}

		// When the seek color is too close to the background (contrast under 1.656) the secondary
		// text color is used instead, then brightened by addColors with 0xFF030303.
		if (colorizeSeekBar && seekColor != -1) {
			// Apply seek bar color, fall back to the text color on low contrast
			int barColor = AccentColorUtils.addColors(
					ColorUtils.calculateContrast(dominantColor, seekColor) < 1.656 ? subTextColor2 : seekColor,
					0xFF030303);
			if (tintSeekBarFull)
				DialogUtils.tintFull(seekBar, barColor);
			else
				DialogUtils.tintProgress(seekBar, barColor);

			if (volumeSeekBar != null) {
				DialogUtils.tintFull(volumeSeekBar, barColor);
			}
		}
	}

	/**
	 * Slot 1 reads "favorite_action"; other slots read a key derived by Utils.concatIntString.
	 * Type 24 is reported as 0, so it opens the picker.
	 */
	public final int getActionType(final int index) {
		// Read user prefs
		final int value = PreferenceManager.getDefaultSharedPreferences(getActivity())
				.getInt(index != 1 ? Utils.concatIntString(index, "favorite_action") : "favorite_action", 0);

		// Stored cast actions (24) are reported as 0 so the slot shows the about icon and opens
		// the picker.
		if (value == 24) {
			return 0;
		}

		return value;
	}

	/**
	 * Maps slot numbers to their views; slots 3, 4 and -1 have none and yield null, which every
	 * caller tests.
	 */
	public final ImageView getActionView(final int index) {
		if (index == -1) {
			return null;
		}
		if (index == 1) {
			return actionButton1;
		}
		if (index == 2) {
			return actionButton2;
		}
		if (index == 3) {
			return null;
		}
		if (index == 5) {
			return actionButton5;
		}
		if (index == 6) {
			return actionButton6;
		}
		return null;
	}

	/**
	 * Finds and configures every view after the layout is inflated; it must run before onResume,
	 * which uses seekBar, albumPager and handler set here, and it calls super only at the end.
	 */
	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		final View v = getView();
		final FragmentActivity a = getActivity();
		final Typeface typeface = TypefaceLoader.getRegular(a);

		// The handler is created here, so long presses and onResume cannot post before this method
		// has run.
		handler = new Handler();

		// Some values come from Prefs when it is loaded and fall back to defaults otherwise;
		// Prefs.load is called after the first read.
		showAlbumTitle = !Prefs.isLoaded(a) ? true : Prefs.prefs.getBoolean("show_album_title", true);
		// Read user prefs
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(a);
		quickActionsEnabled = sharedPrefs.getBoolean("enable_quick_actions", true);
		Prefs.load(a);
		// Disabling quick actions also resets the shared static flag so no later fragment restores
		// the toolbar.
		if (!quickActionsEnabled) {
			quickActionsVisible = false;
		}

		// Any host that is not MainActivityBase counts as standalone, which changes how the
		// equalizer action leaves the screen.
		this.isStandalone = !(a instanceof MainActivityBase);

		this.albumImage = (ImageView) getView().findViewById(R.id.img_controller_album);
		this.seekBar = (SeekBar) v.findViewById(R.id.progressbar_musicbar);

		gesturesEnabled = !Prefs.isLoaded(a) ? true : Prefs.prefs.getBoolean("nowplaying_gestures", true);

		colorizeSeekBar = Prefs.isSeekBarColored(a);

		// colorizeText is only read when full color mode is off, so it stays false in that mode.
		if (!(colorUiFull = Prefs.isFullColorUi(a))) {
			colorizeText = sharedPrefs.getBoolean("color_ui_now_playing_text", false);
		}

		colorizeButtons = useColorButtons(a);

		showCountdown = sharedPrefs.getBoolean("now_playing_show_countdown", false);
		this.isLandscape = BPUtils.isLandscape(getResources());

		// Landscape Concept turns off seek bar coloring; landscape Concept2 and Concept3 swap in
		// their own progress drawable.
		if (this.nowPlayingTheme instanceof ConceptTheme && isLandscape) {
			colorizeSeekBar = false;
		} else if ((this.nowPlayingTheme instanceof Concept2Theme
				|| this.nowPlayingTheme instanceof Concept3Theme) && isLandscape) {
			final Drawable pd = a.getResources().getDrawable(
					R.drawable.progress_concept2_progress,
					getActivity().getTheme());
			seekBar.setProgressDrawable(pd);
		}

		if (isLandscape) {
			tintSeekBarFull = !(this.nowPlayingTheme instanceof Concept2Theme)
					&& !(this.nowPlayingTheme instanceof Concept3Theme);
		} else {
			tintSeekBarFull = true;
		}

		// Without loaded Prefs the artwork does not animate on next/previous.
		albumPagerAnimate = !Prefs.isLoaded(a) ? false
				: Prefs.prefs.getBoolean("album_pager_animate", BPUtils.animationsDefault);

		// The artwork view takes the ImageView's exact child index so it keeps the same place in
		// the layout.
		final ViewGroup albumParent = (ViewGroup) albumImage.getParent();
		int index = albumParent.indexOfChild(albumImage);
		albumParent.removeView(albumImage);
		albumPager = new ArtworkView(a);

		// mainLayout is set only in the fancy layout, so the queue panel wiring below applies only
		// there.
		if (mainLayout != null) {
			this.queueTitle = (TextView) v.findViewById(R.id.tv_queueslideup_title);
			this.queueIcon = (ImageView) v.findViewById(R.id.img_queueslideup);
			queuePanel = (SlidingUpPanelLayout) v.findViewById(R.id.slideup_queue);

			if (a instanceof NowPlayingBaseActivity) {
				final View lv = queuePanel.findViewById(R.id.list_playqueue);
				final View fixedLayout = queuePanel.findViewById(R.id.layout_queuecontroller);

				FragmentActivity a2 = getActivity();
				// In translucent mode the status bar height is added to the queue header, and
				// statusBarPadding is kept for the toolbar and lyrics later.
				if (a2 != null && ((NowPlayingBaseActivity) a2).isTranslucentMode()
						&& !(a2 instanceof SearchActivity) && !(a2 instanceof GenreActivity)) {
					this.statusBarPadding = BPUtils.getStatusBarHeight(a);
					BPUtils.addHeight(this.statusBarPadding, fixedLayout);
					this.queueTitle.setPadding(0, this.statusBarPadding, 0, 0);
				}

				NowPlayingBaseActivity baseActivity = (NowPlayingBaseActivity) a;
				// The activity learns which view scrolls for the sliding panel; the panel itself
				// scrolls the queue list.
				baseActivity.setScrollableView1(fixedLayout);
				scrollableViewUpdate();
				queuePanel.setScrollableView((DragSortListView) lv);

				queuePanel.addPanelSlideListener(new PlayerPanelListener(this, baseActivity, lv, fixedLayout));
			}
		}

		this.albumPager.setGesturesEnabled(gesturesEnabled);
		this.albumPager.setOnClickListener(this);
		this.albumPager.setListener(this);

		// Added after its listeners are set, at the index freed by removing albumImage.
		albumParent.addView(this.albumPager, index);

		// Shuffle and Repeat Buttons
		shuffleButton = (ImageView) v.findViewById(R.id.btn_music_shuffle);
		repeatButton = (ImageView) v.findViewById(R.id.btn_music_repeat);
		// Hidden buttons use INVISIBLE rather than GONE, so the layout keeps their space.
		if (!sharedPrefs.getBoolean("nowplaying_show_shuffle_repeat", true)
				&& shuffleButton != null && repeatButton != null) {
			shuffleButton.setVisibility(View.INVISIBLE);
			repeatButton.setVisibility(View.INVISIBLE);
		}

		// Called before the text views are found; it only touches the shuffle and repeat buttons
		// and their icons.
		updateShuffleRepeatButtons();

		// The background view is only needed for full color mode, and a failure is logged so setup
		// continues.
		if (colorUiFull) {
			try {
				ensureNowPlayingView();
			} catch (Throwable t) {
				BPUtils.logException(t);
			}
		}

		final Typeface titleFont = TypefaceLoader.getTitle(a);

		this.textAnimator = DialogUtils.createTextAnimator(a);
		// Initialize Song Name View
		this.songTitle = (TextView) v.findViewById(R.id.tv_controller_songtitle);

		// Compact themes use the title font for the song name; others use the regular font.
		if (isCompactStyle()) {
			songTitle.setTypeface(titleFont);
		} else {
			songTitle.setTypeface(typeface);
		}
		songTitle.setOnClickListener(this);

		// Initialize Artist Name View
		this.artistTitle = (TextView) v.findViewById(R.id.tv_controller_artisttitle);
		this.artistTitle.setTypeface(typeface);
		this.artistTitle.setHorizontallyScrolling(false);
		this.artistTitle.setOnClickListener(this);
		this.artistTitle.setOnLongClickListener(this);

		// Initialize Duration Field
		this.playedTimeText = (TextView) v.findViewById(R.id.tv_controller_playedtime);
		// Tall2 in landscape uses the dedicated time font for the played time only.
		if (this.nowPlayingTheme instanceof Tall2Theme && isLandscape) {
			playedTimeText.setTypeface(TypefaceLoader.getTimeFont(getActivity()));
		} else {
			playedTimeText.setTypeface(typeface);
		}

		this.totalTimeText = (TextView) v.findViewById(R.id.tv_controller_totaltime);
		totalTimeText.setTypeface(typeface);

		// Hidden time labels keep their space so the controls do not shift.
		if (sharedPrefs.getBoolean("now_playing_hide_time", false)) {
			playedTimeText.setVisibility(View.INVISIBLE);
			totalTimeText.setVisibility(View.INVISIBLE);
		}

		// Seek-time TextView
		this.seekTimeText = (TextView) v.findViewById(R.id.tv_controller_currentseek);
		if (this.seekTimeText != null) {
			this.seekTimeText.setTextColor(Color.WHITE);
			this.seekTimeText.setTypeface(typeface);
			// A hidden seek label is made visible but transparent, so the seek animations can fade
			// it without a visibility change.
			if (this.seekTimeText.getVisibility() != View.VISIBLE) {
				this.seekTimeText.setVisibility(View.VISIBLE);
				this.seekTimeText.setAlpha(0.0F);
			}
		}

		// Album name View
		this.albumTitle = (TextView) v.findViewById(R.id.tv_controller_albumtitle);
		if (this.albumTitle != null) {
			this.albumTitle.setTypeface(typeface);
			this.albumTitle.setOnClickListener(this);
			this.albumTitle.setOnLongClickListener(this);
			this.albumTitle.setHorizontallyScrolling(false);
		}

		// Set fonts on queue title
		if (this.queueTitle != null) {
			this.queueTitle.setTypeface(titleFont);
		}

		// Each action button loads its stored type and icon; slots 5 and 6 exist only in the fancy
		// layout.
		actionButton1 = (ImageView) v.findViewById(R.id.btn_nowplaying_favorite_action1);
		if (actionButton1 != null) {
			actionButton1.setOnClickListener(this);
			actionButton1.setOnLongClickListener(this);
			action1Type = getActionType(1);
			updateActionIcon(1);
		}

		actionButton2 = (ImageView) v.findViewById(R.id.btn_nowplaying_favorite_action2);
		if (actionButton2 != null) {
			actionButton2.setOnClickListener(this);
			actionButton2.setOnLongClickListener(this);
			action2Type = getActionType(2);
			updateActionIcon(2);
		}

		if (isFancyLayout) {
			actionButton5 = (ImageView) v.findViewById(R.id.btn_nowplaying_favorite_action5);
			if (actionButton5 != null) {
				actionButton5.setOnClickListener(this);
				actionButton5.setOnLongClickListener(this);
				action5Type = getActionType(5);
				updateActionIcon(5);
			}

			actionButton6 = (ImageView) v.findViewById(R.id.btn_nowplaying_favorite_action6);
			if (actionButton6 != null) {
				actionButton6.setOnClickListener(this);
				actionButton6.setOnLongClickListener(this);
				action6Type = getActionType(6);
				updateActionIcon(6);
			}
		}

		// The toolbar is kept VISIBLE but transparent and 14 dp up, so showQuickActions only has
		// to animate alpha and translation.
		quickActionsLayout = (LinearLayout) v.findViewById(R.id.layout_controller_quickactions);
		quickActionsCloseOnSelect = !Prefs.isLoaded(a) ? false
				: Prefs.prefs.getBoolean("quickactions_close_on_select", false);
		quickActionsLayout.setVisibility(View.VISIBLE);
		quickActionsLayout.setAlpha(0.0F);
		quickActionsLayout.setTranslationY(-BPUtils.dpToPx(a, 14));

		// Under a translucent status bar the toolbar gets extra top padding and height equal to
		// the bar's height.
		if (statusBarPadding > 0) {
			quickActionsLayout.setPadding(quickActionsLayout.getPaddingLeft(),
					quickActionsLayout.getPaddingTop() + statusBarPadding,
					quickActionsLayout.getPaddingRight(), quickActionsLayout.getPaddingBottom());
			BPUtils.addHeight(this.statusBarPadding, quickActionsLayout);
		}

		// Selected state lets the song title marquee when it is too long.
		if (songTitle != null) {
			songTitle.setSelected(true);
		}

		// The rating bar is inflated separately: one-star steps from 0 to 5, placed under the
		// compact info panel or into the player view or its stars area.
		if (Prefs.showRating(getActivity())) {
			// User wants the rate bar View
			final View parent = LayoutInflater.from(getActivity()).inflate(
					R.layout.ratingbar_nowplaying, null);
			final RatingBar rating = ratingBar = (RatingBar) parent.findViewById(R.id.rating_nowplaying);
			rating.setMax(5);
			rating.setRating(0.0F);
			rating.setNumStars(5);
			rating.setStepSize(1.0F);

			rating.setOnRatingBarChangeListener(new RatingChangeListener(this));

			if (isCompactStyle()) {
				final LinearLayout parentLayout = (LinearLayout) getPlayerView()
						.findViewById(R.id.layout_nowplaying);
				LinearLayout.LayoutParams sp = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						BPUtils.dpToPx(getActivity(), 20));
				// Compact themes use 4 dp margins; in landscape the bottom margin is doubled.
				final int dm = BPUtils.dpToPx(getActivity(), 4);
				sp.topMargin = dm;
				if (isLandscape) sp.bottomMargin = dm + dm;
				else sp.bottomMargin = dm;
				parentLayout.addView(parent, sp);
			} else {
				// For non-compact themes, the landscape target is the player view itself,
				// otherwise its stars area; placement is skipped when the target is not a
				// LinearLayout.
				try {
					View vParent;
					if (this.isLandscape) {
						vParent = getPlayerView();
					} else {
						vParent = getPlayerView().findViewById(R.id.layout_stars);
					}

					if (vParent instanceof LinearLayout) {
						vParent.setVisibility(View.VISIBLE);
						final LinearLayout parentLayout = (LinearLayout) vParent;
						LinearLayout.LayoutParams sp = new LinearLayout.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								BPUtils.dpToPx(getActivity(), 20));
						final int dm = BPUtils.dpToPx(getActivity(), 3);
						sp.topMargin = dm;
						if (isLandscape) sp.bottomMargin = dm + dm;
						else sp.bottomMargin = dm;
						parentLayout.addView(parent, sp);
					}
				} catch (Throwable t) {
					BPUtils.logException(t);
				}
			}
		}

		// The volume row is built only when the preference is on; landscape makes a new row,
		// portrait reuses the layout's volume area.
		if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("show_volume_controls", false)) {
			LinearLayout layoutVolume = null;

			if (getActivity() != null) {
				this.volumeAutoHide = PreferenceManager.getDefaultSharedPreferences(getActivity())
						.getBoolean("volume_auto_hide", false);

				// Get the best background
				TypedValue outValue = new TypedValue();
				// Resolves the borderless ripple background so the volume buttons match system
				// touch feedback.
				getActivity().getTheme().resolveAttribute(
						R.attr.selectableItemBackgroundBorderless,
						outValue, true);

				if (BPUtils.isLandscape(getResources())) {
					layoutVolume = new LinearLayout(getActivity());
				} else {
					layoutVolume = (LinearLayout) getView().findViewById(R.id.layout_volume);
					if (layoutVolume != null) {
						try {
							layoutVolume.setVisibility(View.VISIBLE);

							// In portrait the controller is released from the bottom of its
							// RelativeLayout so the volume row has room below it; without a
							// controller the row is dropped.
							View controller = getView().findViewById(R.id.layout_musiccontroller);
							if (controller == null) {
								layoutVolume = null;
							} else {
								ViewGroup.LayoutParams lp2 = controller.getLayoutParams();
								if (lp2 instanceof RelativeLayout.LayoutParams) {
									RelativeLayout.LayoutParams params =
											(RelativeLayout.LayoutParams) lp2;
									params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
									controller.setLayoutParams(params);
								}
							}
						} catch (Throwable t) {
							BPUtils.logException(t);
						}
					}
				}

				// Each row holds a 46 dp down button, a slider with weight 1 and a 46 dp up
				// button, with 8 dp outer margins.
				if (layoutVolume != null) {
					final int dim = BPUtils.dpToPx(getActivity(), 46);
					final int spaceDim = BPUtils.dpToPx(getActivity(), 8);
					layoutVolume.setOrientation(LinearLayout.HORIZONTAL);

					final AudioManager audioService = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);

					volumeDownIcon = new ImageView(getActivity());
					volumeDownIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					volumeDownIcon.setImageResource(R.drawable.ic_action_volume_down);
					volumeDownIcon.setAlpha(100);
					volumeDownIcon.setBackgroundResource(outValue.resourceId);
					// Both buttons use VolumeButtonListener with direction 0 for down and 1 for
					// up, sharing the same AudioManager.
					volumeDownIcon.setOnClickListener(new VolumeButtonListener(this, audioService, 0));

					LinearLayout.LayoutParams spParams = new LinearLayout.LayoutParams(dim, dim);
					spParams.leftMargin = spaceDim;
					layoutVolume.addView(volumeDownIcon, spParams);

					volumeSeekBar = new AccentedSeekBar(getActivity());
					LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(0, dim, 1.0F);
					layoutVolume.addView(volumeSeekBar, barParams);

					// setupVolumeSlider must run after the slider exists and before updateVolume,
					// since it sets the max the progress is measured against.
					setupVolumeSlider(audioService);

					// Concept themes keep their slider thumb; others get an empty thumb.
					if (!(nowPlayingTheme instanceof ConceptTheme) && !(nowPlayingTheme instanceof Concept2Theme)
							&& !(nowPlayingTheme instanceof Concept3Theme)) {
						volumeSeekBar.setThumb(new ColorDrawable(0));
					}

					volumeUpIcon = new ImageView(getActivity());
					volumeUpIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
					volumeUpIcon.setImageResource(R.drawable.ic_action_volume_up);
					volumeUpIcon.setAlpha(100);
					volumeUpIcon.setBackgroundResource(outValue.resourceId);
					volumeUpIcon.setOnClickListener(new VolumeButtonListener(this, audioService, 1));
					if (volumeAutoHide) {
						volumeSeekBar.setAlpha(0.0F);
					}

					// One long-click listener with code 1 serves both volume buttons.
					PlayerLongClickListener btnListener = new PlayerLongClickListener(this, 1);
					volumeDownIcon.setOnLongClickListener(btnListener);
					volumeUpIcon.setOnLongClickListener(btnListener);

					LinearLayout.LayoutParams upParams = new LinearLayout.LayoutParams(dim, dim);
					upParams.rightMargin = spaceDim;
					layoutVolume.addView(volumeUpIcon, upParams);

					final int padding = BPUtils.dpToPx(getActivity(), 14);
					volumeDownIcon.setPadding(padding, padding, padding, padding);
					volumeUpIcon.setPadding(padding, padding, padding, padding);
				}
			}

			// A landscape row built here is not in any layout yet, so it is attached to the
			// compact info panel or to the player view.
			if (layoutVolume != null && isLandscape) {
				View vParent = getPlayerView();
				if (isCompactStyle() && BPUtils.isLandscape(getResources())) {
					((LinearLayout) vParent.findViewById(R.id.layout_nowplaying)).addView(layoutVolume,
							new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							BPUtils.dpToPx(getActivity(), 46)));
				} else if (vParent instanceof LinearLayout) {
					((LinearLayout) vParent).addView(layoutVolume,
							new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							BPUtils.dpToPx(getActivity(), 46)));
				}
			}
		}

		// Extra spacing in dp comes from a string preference; values from 1 to 998 add an empty
		// row in landscape, and a non-number is ignored.
		try {
			final int space = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(
					getActivity()).getString("now_playing_empty_spacing", "0"));
			if (space > 0 && space < 999) {
				LinearLayout lay = new LinearLayout(getActivity());

				if (isLandscape) {
					View vParent = getPlayerView();
					if (isCompactStyle() && BPUtils.isLandscape(getResources())) {
						((LinearLayout) vParent.findViewById(R.id.layout_nowplaying)).addView(lay,
								new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
								BPUtils.dpToPx(getActivity(), space)));
					} else if (vParent instanceof LinearLayout) {
						((LinearLayout) vParent).addView(lay,
								new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
								BPUtils.dpToPx(getActivity(), space)));
					}
				}
			}
		} catch (NumberFormatException e) {}

		// A toolbar left open by a previous fragment reappears at once without animation.
		if (quickActionsVisible) {
			// Show QuickActions
			showQuickActions(false);
			refreshQuickActions(false);
		}

		// Load time offset for lyrics
		lyricsOffset = 0;
		// A missing, empty or "0" offset keeps 0, and a parse error resets it to 0.
		try {
			String offsetStr = sharedPrefs.getString("lyrics_offset", "0");
			if (offsetStr != null && offsetStr.length() > 0 && !offsetStr.equals("0")) {
				lyricsOffset = Integer.parseInt(offsetStr);
			}
		} catch (Throwable e) {
			lyricsOffset = 0;
		}

		// 800 ms is always added to the user offset, so "200" gives 1,000 ms and synced lines
		// appear that much before their stamps.
		lyricsOffset += 800;
		// Restores the shared lyrics state without animation now that the offset is known.
		setLyricsVisible(isLyricsVisible, false);

		boolean adapt = Prefs.isAdaptiveColor(a);
		boolean colorUI = Prefs.isColorUi(a);

		// Adaptive or colored UI removes the controller's own background so the colors behind it
		// show through.
		if ((adapt || colorUI) && this.nowPlayingTheme instanceof Theme) {
			View v2 = v.findViewById(R.id.layout_musiccontroller);
			if (v2 != null) {
				v2.setBackgroundDrawable(null);
			}
		}

		// Start Controls Icon
		buttonDrawables = Controller.create(a, nowPlayingTheme);

		// The transport icons come from the theme-specific Controller built just before; play and
		// pause are kept in fields for later toggling.
		final BitmapDrawable prev = buttonDrawables.getPreviousIcon(a);
		final BitmapDrawable next = buttonDrawables.getNextIcon(a);
		pauseIcon = buttonDrawables.getPauseIcon(a);
		playIcon = buttonDrawables.getPlayIcon(a);

		// Initialize MediaController
		this.playButton = (ImageView) v.findViewById(R.id.btn_music_play);
		this.playButton.setOnClickListener(this);
		this.playButton.setOnLongClickListener(this);

		this.nextButton = (ImageView) v.findViewById(R.id.btn_music_next);
		this.nextButton.setImageDrawable(next);
		this.nextButton.setOnClickListener(this);
		this.nextButton.setOnLongClickListener(this);
		this.nextButton.setOnTouchListener(this);

		this.prevButton = (ImageView) v.findViewById(R.id.btn_music_prev);
		this.prevButton.setImageDrawable(prev);
		this.prevButton.setOnClickListener(this);
		this.prevButton.setOnLongClickListener(this);
		this.prevButton.setOnTouchListener(this);

		// The style decides the gradient or circle play background used by updateTrackInfo and may
		// restyle previous and next.
		this.buttonStyle = Palette2.getButtonStyle(a, this.nowPlayingTheme);
		if (this.buttonStyle != null) {
			usesGradientButton = this.buttonStyle instanceof Controls1 ||
					this.buttonStyle instanceof Controls2;
			usesCircleButton = this.buttonStyle instanceof ImmersiveControls;

			if (this.prevButton != null) {
				this.buttonStyle.stylePrevious(a, this.prevButton);
			}

			if (this.playButton != null) {
				Drawable bg = this.buttonStyle.getPlayBackground(a);
				if (bg != null) {
					this.playButton.setBackgroundDrawable(bg);
				}

				// Styles with white icons filter the play and pause drawables white once, so later
				// icon swaps keep the color.
				if (this.buttonStyle.hasWhiteIcons(a)) {
					pauseIcon.setColorFilter(Palette2.whiteFilter);
					playIcon.setColorFilter(Palette2.whiteFilter);
				}
			}
			if (this.nextButton != null) {
				this.buttonStyle.styleNext(a, this.nextButton);
			}
		}
		// The double-tap action defaults to 8; an unparsable value turns it off as 0.
		try {
			this.doubleTapAction = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(
					getActivity()).getString("double_tap_action", String.valueOf(8)));
		} catch (Throwable e) {
			this.doubleTapAction = 0;
		}

		// The pager only reports double taps to this fragment when an action is configured.
		if (this.doubleTapAction != 0) {
			this.albumPager.tapHandler = this;
		}

		// Outside the fancy layout the activity is given the artwork for gesture handling;
		// onDestroy clears it again.
		if (gesturesEnabled && !isFancyLayout) {
			this.albumPager.setScrollableView(getActivity());
		}

		// The extra info line is opt-in; only the full version reads the saved mode and lets taps
		// cycle it, so other versions stay on mode 0.
		if (a == null ? false
				: PreferenceManager.getDefaultSharedPreferences(a).getBoolean("nowplaying_extrainfo", false)) {
			this.extraInfoText = (TextView) v.findViewById(R.id.tv_controller_audiophile);
			if (this.extraInfoText != null) {
				this.extraInfoText.setTypeface(typeface);
				this.extraInfoText.setVisibility(View.VISIBLE);
				this.extraInfoText.setOnLongClickListener(this);
				this.extraInfoText.setHorizontallyScrolling(false);
				if (LibraryDatabase.isFullVersion(a)) {
					this.extraTrackType = sharedPrefs.getInt("nowplaying_extra_track_type", 0);
					this.extraInfoText.setOnClickListener(this);
				}
			}
		}

		// Hiding the album also hides the "playing from" line for several themes in landscape.
		if (!this.showAlbumTitle) {
			if (this.albumTitle != null) {
				this.albumTitle.setVisibility(View.GONE);
				if ((nowPlayingTheme instanceof ElegantTheme || nowPlayingTheme instanceof Concept3Theme
						|| nowPlayingTheme instanceof ImmersiveTheme
						|| nowPlayingTheme instanceof Classic2Theme)
						&& isLandscape) {
					View playingFrom = v.findViewById(R.id.tv_controller_playingfrom);
					if (playingFrom != null) {
						playingFrom.setVisibility(View.GONE);
					}
				}
			}
		}

		// When the position is disabled the field is nulled, so later updates skip it; it is
		// tappable only in the fancy layout.
		this.queuePositionText = (TextView) v.findViewById(R.id.tv_controller_queueposition);
		if (this.queuePositionText != null) {
			if (sharedPrefs.getBoolean("show_np_queue_position", true)) {
				this.queuePositionText.setTypeface(typeface);
				if (isFancyLayout) {
					this.queuePositionText.setOnClickListener(this);
				}
			} else {
				this.queuePositionText.setVisibility(View.GONE);
				this.queuePositionText = null;
			}
		}

		// Only these themes in landscape have a "playing from" line that is colored with the rest.
		if (isLandscape &&
				(this.nowPlayingTheme instanceof ElegantTheme || this.nowPlayingTheme instanceof Tall2Theme
				|| this.nowPlayingTheme instanceof ImmersiveTheme || this.nowPlayingTheme instanceof Concept3Theme
				|| this.nowPlayingTheme instanceof Classic2Theme)) {
			this.playingFromText = (TextView) v.findViewById(R.id.tv_controller_playingfrom);
			if (this.playingFromText != null) {
				this.playingFromText.setTypeface(typeface);
			}
		}

		// The minimalistic landscape layout loses its own background in full color mode so the
		// gradient shows.
		if (colorUiFull && isLandscape && this.nowPlayingTheme instanceof MinimalisticTheme) {
			View lay = v.findViewById(R.id.linearLayout1);
			if (lay != null) {
				lay.setBackground(null);
			}
		}

		// Compact themes in translucent mode push their info panel below the status bar.
		if (isCompactStyle() && getActivity() instanceof NowPlayingBaseActivity
				&& ((NowPlayingBaseActivity) getActivity()).isTranslucentMode()
				&& !(a instanceof SearchActivity) && !(a instanceof GenreActivity)) {
			View lay = getView().findViewById(R.id.layout_nowplaying);
			if (lay != null) {
				lay.setPadding(0, BPUtils.getStatusBarHeight(getActivity()), 0, 0);
			}
		}

		// The scale is 2 minus the preference percent: 100 leaves it at 1 and skips scaling, while
		// 120 gives 0.8 and 80 gives 1.2.
		float scale = 2.0F - sharedPrefs.getInt("nowplaying_play_button_scale", 100) / 100.0F;
		if (scale != 1.0F) {
			BPUtils.scaleView(playButton, scale);
		}

		float prevNextScale = 2.0F - sharedPrefs.getInt("nowplaying_prevnext_button_scale", 100) / 100.0F;
		if (prevNextScale != 1.0F) {
			BPUtils.scaleView(prevButton, prevNextScale);
			BPUtils.scaleView(nextButton, prevNextScale);
		}

		// In portrait multi-window, buttons and time labels get smaller padding so they fit the
		// reduced height.
		if (Build.VERSION.SDK_INT >= 24 && getActivity().isInMultiWindowMode() && !isLandscape) {
			final int pNormal = BPUtils.dpToPx(getActivity(), 6);
			final int pLarge = BPUtils.dpToPx(getActivity(), 9);
			playButton.setPadding(pNormal, pNormal, pNormal, pNormal);
			nextButton.setPadding(pNormal, pNormal, pNormal, pNormal);
			prevButton.setPadding(pNormal, pNormal, pNormal, pNormal);
			if (shuffleButton != null) {
				shuffleButton.setPadding(pLarge, pLarge, pLarge, pLarge);
			}
			if (repeatButton != null) {
				repeatButton.setPadding(pLarge, pLarge, pLarge, pLarge);
			}
			totalTimeText.setPadding(0, 0, pNormal, 0);
			playedTimeText.setPadding(pNormal, 0, 0, 0);
		}

		// super is called last, after all views are wired.
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Identifies onClick events and analyzes which actions must be taken
	 */
	@Override
	public final void onClick(final View v) {
		// The play icon follows the outcome: if play() fails, the play icon is kept.
		if (v == playButton) { // Toggle the Play/Pause button
			PlaybackController player = PlaybackController.instance;
			if (player.playing) {
				player.pause(true);
				this.playButton.setImageDrawable(playIcon);
			} else if (player.play()) {
				this.playButton.setImageDrawable(pauseIcon);
			} else {
				this.playButton.setImageDrawable(playIcon);
			}
		} else if (v == nextButton) {
			// With animation on, the next track is reached by sliding the artwork; if the queue is
			// empty and repeat is off, next() is called directly.
			if (albumPagerAnimate) {
				ArtworkView pager = albumPager;
				PlaybackController player = PlaybackController.instance;
				if (player.upcomingQueue.isEmpty() && player.repeatMode == 0) {
					player.next();
					return;
				}
				// Slide the artwork out before switching track
				if (pager.horizontal) {
					// The pager offset is set to one full page in its swipe direction (width for
					// horizontal, minus height for vertical), stopping any fling if it was already
					// beyond that, before animating back to 0.
					if (pager.offset > pager.getWidth()) {
						pager.flingVelocity = 0.0F;
						pager.offset = pager.getWidth();
					} else {
						pager.offset = pager.getWidth();
					}
				} else if (pager.offset < -pager.getHeight()) {
					pager.flingVelocity = 0.0F;
					pager.offset = -pager.getHeight();
				} else {
					pager.offset -= (float) pager.getHeight();
				}
				// The carousel listener is detached while slots rotate and the animation starts,
				// then restored, so the pager's own callback handles the track change.
				CarouselListener listener = pager.listener;
				pager.listener = null;
				pager.direction = -1;
				pager.swipePending = true;
				pager.rotateSlotsForward();
				pager.animateOffsetTo(0, 0, 375);
				pager.direction = -1;
				pager.listener = listener;
				return;
			}
			PlaybackController.instance.next();
		} else if (v == prevButton) {
			if (albumPagerAnimate) {
				PlaybackController player = PlaybackController.instance;
				// Animated previous is used only when the player will not restart the current
				// track and a previous track exists; otherwise the plain previous() call runs.
				if (!player.willRestartTrack()) {
					ArtworkView pager = albumPager;
					if (player.getPreviousTrackId() != -1L && !player.willRestartTrack()) {
						if (pager.horizontal) {
							pager.offset = -pager.getWidth();
						} else {
							pager.offset = pager.getHeight();
						}
						CarouselListener listener = pager.listener;
						pager.listener = null;
						pager.direction = 1;
						pager.swipePending = true;
						pager.rotateSlotsBackward();
						pager.animateOffsetTo(0, 0, 375);
						pager.direction = 1;
						pager.listener = listener;
						return;
					}
					// With no previous track while paused, previous() is used; while playing,
					// skipToPrevious().
					if (!player.playing) {
						player.previous();
						return;
					}
					player.skipToPrevious();
					return;
				}
			}
			PlaybackController.instance.previous();
		} else if (v == albumTitle) { // Open album
			Track nowTrack = LibraryHelper.getNowPlayingTrack(getActivity());
			if (nowTrack != null) {
				ActivityLauncher.openAlbum(nowTrack.albumId, getActivity());
			}
		} else if (v == artistTitle) { // Open artist
			Track nowTrack = LibraryHelper.getNowPlayingTrack(getActivity());
			if (nowTrack != null) {
				ActivityLauncher.openArtist(nowTrack.artist, getActivity());
			}
		} else if (v == queuePositionText) {
			// Nothing to do
		} else if (v == songTitle) {
			Track nowTrack = LibraryHelper.getNowPlayingTrack(getActivity());
			if (nowTrack != null) {
				MediaDialogs.showTrackMenu(nowTrack, getActivity(), null);
			}
		} else if ((shuffleButtonText != null && v == shuffleButtonText)
				|| (shuffleButton != null && v == shuffleButton)) { // Shuffle button
			// Shuffle toggles between 0 and 1, is saved, and the artwork slots refresh because the
			// upcoming track may change.
			PlaybackController player = PlaybackController.instance;
			if (player.shuffleMode == 0) { // Not shuffling
				player.setShuffleMode(1);
				LibraryQueries.saveShuffleMode(getActivity(), 1);
				albumPager.updateSlots();
			} else {
				player.setShuffleMode(0);
				LibraryQueries.saveShuffleMode(getActivity(), 0);
				albumPager.updateSlots();
			}
		} else if ((repeatButtonText != null && v == repeatButtonText)
				|| (repeatButton != null && v == repeatButton)) { // Repeat button
			// Repeat cycles inside the player; only its saved mode is written here, and the button
			// updates through onBandChanged.
			PlaybackController.instance.toggleRepeatMode();
			LibraryQueries.saveRepeatMode(getActivity());
		} else if (v == this.albumImage || v == albumPager) {
			// In compact themes an artwork tap toggles the info panel; otherwise it toggles the
			// quick-action toolbar when enabled.
			if (this.isCompactStyle()) {
				if (getView() == null)
					return;
				View nowPlayingView = getView().findViewById(R.id.layout_nowplaying);
				if (nowPlayingView == null)
					return;
				nowPlayingView.setVisibility(View.VISIBLE);
				// The panel fades out in 225 ms and then a DelayedViewAction with code 2 runs on
				// it; fading in takes 275 ms and resets its scale.
				if (nowPlayingInfoShown) {
					nowPlayingView.animate().alpha(0.0F).setDuration(225L)
						.withEndAction(new DelayedViewAction(2, nowPlayingView)).start();
				} else {
					nowPlayingView.animate().alpha(1.0F).setDuration(275L).scaleX(1.0F).scaleY(1.0F).start();
				}
				// XOR with true flips the flag after the animation has started.
				nowPlayingInfoShown ^= true;
			} else {
				if (quickActionsEnabled) {
					if (quickActionsVisible) {
						hideQuickActions(true);
					} else {
						showQuickActions(true);
						refreshQuickActions(false);
					}
				}
			}
		} else if (v == actionButton1) {
			// Each action button runs its stored action with its slot number so toggles can update
			// that button.
			onQuickAction(action1Type, 1);
		} else if (v == actionButton2) {
			onQuickAction(action2Type, 2);
		} else if (v == null) {
			onQuickAction(action3Type, 3);
		} else if (v == actionButton5) {
			onQuickAction(action5Type, 5);
		} else if (v == actionButton6) {
			onQuickAction(action6Type, 6);
		} else if (v == lyricsView) { // Close the lyrics
			// Tapping the lyrics closes the pane with a fade.
			setLyricsVisible(false, true);
		} else if (v == extraInfoText) {
			// The new mode returned by cycleExtraType is stored, so the next tap continues from
			// it.
			extraTrackType = cycleExtraType(getActivity(), extraInfoText, extraTrackType);
		}
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The theme is fixed for this view; a theme change needs a new view.
		nowPlayingTheme = ThemeProvider.getTheme(getActivity());
		// The fancy layout nests the theme's layout inside a container; otherwise the theme layout
		// is the whole view.
		if (isFancyLayout = ArtworkView.isHorizontalSwipe(getActivity())) {
			View v = inflater.inflate(
					R.layout.fragment_nowplaying_horizontal_fancy, container, false);

			this.playerView = inflater.inflate(nowPlayingTheme.getLayoutResource(), container, false);
			this.mainLayout = v.findViewById(R.id.main_layout);
			RelativeLayout rl = (RelativeLayout) v.findViewById(R.id.layout_nowplaying_frag);
			rl.addView(playerView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			return v;
		}
		return inflater.inflate(nowPlayingTheme.getLayoutResource(), container, false);
	}

	@Override
	public final void onDestroy() {
		// Clears the gesture view that onActivityCreated gave the main activity.
		if (getActivity() instanceof MainActivityBase && gesturesEnabled && !isFancyLayout) {
			((MainActivityBase) getActivity()).setScrollableView1(null);
		}
		// Each artwork slot notifies its listener so pending work for the three covers can finish.
		if (albumPager != null) {
			albumPager.previousSlot.notifyListener();
			albumPager.centerSlot.notifyListener();
			albumPager.nextSlot.notifyListener();
		}
		super.onDestroy();
	}

	@Override
	public final boolean onLongClick(View v) {
		// Long-pressing the artwork image opens the track menu even when no track is loaded.
		if (v == albumImage) {
			MediaDialogs.showTrackMenu(LibraryHelper.getNowPlayingTrack(getActivity()), getActivity(), null);
			return true;
		}

		// Long-press play stops: the player is prepared if needed, paused, and returned to
		// position 0, with the labels and seek bar updated.
		if (v == playButton) {
			PlaybackController player = PlaybackController.instance;
			if (!player.playing) {
				player.prepare();
			}
			player.pause(true);

			// Force progress bar to 0
			player.seekTo(0);
			// Positions beyond the formatTime limit show the placeholder and mark the duration
			// invalid.
			int position = player.getPosition();
			if (position > 316000000) {
				playedTimeText.setText(formatTime(-1));
				invalidDuration = true;
			} else {
				if (showCountdown) {
					updateRemainingTime();
				}
				playedTimeText.setText(formatTime(position));
			}
			setSeekProgress(position);
			return true;
		}
		// Long-press next seeks forward once at once and schedules repeated seeking after 500 ms;
		// onTouch stops it on release.
		if (v == nextButton) {
			PlaybackController player = PlaybackController.instance;
			player.seekForward();
			int position = player.getPosition();
			if (position > 1964800000) {
				playedTimeText.setText(formatTime(-1));
				invalidDuration = true;
			} else {
				if (showCountdown) {
					updateRemainingTime();
				}
				playedTimeText.setText(formatTime(position));
			}
			setSeekProgress(position);
			// The flag and delay are reset on each press so the repeat runnable starts from the
			// first delay.
			longPressSeeking = true;
			seekDelay = 500;
			handler.postDelayed(seekForwardRunnable, 500);
			return true;
		}
		// Long-press previous mirrors next with seekBackward and seekBackRunnable.
		if (v == prevButton) {
			PlaybackController player = PlaybackController.instance;
			player.seekBackward();
			int position = player.getPosition();
			if (position > 1964800000) {
				playedTimeText.setText(formatTime(-1));
				invalidDuration = true;
			} else {
				if (showCountdown) {
					updateRemainingTime();
				}
				playedTimeText.setText(formatTime(position));
			}
			setSeekProgress(position);
			longPressSeeking = true;
			seekDelay = 500;
			handler.postDelayed(seekBackRunnable, 500);
			return true;
		}
		// Returns false when no track is loaded, so the press is not consumed.
		if (v == artistTitle) {
			Track nowTrack = LibraryHelper.getNowPlayingTrack(getActivity());
			if (nowTrack != null) {
				// Show the artist dialog
				ArtistItem artist = LibraryQueries.getArtist(getActivity(), nowTrack.artist, true);
				MediaDialogs.showArtistMenu(getActivity(), artist);
				return true;
			}
			return false;
		}
		if (albumTitle != null && v == albumTitle) {
			// Display album dialog
			Track nowTrack = LibraryHelper.getNowPlayingTrack(getActivity());
			if (nowTrack != null) {
				Album album = LibraryQueries.getAlbum(getActivity(), nowTrack.album);
				MediaDialogs.showAlbumMenu(getActivity(), album);
				return true;
			}
			return false;
		}
		// Any repeat or shuffle control, image or text, opens the shuffle style chooser.
		if ((repeatButton != null && v == repeatButton) || (shuffleButton != null && v == shuffleButton)
				|| (shuffleButtonText != null && v == shuffleButtonText)
				|| (repeatButtonText != null && v == repeatButtonText)) {
			new ShuffleStyleSetting().showChooser(getActivity());
			return true;
		}
		// Long-pressing an action button lets the user reassign that slot.
		if (actionButton1 != null && v == actionButton1) {
			showActionPicker(1);
			return true;
		}
		if (actionButton2 != null && v == actionButton2) {
			showActionPicker(2);
			return true;
		}
		if (actionButton5 != null && v == actionButton5) {
			showActionPicker(5);
			return true;
		}
		if (actionButton6 != null && v == actionButton6) {
			showActionPicker(6);
			return true;
		}
		// Long-press on the extra info line edits the current track; it falls through to return
		// true.
		if (v == extraInfoText) {
			Track track = LibraryHelper.getNowPlayingTrack(getActivity());
			MediaDialogs.editTrack(getActivity(), track);
		}
		return true;
	}

	@Override
	public final void onPause() {
		// In multi-window mode the listener stays registered so updates continue while paused;
		// onStop removes it instead.
		if (!inMultiWindow && listenerRegistered) {
			isActive = false;
			handler.removeCallbacks(updateRunnable);
			PlaybackController.instance.removeListener(this);
			listenerRegistered = false;
		}
		super.onPause();
	}

	@Override
	public final void onProgressChanged(final SeekBar bar, int progress, final boolean fromUser) {
		// Only drags by the user change the labels; programmatic progress updates are ignored
		// here.
		if (!seekBar.isPressed()) return;

		// The seek label fades and slides up over 120 ms when a drag first reveals it.
		if (this.seekTimeText != null && this.seekTimeText.getVisibility() != View.VISIBLE) {
			this.seekTimeText.setVisibility(View.VISIBLE);

			AnimationSet animSet = new AnimationSet(true);
			animSet.setDuration(120L);

			Animation animAlpha = new AlphaAnimation(0.0F, 1.0F);
			animAlpha.setDuration(120L);
			animSet.addAnimation(animAlpha);

			Animation animMove = new TranslateAnimation(0.0F, 0.0F,
					this.seekTimeText.getHeight() / 3, 0.0F);
			animMove.setDuration(120L);
			animSet.addAnimation(animMove);

			this.seekTimeText.startAnimation(animSet);
		}

		// Countdown mode shows max minus progress; for example max 200,000 and progress 50,000
		// give " - 2:30".
		if (showCountdown) {
			totalTimeText.setText(" - " + formatTime(bar.getMax() - progress));
		} else {
			playedTimeText.setText(formatTime(progress));
		}

		if (seekTimeText != null) {
			seekTimeText.setText(formatTime(progress));
		}
	}

	@Override
	public final void onResume() {
		isActive = true;
		PlaybackController player = PlaybackController.instance;

		int duration = player.getDuration();
		// A duration under 50 ms marks it invalid so updateSeekTime retries it, while the seek bar
		// still takes the current value.
		if (duration < 50) {
			invalidDuration = true;
		}
		seekBar.setMax(duration);

		int position = player.getPosition();
		// A position beyond the formatTime limit is shown only if the track is at least that long;
		// otherwise 0:00 is shown and the duration marked invalid.
		if (position > 316000000) {
			Track nowPlaying = LibraryHelper.getNowPlayingTrack(getActivity());
			if (nowPlaying != null) {
				if (nowPlaying.duration >= position) {
					playedTimeText.setText(formatTime(position));
				} else {
					invalidDuration = true;
					playedTimeText.setText(formatTime(0));
				}
			} else {
				invalidDuration = true;
			}
		} else {
			playedTimeText.setText(formatTime(position));
		}
		if (showCountdown) {
			updateRemainingTime();
		}
		setSeekProgress(position);
		// The listener is set after the initial progress so the set above does not run the drag
		// handling.
		seekBar.setOnSeekBarChangeListener(this);

		updateAllActionAlpha();

		updateVolume();

		// A forced rebuild picks up changes made while the fragment was paused.
		if (quickActionsVisible) {
			refreshQuickActions(true);
		}

		if (hasShuffleRepeatButtons()) {
			updateShuffleRepeatButtons();
		} else {
			updateShuffleButton();
			updateRepeatButton();
		}

		// The tick task starts one second after resume; onPause or onStop remove it.
		handler.postDelayed(updateRunnable, 1000L);
		// Initialize Play, Pause Icons etc.
		updateTrackInfo(LibraryHelper.getNowPlayingTrack(getActivity()));

		// Captured here because onPause checks it to decide whether to keep listening.
		if (Build.VERSION.SDK_INT >= 24) {
			inMultiWindow = getActivity().isInMultiWindowMode();
		}

		// Registration is guarded, so a resume after a multi-window pause does not add the
		// listener twice.
		if (!listenerRegistered) {
			player.addListener(this);
			listenerRegistered = true;
		}

		albumPager.updateSlots();
		super.onResume();
	}

	@Override
	public final void onStartTrackingTouch(SeekBar bar) {
		View seekView = this.seekTimeText;
		if (seekView != null) {
			// The seek label starts lower, slightly squashed and transparent, then grows into
			// place over 200 ms.
			seekView.setTranslationY(seekView.getHeight() / 4.0F);
			this.seekTimeText.setScaleY(0.9F);
			this.seekTimeText.setAlpha(0.0F);
			this.seekTimeText.animate().scaleX(1.0F).withLayer()
				.translationY(0.0F).scaleY(1.0F).alpha(1.0F).setDuration(200L).start();
		}
	}

	@Override
	public final void onStop() {
		// super runs first here, unlike onPause; the listener is removed regardless of
		// multi-window mode.
		super.onStop();
		if (listenerRegistered) {
			isActive = false;
			handler.removeCallbacks(updateRunnable);
			PlaybackController.instance.removeListener(this);
			listenerRegistered = false;
		}
	}

	@Override
	public final void onStopTrackingTouch(final SeekBar bar) {
		// Jump to new seek position
		final int progress = bar.getProgress();
		// Seeks to the released position and prepares a paused player so the new position is
		// ready.
		PlaybackController player = PlaybackController.instance;
		player.seekTo(progress);
		if (!player.playing) {
			player.prepare();
		}
		playedTimeText.setText(formatTime(progress));
		if (showCountdown) {
			updateRemainingTime();
		}

		// The seek label fades and shrinks slightly over 400 ms after release.
		if (seekTimeText != null) {
			seekTimeText.animate().scaleY(0.93F).withLayer().alpha(0.0F)
				.setDuration(400L).setInterpolator(linearOutInterpolator).start();
		}
	}

	@Override
	public final boolean onTouch(View v, MotionEvent motion) {
		// Releasing or cancelling a touch on next or previous ends long-press seeking; returning
		// false lets click and long-click handling continue.
		if ((v == nextButton || v == prevButton)
				&& (motion.getAction() == MotionEvent.ACTION_UP
				|| motion.getAction() == MotionEvent.ACTION_CANCEL)) {
			longPressSeeking = false;
		}
		return false;
	}

	/**
	 * In the fancy layout the theme's layout is nested, so views added to the player go into
	 * playerView rather than the outer container.
	 */
	public final View getPlayerView() {
		if (!isFancyLayout) {
			return getView();
		}
		if (playerView != null) {
			return playerView;
		}
		return getView();
	}

	/**
	 * Both image buttons must exist; otherwise the text toolbar built by animateQuickActions is
	 * used.
	 */
	public final boolean hasShuffleRepeatButtons() {
		return repeatButton != null && shuffleButton != null;
	}

	/** Hide the quick actions toolbar */
	public final void hideQuickActions(final boolean animate) {
		// The hide animation slides 14 dp up and fades out; without animation only alpha is reset.
		if (animate) {
			quickActionsLayout.animate().alpha(0.0F)
			.translationY(-BPUtils.dpToPx(getActivity(), 14))
			.setDuration(200L).setInterpolator(linearOutInterpolator).start();
		} else {
			quickActionsLayout.setAlpha(0.0F);
		}
		// Cleared before animateQuickActions so the repeat/shuffle bar hides along with the
		// toolbar.
		quickActionsVisible = false;

		animateQuickActions(false, animate);
	}

	public final void setupVolumeSlider(final AudioManager audioservice) {
		// The system mode uses the music stream's max volume and listener code 0; mode 2 uses a
		// fixed 0–8 range with code 1.
		if (PlaybackController.instance.getVolumeMode() != 2) {
			volumeSeekBar.setMax(audioservice.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
			volumeSeekBar.setOnSeekBarChangeListener(new VolumeSeekListener(this, 0));
			return;
		}
		volumeSeekBar.setMax(8);
		volumeSeekBar.setOnSeekBarChangeListener(new VolumeSeekListener(this, 1));
	}

	/**
	 * Immersive and Immersive2 count as compact themes, which place their info panel over the
	 * artwork.
	 */
	public final boolean isCompactStyle() {
		return nowPlayingTheme instanceof ImmersiveTheme || nowPlayingTheme instanceof Immersive2Theme;
	}

	/**
	 * Returns true only when an expanded or dragging queue panel was collapsed, so a caller can
	 * treat the back press as handled.
	 */
	public final boolean collapseQueuePanel() {
		if (isFancyLayout && queuePanel != null) {
			if (queuePanel.getPanelState() != SlidingUpPanelLayout.PanelState.EXPANDED
					&& queuePanel.getPanelState() != SlidingUpPanelLayout.PanelState.DRAGGING) {
				return false;
			}
			queuePanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
			return true;
		}
		return false;
	}

	public final void onTrackChanged(Track track) {
		BPUtils.log("ONCHANGE: " + track);
		try {
			// Updates the activity's art and, in full color mode, recolors without changing the
			// seek bar (seekColor -1); failures are logged.
			if (getActivity() instanceof NowPlayingBaseActivity) {
				((NowPlayingBaseActivity) getActivity()).updateArt(track);
			}
			if (colorUiFull) {
				applyTrackColors(track, -1);
			}
		} catch (Exception e) {
			BPUtils.logException(e);
		}
	}

	/**
	 * Run a QuickAction
	 *
	 * @param id		The identifier of the action
	 * @param index		The action button position, -1 if none
	 */
	public final void onQuickAction(final int id, final int index) {
		// Unset (0) and none (22) open the picker for a real slot; with index -1 nothing happens.
		if (id == 0 || id == 22) {
			if (index != -1) {
				// Open picker
				showActionPicker(index);
			}
			return;
		}

		if (id == 7) { // Equalizer
			// A separate equalizer app is preferred; otherwise a standalone screen finishes with
			// result 19, and the main activity switches to page 19.
			if (LibraryQueries.hasEqualizerApp(getActivity())) {
				LibraryQueries.openEqualizerApp(getActivity());
				return;
			}

			if (isStandalone) { // If in secondary activity
				getActivity().setResult(19);
				getActivity().finish();
			} else if (getActivity() instanceof MainActivityBase) {
				((MainActivityBase) getActivity()).onPageSelected2(19);
			}
		} else if (id == 10) {
			// Open the sleep timer
			getActivity().startActivity(new Intent(getActivity(), SleepTimerActivity.class));
		} else if (id == 12) {
			Track track = LibraryHelper.getNowPlayingTrack(getActivity());
			LyricsDialogFragment.show2(getActivity(), track);
		} else if (id == 3) {
			// Edit the track metadata
			final Track currentTrack = LibraryHelper.getNowPlayingTrack(getActivity());
			MediaDialogs.editTrack(getActivity(), currentTrack);
		} else if (id == 11) {
			LibraryHelper.shareTrack(getActivity(), LibraryHelper.getNowPlayingTrack(getActivity()));
		} else if (id == 13) {
			ActivityLauncher.openSearch(getActivity());
		} else if (id == 2) {
			// Add to playlist
			MediaDialogs.addToPlaylist(getActivity(), LibraryHelper.getNowPlayingTrack(getActivity()));
		} else if (id == 4) {
			// Delete the track
			final Track currentTrack = LibraryHelper.getNowPlayingTrack(getActivity());
			MediaDialogs.deleteTrack(getActivity(), currentTrack);
		} else if (id == 6) {
			// Open current artist
			Track current = LibraryHelper.getNowPlayingTrack(getActivity());
			if (current != null) {
				ActivityLauncher.openArtist(current.artist, getActivity());
			}
		} else if (id == 5) {
			// Open current album
			Track current = LibraryHelper.getNowPlayingTrack(getActivity());
			if (current != null) {
				ActivityLauncher.openAlbum(current.albumId, getActivity());
			}
		} else if (id == 8) {
			// Toggle favorite
			Track currentTrack = LibraryHelper.getNowPlayingTrack(getActivity());
			// Favorite toggles for the current track; the button bounces from 0.7 when removed or
			// 1.3 when added back to 1.0 with an overshoot.
			if (currentTrack != null) {
				final boolean favorite = LibraryQueries.isFavorite(getActivity(), currentTrack);
				if (favorite) {
					LibraryQueries.removeFavorite(getActivity(), currentTrack);
				} else {
					LibraryQueries.addFavorite(getActivity(), currentTrack);
				}

				if (index != -1) {
					View favView = getActionView(index);
					if (favView != null) {
						favView.setScaleX(favorite ? 0.7F : 1.3F);
						favView.setScaleY(favorite ? 0.7F : 1.3F);
						favView.animate().scaleX(1.0F).scaleY(1.0F)
							.setInterpolator(new OvershootInterpolator(2.6F))
							.setDuration(500L).start();
					}
					// Alpha is refreshed after the change so the button shows the new favorite
					// state.
					updateActionAlpha(index);
				}
			}
		} else if (id == 1) {
			// Toggle the lyrics view
			if (LibraryHelper.getNowPlayingTrack(getActivity()) != null) {
				// Action 1 toggles the lyrics pane based on its current visibility and does
				// nothing with no track loaded.
				if (lyricsScroll != null && lyricsScroll.getVisibility() == View.VISIBLE) {
					setLyricsVisible(false, true);
				} else {
					setLyricsVisible(true, true);
				}
			}
		} else if (id == 16) {
			BPUtils.searchVideo(getActivity(), LibraryHelper.getNowPlayingTrack(getActivity()));
		} else if (id == 18) {
			ActivityLauncher.startVoicePlay(getActivity());
		} else if (id == 17) {
			if (getActivity() instanceof NowPlayingBaseActivity) {
				final NowPlayingBaseActivity a = (NowPlayingBaseActivity) getActivity();
				DrawerLayout drawer = a.drawerLayout;
				if (drawer != null) {
					drawer.openDrawer(a.drawerList);
				}
			}
		} else if (id == 9) {
			ActivityLauncher.searchLyrics(getActivity(), LibraryHelper.getNowPlayingTrack(getActivity()));
		} else if (id == 19) {
			LibraryHelper.shareNowPlaying(getActivity());
		} else if (id == 14) {
			SettingsLauncher.openSettings(getActivity());
		} else if (id == 20) {
			// Rewind and fast forward refresh the time and seek bar at once instead of waiting for
			// the next tick.
			PlaybackController.instance.rewind();
			updateSeekTime();
		} else if (id == 21) {
			PlaybackController.instance.fastForward();
			updateSeekTime();
		} else if (id == 26) {
			MediaDialogs.createBookmark(getActivity());
		} else if (id == 27) {
			// The queue opens in the sliding panel when present; otherwise a two-page now-playing
			// pager switches to its second page.
			if (queuePanel != null) {
				queuePanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
			} else if (getActivity() instanceof NowPlayingBaseActivity) {
				FixedViewPager viewPager = ((NowPlayingBaseActivity) getActivity()).nowPlayingPager;
				if (viewPager != null && viewPager.getAdapter().getCount() == 2) {
					viewPager.setCurrentItem(1, true);
				}
			}
		} else if (id == 25) {
			// Lock screen orientation
			final FragmentActivity context = getActivity();
			// The new rotation lock value is the opposite of the current one, written only when
			// Prefs is loaded, then applied.
			final boolean locked = !Prefs.isRotationLocked(getActivity());
			if (Prefs.isLoaded(context)) {
				PreferenceWriter.putBoolean(Prefs.prefs, "lock_rotation", locked);
			}
			Prefs.updateRotation(getActivity(), true);
			updateActionAlpha(index);
		} else if (id == 23) {
			// Screen on preference
			final boolean preference = !Prefs.isScreenAlwaysOn(getActivity());
			// Screen-on toggles the same way: the inverse value is saved if Prefs is loaded,
			// applied to the window, and the button alpha refreshed.
			if (Prefs.isLoaded(getActivity())) {
				PreferenceWriter.putBoolean(Prefs.prefs, "screen_always_on", preference);
			}
			BPUtils.setScreenAlwaysOn(getActivity(), preference);
			updateActionAlpha(index);
		} else if (id == 24) {
			// Cast has no action here; getActionType already maps it to 0.
			return;
		} else if (id == 15 && getActivity() instanceof NowPlayingBaseActivity) {
			// Close now playing
			SlidingUpPanelLayout layout = ((NowPlayingBaseActivity) getActivity()).slidingPanel;
			// Closing the now-playing screen collapses the activity's sliding panel.
			if (layout != null) {
				layout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
			}
		}
	}

	/** Show the synced lyrics line for the current position */
	public final void loadLyricsHighlight() {
		// Runs only while lyrics are visible and synced lyrics were parsed; loadLyrics resets
		// lyricsData per track.
		if (!isLyricsVisible)
			return;
		if (this.lyricsData == null) {
			return;
		}
		final ArrayList syncData = (ArrayList) this.lyricsData.first;

		if (this.lyricsView != null) {
			// The line shown is the last one whose time is below the current position.
			final int progress = PlaybackController.instance.getPosition();
			String lyrics = "";
			// The scan relies on the list being in ascending time order. Example: lines at 9,200
			// and 19,200 ms with position 15,000 show the first line; before 9,200 the result is
			// empty.
			for (int i = 0; i < syncData.size() && ((PriorityItem) syncData.get(i)).priority < progress; i++) {
				lyrics = ((PriorityItem) syncData.get(i)).label;
			}

			String oldLyrics = (String) this.lyricsData.second;
			// The first call per track sets the text directly and records it in the second field.
			if (oldLyrics == null) {
				// Just update immediately
				this.lyricsView.setText(lyrics);
				this.lyricsData.second = lyrics;
			} else if (oldLyrics != lyrics) {
				// Do fade animation if changed
				if (lyrics.length() == 0) {
					// Don't change text but fade view
					this.lyricsView.animate().alpha(0.0F).setDuration(200L).start();
				} else {
					// A new non-empty line starts transparent and fades in over 150 ms; an empty
					// line fades the current text out over 200 ms instead.
					lyricsView.setAlpha(0.0F);
					this.lyricsView.setText(lyrics);
					lyricsView.animate().alpha(1.0F).setDuration(150L).start();
				}
				// The line shown is stored so the next tick can compare against it.
				this.lyricsData.second = lyrics;
			}
		}
	}
}
