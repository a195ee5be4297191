/*
 * Shows the playback queue as one drag-sortable list whose rows are the history, the current track
 * and the upcoming tracks, split by the adapter's playingIndex. onActivityCreated builds the
 * views, the preference-driven rows and the QueueAdapter. onResume starts a background
 * QueueLoadTask and registers the fragment with the shared PlaybackController, whose band events
 * then trigger reloads or refreshes of the controls. The drop, swipe-remove, click and long-click
 * handlers turn list positions into controller calls and change the adapter only after the
 * controller reports success. The fragment also hosts the gapless and crossfade switches, the
 * tempo and pitch seek bars, and an overflow menu.
 */
package com.ixvivio.bpcommon.fragment;

import util.checksum.ArtLoader;

import android.animation.LayoutTransition;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.audiofx.AudioEffect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentActivity;

import app.ui2.AccentColorUtils;
import app.ui2.DefaultArtCache;

import com.ixvivio.bpcommon.activity.QueueActivity;
import com.ixvivio.bpcommon.util.BPUtils;
import com.mobeta.android.dslv.DragSortListView;
import com.musicplayer.blackplayerfree.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import dragsort.SwipeSortController;

import java.util.ArrayList;
import java.util.Collections;

import app.ui4.FragmentMenuItemListener;
import app.ui4.NowPlayingBaseActivity;

import app.adapter.DurationFormatter;
import app.adapter.DialogRowAdapter;
import app.adapter.QueueAdapter;

import app.ui5.QueueMenuItemListener;
import app.ui5.QueueMenuListener;
import app.ui5.MenuActionListener;
import app.ui5.SpeedSeekListener;
import app.ui5.QueueLoadTask;
import app.ui5.BaseFragment;

import app.media.TrackEntry;
import app.media.Track;

import app.data.LibraryDatabase;

import app.library.TrackArrayList;
import app.library.LibraryQueries;
import app.library.ItemMenuListener;
import app.library.TypefaceLoader;
import app.library.MediaDialogs;
import app.library.Prefs;
import app.library.PlaybackController;

import app.callbacks.BandListener;

import app.prefs.PreferenceWriter;

public class QueueFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener,
	AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener, DragSortListView.DropListener, DragSortListView.RemoveListener,
	View.OnClickListener, BandListener, View.OnLongClickListener {

	/**
	 * Rows below queueAdapter.playingIndex map to the controller's playedQueue, and rows above it
	 * map to the upcoming queue. The handlers below rely on this split.
	 */
	public QueueAdapter queueAdapter;
	public DragSortListView dragListView;	
	public TextView saveQueueButton, shuffleButton;
	public ImageView moreButton;
	public CompoundButton crossfadeSwitch, gaplessSwitch;
	/**
	 * receiversRegistered stops double registration or unregistration with the controller.
	 * onResume and band events 12 and 24 set needsReload. inMultiWindow is read only on API 24 and
	 * later, and it keeps the listener registered through onPause.
	 */
	public boolean translucentBackground, inMultiWindow, needsReload = true, receiversRegistered;
	public SharedPreferences prefs; 
	public TextView remainingTimeView, totalTimeView;
	/**
	 * Holds the latest QueueLoadTask so that reloadQueue can cancel a pending load before starting
	 * a new one.
	 */
	public AsyncTask updateTask;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework attaches the returned view itself.
		return inflater.inflate(R.layout.fragment_queue, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		FragmentActivity activity = getActivity();
		// This field must be set before updateTempoPitchControls runs further down, because that
		// method reads prefs without a null check.
		prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		
		View rootView = getView();
		
		moreButton = (ImageView) rootView.findViewById(R.id.img_queue_more);
		if (moreButton != null)
			moreButton.setOnClickListener(this);
		
		Typeface boldTypeFace = TypefaceLoader.getRegularTypeface(activity);
		
		Prefs.applyLayout(activity);
		
		saveQueueButton = (TextView) rootView.findViewById(R.id.tv_playqueue_saveplayqueu);
		saveQueueButton.setTypeface(boldTypeFace);
		saveQueueButton.setOnClickListener(this);
		saveQueueButton.setOnLongClickListener(this);
		
		//Shuffle
		shuffleButton = (TextView) rootView.findViewById(R.id.tv_playqueue_shuffle);
		shuffleButton.setOnClickListener(this);
		shuffleButton.setTypeface(boldTypeFace);
		
		// Background
		{
			boolean usingDominatingColor = false;
			// The dominating-colour tint applies only when the host is not a QueueActivity. It is
			// black at alpha 0x48, so the colour behind still shows through.
			if (!(activity instanceof QueueActivity) && Prefs.isDominatingUi(activity))
				usingDominatingColor = true;
			translucentBackground = usingDominatingColor;
			if (usingDominatingColor)
				rootView.setBackgroundColor(0x48000000);
		}
		
		dragListView = (DragSortListView) rootView.findViewById(R.id.list_playqueue);
		
		// Duration view
		if (prefs.getBoolean("show_queue_duration", false)) {
			// In portrait, a time row is inflated and appended to main_layout, and the list gets
			// weight 1 with height 0 so it shrinks to leave room for the row. In landscape, a row
			// that already exists in the layout is made visible. Any failure is reported, and
			// setup continues.
			try {
				View rv = getView();
				if (rv != null) {
					Typeface tf2 = TypefaceLoader.getRegularTypeface(getActivity());
					TextView remainingTitle = null, totalTitle = null;
					
					if (BPUtils.isPortrait(getResources())) {
						LinearLayout root = (LinearLayout) rv.findViewById(R.id.main_layout);
						if (root != null) {
							View timeRow = LayoutInflater.from(getActivity()).inflate(R.layout.listitem_queue_time, null);
							root.addView(timeRow);
							remainingTimeView = (TextView) timeRow.findViewById(R.id.tv_queue_remaining);
							remainingTimeView.setTypeface(tf2);
							totalTimeView = (TextView) timeRow.findViewById(R.id.tv_queue_total);
							totalTimeView.setTypeface(tf2);
							
							totalTitle = (TextView) timeRow.findViewById(R.id.tv_queue_total_title);
							remainingTitle = (TextView) timeRow.findViewById(R.id.tv_queue_remaining_title);
							
							LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) dragListView.getLayoutParams();
							param.weight = 1;
							param.height = 0;
							dragListView.setLayoutParams(param);
						}
					} else {
						rv.findViewById(R.id.layout_queue_remaining).setVisibility(View.VISIBLE);
						remainingTimeView = (TextView) rv.findViewById(R.id.tv_queue_remaining);
						remainingTimeView.setTypeface(tf2);
						totalTimeView = (TextView) rv.findViewById(R.id.tv_queue_total);
						totalTimeView.setTypeface(tf2);
						
						totalTitle = (TextView) rv.findViewById(R.id.tv_queue_total_title);
						remainingTitle = (TextView) rv.findViewById(R.id.tv_queue_remaining_title);
					}
					
					// The title views are styled only when both time views were found, and they
					// are then assumed to exist as well.
					if (remainingTimeView != null && totalTimeView != null) {
						totalTitle.setTypeface(tf2);
						remainingTitle.setTypeface(tf2);
						remainingTimeView.setTextColor(Color.WHITE);
						totalTimeView.setTextColor(Color.WHITE);
						remainingTitle.setTextColor(Color.WHITE);
						totalTitle.setTextColor(Color.WHITE);
					}
				}
			} catch (Throwable t) {
				BPUtils.reportError(t);
			}
		}
		
		// Settings for Tempo and Pitch controller
		updateTempoPitchControls();
		
		// The quick gapless and crossfade row is shown only when the library preferences load and
		// gapless_crossfade_row is set. Otherwise it is hidden, and the switches stay null.
		boolean showCrossfadeRow = false;
		if (LibraryQueries.initPreferences(activity)) {
			showCrossfadeRow = LibraryQueries.bassBoostPrefs.getBoolean("gapless_crossfade_row", false);
		}
		
		if (showCrossfadeRow) {
			updateCrossfadeRow();
		} else {
			rootView.findViewById(R.id.layout_quick_queue).setVisibility(View.GONE);
		}
		
		// The translucent 0x2F black backing for the button and quick-toggle rows is applied in
		// portrait only.
		if (prefs.getBoolean("queue_translucent_actions", false)) {
			View layout = getView().findViewById(R.id.linearLayout_queuebuttons);
			if (BPUtils.isPortrait(getResources())) {
				if (layout != null) {
					layout.setBackgroundColor(0x2F000000);
				}
				layout = getView().findViewById(R.id.layout_quick_queue);
				if (layout != null) {
					layout.setBackgroundColor(0x2F000000);
				}
			}
		}
		
		// When an adaptive background image is used, this flag turns off remove in the drag
		// controller, skips the status-bar padding and skips registering the list as the
		// activity's scrollable view.
		final boolean USING_BACKGROUND_IMAGE = Prefs.isAdaptiveBackground(activity);
		if (USING_BACKGROUND_IMAGE == false) {
			if (activity instanceof NowPlayingBaseActivity) {
				if (((NowPlayingBaseActivity) activity).isStatusCoverEnabled()) {
					// The top padding equals the status bar height, so the content starts below
					// the status cover.
					rootView.setPadding(0, BPUtils.getStatusBarHeight(activity), 0, 0);
				}
			}
		}
		
		// List view;
		prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		// The same SwipeSortController is both the float-view manager and the touch listener for
		// the list. If Prefs cannot be loaded, swipe-to-remove falls back to true, the same as the
		// preference default.
		SwipeSortController dragController = new SwipeSortController(dragListView, 1);
		dragController.removeEnabled = !USING_BACKGROUND_IMAGE;
		
		boolean swipeToRemove;
		if (!Prefs.ensurePrefs(activity)) 
			swipeToRemove = true;
		else 
			swipeToRemove = Prefs.prefs.getBoolean("queue_swipe_remove", true);
		
		dragController.swipeToRemove = swipeToRemove;
		
		dragListView.setFloatViewManager(dragController);
		dragListView.setOnTouchListener(dragController);
		dragListView.setDropListener(this);
		dragListView.setRemoveListener(this);
			
		// The adapter starts with an empty song list and playingIndex 0. The highlight colour is
		// playingColor with alpha 20.
		final QueueAdapter adapter = new QueueAdapter(activity);
		adapter.playingIndex = 0;
		adapter.textColor = 0xFFEFEFEF;
		adapter.subtextColor = 0x74FFFFFF; 
		adapter.highlightColor = AccentColorUtils.withAlpha(adapter.playingColor, 20);
		adapter.songs = Collections.EMPTY_LIST;
		adapter.playingTypeface = TypefaceLoader.getBoldTypeface(activity);
		adapter.normalTypeface = TypefaceLoader.getRegularTypeface(activity);
		adapter.placeholderArt = DefaultArtCache.loadTrackArt(activity, false);
		adapter.dragIcon = DefaultArtCache.getDragIcon(activity);
		adapter.artLoader = new ArtLoader(activity, adapter.placeholderArt);
		
		// Each row is 64dp high. A densityDpi of 320 or more gets a light typeface for the artist
		// line, and lower densities reuse the normal typeface.
		adapter.rowHeight = DurationFormatter.dpToPx(activity, 64);
		float density = activity.getResources().getDisplayMetrics().densityDpi;
		
		if (density >= 320) {
			adapter.artistTypeface = TypefaceLoader.getLightTypeface(activity);
		} else {
			adapter.artistTypeface = adapter.normalTypeface;
		}
		
		adapter.layoutMode = 2;
		
		this.queueAdapter = adapter;
		
		dragListView.setSmoothScrollbarEnabled(true);
		dragListView.setOnItemClickListener(this);
		dragListView.setOnItemLongClickListener(this);
		dragListView.setAdapter(queueAdapter);
		
		// Only without a background image is the list handed to the activity as its scrollable
		// view. onDestroy clears this again.
		if (activity instanceof NowPlayingBaseActivity) {
			if (!USING_BACKGROUND_IMAGE)
				((NowPlayingBaseActivity) activity).setScrollableView2(dragListView);
		}
	}
	
	/**
	 * Tempo and pitch rows are shown only in playback mode 3, and both are hidden in every other
	 * mode. The seek bar position is value*10-1, truncated toward zero. For example, tempo 1.0
	 * gives 9, 0.5 gives 4, and 1.25 gives 12-1, which is 11. The listener kind is 0 for tempo and
	 * 1 for pitch. Band event 25 calls this again.
	 */
	public final void updateTempoPitchControls() {
		View rootView = getView();
		if (rootView != null) {
			if (PlaybackController.PlaybackController.getPlaybackMode() == 3) {
				// Tempo
				if (prefs.getBoolean("show_tempo_controls", true)) {					
					// Tempo defaults to shown when show_tempo_controls is absent, while pitch
					// below defaults to hidden.
					View tempoLayout = rootView.findViewById(R.id.layout_tempo);
					if (tempoLayout != null) {
						tempoLayout.setVisibility(View.VISIBLE);
						
						TextView tempoText = (TextView) tempoLayout.findViewById(R.id.tv_playqueue_tempo);
						SeekBar tempoSeekBar = (SeekBar) tempoLayout.findViewById(R.id.seekBar_tempo);
						
						tempoSeekBar.setProgress((int) (PlaybackController.PlaybackController
								.getTempo() * 10) - 1);
						setSpeedText(tempoText, PlaybackController.PlaybackController
								.getTempo());
						
						tempoSeekBar.setOnSeekBarChangeListener(new SpeedSeekListener(this, tempoText, 0));
					}
				} else {
					// Hide if disabled
					View tempoLayout = rootView.findViewById(R.id.layout_tempo);
					if (tempoLayout!= null) tempoLayout.setVisibility(View.GONE);
				}
				// Pitch
				if (prefs.getBoolean("show_pitch_control", false)) {
					View pitchLayout = rootView.findViewById(R.id.layout_pitch);
					if (pitchLayout != null) {
						pitchLayout.setVisibility(View.VISIBLE);
						TextView pitchText = (TextView) pitchLayout.findViewById(R.id.tv_playqueue_pitch);
						SeekBar pitchSeek = (SeekBar) pitchLayout.findViewById(R.id.seekBar_pitch);
						
						pitchSeek.setProgress((int) (PlaybackController.PlaybackController
								.getPitch() * 10) - 1);
						setPitchText(pitchText, PlaybackController.PlaybackController.getPitch());
										
						pitchSeek.setOnSeekBarChangeListener(new SpeedSeekListener(this, pitchText, 1));
					}
				} else {
					View pitchLayout = rootView.findViewById(R.id.layout_pitch);
					if (pitchLayout != null)
						pitchLayout.setVisibility(View.GONE);
				}
			} else {
				// Hide tempo/pitch controls if not in tempo playback mode
				View pitchLayout = rootView.findViewById(R.id.layout_pitch);
				if (pitchLayout != null) 
					pitchLayout.setVisibility(View.GONE);
			
				View tempoLayout = rootView.findViewById(R.id.layout_tempo);
				if (tempoLayout != null) 
					tempoLayout.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Looks up each switch only the first time and applies the bold typeface. Text size is 12
	 * above 240 dpi and 11 at 160 dpi or below. Densities from 161 to 240 keep the layout's size.
	 * getView must be non-null here.
	 */
	public final void updateCrossfadeRow() {
		
		Typeface tf = TypefaceLoader.getBoldTypeface(getActivity());
		if (crossfadeSwitch == null) {
			crossfadeSwitch = (CompoundButton) getView().findViewById(
					(R.id.switch_playqueue_crossfade));
			crossfadeSwitch.setTypeface(tf);
		}
		if (gaplessSwitch == null) {
			gaplessSwitch = (CompoundButton) getView().findViewById(
					(R.id.switch_playqueue_gapless));
			gaplessSwitch.setTypeface(tf);
		}
		
		float density = getActivity().getResources().getDisplayMetrics().densityDpi;
		
		if (density > 240) {
			gaplessSwitch.setTextSize(12);
			crossfadeSwitch.setTextSize(12);
		} else if (density <= 160) {
			gaplessSwitch.setTextSize(11);
			crossfadeSwitch.setTextSize(11);
		}
	}
	
	/**
	 * Gapless defaults to true when the preferences cannot be loaded. Crossfade shows as checked
	 * only when gapless is also on. The change listener is detached around setChecked so that
	 * refreshing the UI does not write the preferences back through onCheckedChanged. Runs on
	 * resume and on band event 20, and the null checks cover the hidden-row case.
	 */
	public final void updateGaplessSwitches() {
		boolean gapless;

		if (!LibraryQueries.initPreferences(getActivity())) {
			gapless = true;
		} else {
			gapless = LibraryQueries.bassBoostPrefs.getBoolean(
					"gapless_playback", true);
		} 
		if (crossfadeSwitch != null) {
			crossfadeSwitch.setOnCheckedChangeListener(null);
			crossfadeSwitch.setChecked(gapless 
					&& LibraryQueries.isCrossfadeEnabled(getActivity()));
			crossfadeSwitch.setOnCheckedChangeListener(this);
		}
		if (gaplessSwitch != null) {
			gaplessSwitch.setOnCheckedChangeListener(null);
			gaplessSwitch.setChecked(gapless);
			gaplessSwitch.setOnCheckedChangeListener(this);
		}
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Both switches are created together in updateCrossfadeRow, so when either is non-null the
		// other is too. That is why gaplessSwitch and crossfadeSwitch are used below without a
		// null check.
		if (buttonView == crossfadeSwitch) {
			PlaybackController.PlaybackController.setCrossfadeEnabled(isChecked);
			
			if (LibraryQueries.initPreferences(getActivity()))
				PreferenceWriter
					.putBoolean(LibraryQueries.bassBoostPrefs, "enable_crossfading", isChecked);
			
			
			if (isChecked) {
				
				// The effect warning is considered only when the compatibility warning was not
				// shown and crossfading_warning_2 is unset. It fires if any of the equalizer, bass
				// boost or virtualizer reports enabled. Each getEnabled is wrapped because an
				// effect object can throw once it is no longer usable.
				if (!BPUtils.showCrossfadeCompatibilityWarning(getActivity())) {
					
					SharedPreferences crossfadingPrefs = PreferenceManager
							.getDefaultSharedPreferences(getActivity());
					if (!crossfadingPrefs.getBoolean("crossfading_warning_2", false)) {
						// Warn when any audio effect is active
						boolean effectEnabled = false;
						try {
							AudioEffect effect = PlaybackController.PlaybackController.equalizer;
							if (effect != null && effect.getEnabled())
								effectEnabled = true;
						} catch (Exception e) {}
						if (!effectEnabled) {
							try {
								AudioEffect effect = PlaybackController.PlaybackController.bassBoost;
								if (effect != null && effect.getEnabled())
									effectEnabled = true;		
							} catch (Exception e) {}
						}
						if (!effectEnabled) {
							try {
								AudioEffect effect = PlaybackController.PlaybackController.virtualizer;
								if (effect != null && effect.getEnabled())
									effectEnabled = true;
							} catch (Exception e) {}
						}
						
						if (effectEnabled && getActivity() instanceof NowPlayingBaseActivity)
							BPUtils.showCrossfadeWarning(getActivity(), ((NowPlayingBaseActivity) getActivity()).slidingPanel);
					}
				}
				
				// Crossfading requires gapless playback
				PlaybackController.PlaybackController.setGaplessEnabled(isChecked);
				
				// gaplessSwitch still has this fragment as its listener. If the switch was
				// unchecked, setChecked(true) re-enters onCheckedChanged through the gapless
				// branch, which repeats the enable and the write.
				if (LibraryQueries.initPreferences(getActivity()))
					PreferenceWriter
						.putBoolean(LibraryQueries.bassBoostPrefs, "gapless_playback", isChecked);
				
				gaplessSwitch.setChecked(true);
			}
		} else if (buttonView == gaplessSwitch) {
			// Turning gapless off also turns crossfade off. Unchecking crossfadeSwitch re-enters
			// the crossfade branch with false, which only writes the same false value again.
			PlaybackController.PlaybackController.setGaplessEnabled(isChecked);
			
			if (LibraryQueries.initPreferences(getActivity()))
				PreferenceWriter.putBoolean(LibraryQueries.bassBoostPrefs, "gapless_playback", isChecked);

			if (!isChecked) {
				// Disable crossfading as well, without gapless it can't work.
				PlaybackController.PlaybackController.setCrossfadeEnabled(isChecked);
				if (LibraryQueries.initPreferences(getActivity())) {
					PreferenceWriter.putBoolean(LibraryQueries.bassBoostPrefs, "enable_crossfading",
								isChecked);
				}
				crossfadeSwitch.setChecked(false);
			}
		}
	}
	
	@Override
	public void drop(int from, int to) {
		if (from != to) {
			try {
				int current = queueAdapter.playingIndex;
				if (from == current) {
					// Shift current
					int pos = to - from;
					if (PlaybackController.PlaybackController.shiftCurrent(pos)) {
						queueAdapter.playingIndex = to;
						queueAdapter.moveItem(from, to);
					}
				} else if (from < current && to < current) {
					// Move in history
					PlaybackController controller = PlaybackController.PlaybackController;
					// History is edited under the controller's lock. If remove or insertAt throws,
					// the method returns before the adapter moves, so the list and the controller
					// stay in the same order.
					synchronized (controller.lock) {
						try {
							TrackEntry entry = controller.playedQueue.remove(from);
							controller.playedQueue.insertAt(to, entry);
						} catch (Exception e) {
							return;
						}
					}
					
					queueAdapter.moveItem(from, to);
				} else if (from > current && to > current) {
					// Move in queue
					if (PlaybackController.PlaybackController.moveWithinQueue(from - 1 - current, 
							to - 1 - current)) {
						queueAdapter.moveItem(from, to);
					}
				} else if (from < current && to >= current) {
					// Move from history to queue
					if (PlaybackController.PlaybackController.moveFromHistory(
							from, to - current)) { 
						queueAdapter.playingIndex--;
						queueAdapter.moveItem(from, to);
					}
				} else if (from > current && to <= current) {
					// Move from queue to history
					if (PlaybackController.PlaybackController.moveToHistory(
							from - current, to)) {
						queueAdapter.playingIndex++;
						queueAdapter.moveItem(from, to);
					}
				}
			} catch (Exception e) {
				BPUtils.reportError(e);
			}
		}
	}

	@Override
	public void remove(int which) {
		Track item = queueAdapter.getItem(which);
		if (item != null) {
			int currentIndex = queueAdapter.playingIndex;
			
			if (which == currentIndex) {
				if (queueAdapter.songs.size() - 1 == queueAdapter.playingIndex
					&& PlaybackController.PlaybackController.repeatMode == 0) {
					queueAdapter.notifyDataSetChanged();
					return;
				}
				if (PlaybackController.PlaybackController.removeFromQueue(item)) {
					try {
						queueAdapter.songs.remove(which);
					} catch (Exception e) {}
					PlaybackController.PlaybackController.refreshQueueState();
					queueAdapter.notifyDataSetChanged();
				}
			} else if (which < currentIndex) {
				if (PlaybackController.PlaybackController.removeFromQueue(item)) {
					boolean removed;
					try {
						removed = queueAdapter.songs.remove(which) != null;
					} catch (Exception e) {
						removed = false;
					}
					if (removed) {
						// playingIndex drops by one only when a history row above it was actually
						// removed from the adapter. This keeps it pointing at the same track.
						queueAdapter.playingIndex--;
					}
					queueAdapter.notifyDataSetChanged();
				}
			} else {
				// Upcoming rows use removeUpcoming rather than removeFromQueue, and the
				// controller's result decides whether the row disappears.
				if (PlaybackController.PlaybackController.removeUpcoming(item)) {
					try {
						queueAdapter.songs.remove(which);
					} catch (Exception e) {}
					queueAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public void onResume() {
		// Every resume forces a full reload, because events may have been missed while the
		// listener was unregistered.
		this.needsReload = true;
		reloadQueue();
		
		updateGaplessSwitches();
		if (Build.VERSION.SDK_INT >= 24) {
			this.inMultiWindow = getActivity().isInMultiWindowMode();
		}
		if (!receiversRegistered) {
			PlaybackController.PlaybackController.registerListener(this);
			receiversRegistered = true;
		}
		
		if (Prefs.isScreenAlwaysOn(getActivity()))
			BPUtils.setKeepScreenOn(getActivity(), true);
		
		super.onResume();
	}
	
	@Override
	public void onPause() {
		
		// In multi-window mode the listener stays registered through onPause, so the visible queue
		// keeps updating without focus. onStop unregisters it in any case.
		if (!inMultiWindow && receiversRegistered) {
			PlaybackController.PlaybackController.unregisterListener(this);
			receiversRegistered = false;
		}
		
		super.onPause();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		if (receiversRegistered) {
			PlaybackController.PlaybackController.unregisterListener(this);
			receiversRegistered = false;
		}
	}

	@Override
	public void onDestroy() {
		// Clears the scrollable-view reference that onActivityCreated gave the activity, so the
		// activity does not keep the destroyed list.
		super.onDestroy();
		if (getActivity() instanceof NowPlayingBaseActivity) {
			((NowPlayingBaseActivity) getActivity()).setScrollableView2(null);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, final int position,
			long id) {
		try {
			// Header views shift list positions, so they are subtracted before comparing with
			// playingIndex.
			final int adjustedPos = position - dragListView.getHeaderViewsCount();
			int current = queueAdapter.playingIndex;

			if (adjustedPos == current) {
				// Just start playback if paused
				if (PlaybackController.PlaybackController.playing == false) {
					// Tapping the current row only resumes paused playback and never restarts the
					// track.
					PlaybackController.PlaybackController.startPlayback();
				}
				return;
			}
			
			if (adjustedPos >= current) {
				// Forward
				PlaybackController.PlaybackController.playQueueItem(adjustedPos - current);
			} else {
				// Backward
				PlaybackController controller = PlaybackController.PlaybackController;
				// A forward tap plays the queue item at the offset from current. For example,
				// current 3 and a tap on 6 give playQueueItem(3). A backward tap of one step is a
				// plain playPrevious.
				int steps = current - adjustedPos;
				if (steps == 1) {
					controller.playPrevious();
				} else if (steps > 1) {
					synchronized (controller.lock) {
						TrackArrayList history = controller.playedQueue;
						// A jump further back than the history holds is ignored.
						if (steps > history.size) {
							return;
						}
						TrackArrayList queue = controller.upcomingQueue;
						// Move the skipped history tracks back to the front of the queue
						for (; steps > 1; steps--) {
							// For a jump of n steps, n-1 history entries are popped onto the front
							// of the upcoming queue under the lock. The final playPrevious then
							// covers the last step. For example, current 5 and a tap on 2 give
							// steps 3, so two entries move and then one playPrevious runs.
							queue.insertAt(0, history.pop());
						}
					}
					controller.playPrevious();
				}
			}
		} catch (Throwable t) {
			BPUtils.reportError(t);
			Crouton.cancelAllCroutons();
			Crouton.showText(getActivity(), R.string.Error_unknown, Style.ALERT);
		}
	}

	/**
	 * Returns false only for a missing row or an item whose type is not 1, which leaves the long
	 * click unhandled. History and current rows get the standard track dialog. Upcoming rows get a
	 * built option list whose optional rows depend on the preferences. The same strings are passed
	 * to ItemMenuListener together with the list. show is guarded because it can throw when the
	 * window is gone.
	 */
	@Override
	/**
	 * Long click 
	 */
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		final int index = position - dragListView.getHeaderViewsCount();
		Track item = queueAdapter.getItem(index);
		
		if (item == null || item.getType() != 1) 
			return false;
		
		int currentPos = queueAdapter.playingIndex;
		if (index < currentPos) {
			MediaDialogs.showTrackDialog(item, getActivity(), null);
		} else if (index == currentPos) {
			MediaDialogs.showTrackDialog(item, getActivity(), null);
		} else {
			FragmentActivity activity = getActivity();
			if (activity != null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);

				builder.setTitle(item.title);
				final ArrayList<String> optionsList = new ArrayList<String>(8);
				
				// Create options
				{
					optionsList.add(activity.getString(R.string.Play));
					optionsList.add(activity.getString(R.string.Play_Next));
					optionsList.add(activity.getString(R.string.Remove_From_Queue));
				}
				
				final boolean isFavorite = LibraryQueries.isFavorite(activity, item);
				if (isFavorite) 
					optionsList.add(activity.getString(R.string.Remove_From_Favorites));
				else 
					optionsList.add(activity.getString(R.string.Add_To_Favorites));
				
				// Album
				final String albumC = activity.getString(R.string.Album);
				optionsList.add(albumC);
				
				// Artist
				final String artistC = activity.getString(R.string.Artist);
				optionsList.add(artistC);
				
				// Add to playlist
				final String addPlaylist = activity.getString(R.string.Add_to_Playlist);
				optionsList.add(addPlaylist);		

				// Edit song option
				final String editS = activity.getString(R.string.Edit);
				if (Prefs.isShortcutEditEnabled(activity)) {
					optionsList.add(editS);
				}
				
				// Album art strings
				final String albumAutoC = activity.getString(R.string.Album_Cover_auto_download);
				final String albumManualC =  activity.getString(R.string.Album_Cover_manually_set);
				if ((Prefs.ensurePrefs(activity) ? Prefs.prefs.getBoolean("shortcut_track_album", false) : false)) {
					// Fetch Album Cover
					optionsList.add(albumAutoC);
					// Set album cover manually from sd card
					optionsList.add(albumManualC);
				}
				
				//Share song string
				final String shareS = activity.getString(R.string.Share);
				if (Prefs.isShareShortcut(activity)) {
					// Add share song option
					optionsList.add(shareS);
				}
				
				//Delete song string
				final String deleteS = activity.getString(R.string.Delete);
				if (Prefs.ensurePrefs(activity) ? Prefs.prefs.getBoolean("delete_shortcut", true) : true) {
					optionsList.add(deleteS);
				}
				
				DialogRowAdapter dialogAdapter = new DialogRowAdapter(activity, optionsList);
				
				builder.setAdapter(dialogAdapter, new ItemMenuListener(optionsList, item, activity, isFavorite, editS,
					albumAutoC, albumManualC, shareS, deleteS));
				
				builder.setCancelable(true);
				Dialog alert = builder.create();
				
				try {
					alert.show();
				} catch (Exception ignored) {
					
				}
			}
		}
		return true;
	}

	@Override
	/**
	 * Save playque etc
	 */
	public void onClick(View v) {
		// Shuffle is handled before the activity null check, because it talks only to the
		// controller.
		if (v == shuffleButton) {
			PlaybackController.PlaybackController.enableShuffle(true);
			return;
		}
		FragmentActivity activity = getActivity();
		if (activity == null)
			return;
		
		if (v == saveQueueButton) {
			if (queueAdapter != null) {
				// Saving an empty queue shows an error crouton instead of the playlist picker.
				if (queueAdapter.isEmpty()) {
					Crouton.cancelAllCroutons();
					Crouton.makeText(activity, R.string.Error_unknown, Style.ALERT).show();
				} else 
				MediaDialogs.showSelectPlaylistDialog(queueAdapter.songs, activity, null);
			}
		} else if (v == moreButton) {
			if (moreButton == null)
				return;
			
			PopupMenu popup = new PopupMenu(activity, v);
			
			Menu menu = popup.getMenu();
			
			final boolean autoContinueEnabled = LibraryDatabase.isAutoAddEnabled(getActivity());
			
			// The auto-continue submenu uses group 4, made exclusively checkable as radio items.
			// Each row pairs a menu id, which is also its order, with a stored mode value. The row
			// whose mode equals auto_continue_mode is checked. For example, a stored 5 checks the
			// next-album-by-artist row, id 3. The local prefs here shadows the field.
			if (autoContinueEnabled) {
				SubMenu continueMenu = menu.addSubMenu(R.string.queue_auto_add_tracks);
				{
					final FragmentActivity fActivity = getActivity();
					int currentMode;
					if (fActivity != null) {
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(fActivity);
						currentMode = prefs.getInt("auto_continue_mode", 0);
					} else {
						currentMode = 0;
					}
					addAutoContinueItem(continueMenu, currentMode, 1, R.string.next_album, 2);
					addAutoContinueItem(continueMenu, currentMode, 2, R.string.next_artist, 1);
					addAutoContinueItem(continueMenu, currentMode, 3, R.string.next_album_by_artist, 5);
					addAutoContinueItem(continueMenu, currentMode, 4, R.string.next_folder, 4);
					addAutoContinueItem(continueMenu, currentMode, 5, R.string.new_random_album, 6);
					addAutoContinueItem(continueMenu, currentMode, 6, R.string.OFF, 0);
					continueMenu.setGroupCheckable(4, true, true);
				}
			}
			
			MenuItem onItem = menu.add(R.string.screen_always_on);
			if (onItem != null) {
				onItem.setCheckable(true);
				onItem.setChecked(Prefs.isScreenAlwaysOn(activity));
			}
			
			MenuItem autoRotate = menu.add(R.string.screen_rotation_lock);
			if (autoRotate != null) {
				autoRotate.setCheckable(true);
				autoRotate.setChecked(Prefs.isRotationLocked(activity));
			}
			
			MenuItem showQueueDuration = menu.add(R.string.show_queue_duration);
			if (showQueueDuration != null) {
				showQueueDuration.setCheckable(true);
				showQueueDuration.setChecked(prefs.getBoolean("show_queue_duration", false));
				// Only the duration item gets its own item listener, of kind 3. The other items go
				// to QueueMenuItemListener, which receives their references. tempoItem stays null
				// outside playback mode 3.
				showQueueDuration.setOnMenuItemClickListener(new FragmentMenuItemListener(this, 3));
			}
			
			// Tempo
			MenuItem tempoItem = null;
			if (PlaybackController.PlaybackController.getPlaybackMode() == 3) {
				tempoItem = menu.add(R.string.show_speed_control);
				if (tempoItem != null) {
					tempoItem.setCheckable(true);
					tempoItem.setChecked(prefs.getBoolean("show_tempo_controls", true));
				}
			}
			
			MenuItem quickToggles = menu.add(R.string.quick_toggles);
			quickToggles.setCheckable(true);
			boolean quickTogglesInit = false;
			if (LibraryQueries.initPreferences(activity)) {
				quickTogglesInit = LibraryQueries.bassBoostPrefs.getBoolean("gapless_crossfade_row", false);
			}
			quickToggles.setChecked(quickTogglesInit);
			
			MenuItem scrollMenuItem = menu.add(R.string.go_to_current_track);
			MenuItem clearQueueItem = menu.add(R.string.clear_queue);
			MenuItem removeDuplicatesItem = menu.add(R.string.remove_duplicates);
			MenuItem backupQueue = menu.add(R.string.queue_restore);
			
			popup.setOnMenuItemClickListener(new QueueMenuItemListener(this, activity, clearQueueItem, 
					onItem, scrollMenuItem, removeDuplicatesItem, quickToggles, autoRotate, backupQueue, tempoItem)); 
			popup.show();
		}
	}
	
	@Override
	public boolean onLongClick(View v) {
		if (v == saveQueueButton) {
			PopupMenu popup = new PopupMenu(getActivity(), v);
			
			MenuItem item = popup.getMenu().add("Save only Queue");
			
			popup.setOnMenuItemClickListener(new QueueMenuListener(this, item));
			
			popup.show();
		}
		return true;
	}

	@Override
	public void onBandChanged(int event) {
		if (event == 5) {
			reloadQueue();
		} else if (event == 8) {
			reloadQueue();
		} else if (event == 12) {
			this.needsReload = true;
			reloadQueue();
		} else if (event == 20) { 
			updateGaplessSwitches();
		} else if (event == 24) {
			this.needsReload = true;
		} else if (event == 25) {
			updateTempoPitchControls();
		}
	}
	
	/**
	 * The group id 4 must match the setGroupCheckable call in onClick for the radio behaviour to
	 * work. The item's listener receives menuMode, the value stored for the mode, and not menuId.
	 */
	public final void addAutoContinueItem(SubMenu menu, int currentMode, int menuId, int stringRes, int menuMode) {
		MenuItem item = menu.add(4, menuId, menuId, stringRes);
		item.setCheckable(true);
		item.setChecked(currentMode == menuMode);
		item.setOnMenuItemClickListener(new MenuActionListener(this, menuMode, 0));
	}
	
	
	/**
	 * cancel(false) does not interrupt a load that is already running, but AsyncTask then skips
	 * its onPostExecute. Only the newest task delivers a result. Tasks run on the shared
	 * background executor.
	 */
	public final void reloadQueue() {
		if (updateTask != null) {
			updateTask.cancel(false);
		}
		this.updateTask = new QueueLoadTask(this).executeOnExecutor(BPUtils.backgroundExecutor, new Void[]{null});		
	}

	/**
	 * Appends the multiplier to the label. For example, 1.5 gives "1.5x  P I T C H".
	 */
	public static void setPitchText(TextView seekTextView, float pitch) {
		seekTextView.setText(pitch + "x"+"  P I T C H");
	}

	public static void setSpeedText(TextView seekTextView, float speedSetting) {
		seekTextView.setText(speedSetting + "x"+"  S P E E D");
	}
	
	/**
	 * Parents that are not a ViewGroup, including null, are ignored. A ViewGroup gets a new
	 * default LayoutTransition, which animates its children being added and removed.
	 */
	public static void enableLayoutTransition(ViewParent pvg) {
		ViewGroup viewGroup = null;
		if (pvg instanceof ViewGroup) {
			viewGroup = (ViewGroup) pvg;
		}
		if (viewGroup != null) {
			LayoutTransition transition = new LayoutTransition();
			
			viewGroup.setLayoutTransition(transition);
		}
	}

}
