/*
 * Handles clicks in the queue screen's overflow popup by comparing the clicked item with the
 * MenuItem references captured at construction. Each branch flips a preference, changes the
 * PlaybackController queue, or shows or hides a row on the QueueFragment and refreshes it. A null
 * item toggles the pitch row. Any item that matches no reference is still reported as handled.
 */
package app.ui5;

import android.content.SharedPreferences;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentActivity;

import com.ixvivio.bpcommon.fragment.QueueFragment;
import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import app.library.LibraryQueries;
import app.library.PlaybackController;
import app.library.Prefs;
import app.prefs.PreferenceWriter;
import app.ui4.NowPlayingBaseActivity;
import app.widget.Snackbar2;

public final class QueueMenuItemListener implements PopupMenu.OnMenuItemClickListener {
	public final QueueFragment fragment;
	public final FragmentActivity activity;

	public final MenuItem clearQueueItem;
	public final MenuItem screenOnItem;
	public final MenuItem removeDuplicatesItem;
	public final MenuItem duplicatesNotifyItem;
	public final MenuItem quickQueueItem;
	public final MenuItem rotationLockItem;
	public final MenuItem restoreQueueItem;
	public final MenuItem tempoItem;

	public QueueMenuItemListener(QueueFragment fragment,
			FragmentActivity activity, MenuItem clearQueueItem, MenuItem screenOnItem,
			MenuItem removeDuplicatesItem, MenuItem duplicatesNotifyItem, MenuItem quickQueueItem,
			MenuItem rotationLockItem, MenuItem restoreQueueItem, MenuItem tempoItem) {
		this.fragment = fragment;
		this.activity = activity;
		this.clearQueueItem = clearQueueItem;
		this.screenOnItem = screenOnItem;
		this.removeDuplicatesItem = removeDuplicatesItem;
		this.duplicatesNotifyItem = duplicatesNotifyItem;
		this.quickQueueItem = quickQueueItem;
		this.rotationLockItem = rotationLockItem;
		this.restoreQueueItem = restoreQueueItem;
		this.tempoItem = tempoItem;
	}

	@Override
	public final boolean onMenuItemClick(MenuItem item) {
		// The preference (default true) chooses between clearing the whole queue and clearing only
		// upcoming tracks; the upcoming-only case returns early and leaves the player panel as it
		// is.
		if (item == (this.clearQueueItem)) {
			SharedPreferences prefs = fragment.prefs;
			if (prefs.getBoolean("queue_clear_complete", true)) {
				PlaybackController.instance.clearQueue();
			} else {
				PlaybackController.instance.clearUpcoming();
				return true;
			}

			// After a full clear the sliding panel is hidden and the pager returns to its first
			// page.
			if (this.activity instanceof NowPlayingBaseActivity) {
				NowPlayingBaseActivity nowPlaying = ((NowPlayingBaseActivity) activity);
				if (nowPlaying.slidingPanel != null) {
					nowPlaying.slidingPanel
							.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
				}
				if (nowPlaying.nowPlayingPager != null)
					nowPlaying.nowPlayingPager
							.setCurrentItem(0);
			}

			return true;
		} else if (this.screenOnItem != null && item == this.screenOnItem) {
			// The new state is the inverse of the item's check mark. It is saved only if
			// preferences can be initialised, but keep-screen-on is applied either way.
			boolean screenOn = !this.screenOnItem.isChecked();
			if (Prefs.initPreferences(this.activity))
				PreferenceWriter.putBoolean(Prefs.preferences,
						"screen_always_on", screenOn);
			BPUtils.setKeepScreenOn(this.activity,
					!this.screenOnItem.isChecked());
			return true;

		} else if (item == this.removeDuplicatesItem) {
			// This branch only marks the fragment for reload and reloads the queue; it removes
			// nothing itself.
			QueueFragment fragment = (QueueFragment) this.fragment;

			fragment.needsReload = true;
			this.fragment.reloadQueue();
			return true;
		} else if (item == this.duplicatesNotifyItem) {
			// Removes duplicates through the controller and shows the count in a snackbar; any
			// Throwable is reported so a failure cannot crash the menu.
			try {
				int numRemoved = PlaybackController.instance
						.removeDuplicates();
				Snackbar2
						.make(
								fragment.getView(),
								fragment.getString(R.string.X_duplicates_removed,
										String.valueOf(numRemoved)),
								-1).show();
			} catch (Throwable t) {
				BPUtils.reportError(t);
			}
			return true;
		} else if (item == this.quickQueueItem) {
			// The row lives in the fragment's view, so without a view the click is left
			// unconsumed.
			if (fragment.getView() == null)
				return false;
			LinearLayout layout = (LinearLayout) fragment.getView()
					.findViewById(R.id.layout_quick_queue);
			QueueFragment.enableLayoutTransition(layout.getParent());

			// Reads the stored row flag, or false if preferences cannot be initialised. When it is
			// true it is set to false and the row is hidden; otherwise it is set to true, the
			// crossfade and gapless controls are refreshed, and the row is shown with an animated
			// layout transition.
			boolean hidden = !LibraryQueries
					.initPreferences(this.activity)
					? false
					: LibraryQueries.bassBoostPrefs.getBoolean(
							"gapless_crossfade_row", false);
			if (hidden) {
				if (LibraryQueries.initPreferences(this.activity))
					PreferenceWriter.putBoolean(LibraryQueries.bassBoostPrefs,
							"gapless_crossfade_row", false);
				layout.setVisibility(View.GONE);
			} else {
				if (LibraryQueries.initPreferences(this.activity))
					PreferenceWriter.putBoolean(LibraryQueries.bassBoostPrefs,
							"gapless_crossfade_row", true);
				fragment.updateCrossfadeRow();
				fragment.updateGaplessSwitches();
				layout.setVisibility(View.VISIBLE);
			}
			return true;
		} else if (item == this.rotationLockItem) {
			// The new lock state is the inverse of the current one, and applyOrientation applies
			// it right away.
			boolean locked = !Prefs.isRotationLocked(this.activity);
			if (Prefs.initPreferences(this.activity))
				PreferenceWriter.putBoolean(Prefs.preferences,
						"lock_rotation", locked);
			Prefs.applyOrientation(this.activity, true);
			return true;
		} else if (item == this.restoreQueueItem) {
			PlaybackController controller = PlaybackController.instance;
			boolean success;
			// The whole restore runs under the controller lock, so no other holder of that lock
			// sees a half-rebuilt queue.
			synchronized (controller.lock) {
				success = controller.hasBackup();
				if (success) {
					int index = controller.savedIndex;
					controller.upcomingQueue.clear();
					controller.originalQueue.clear();
					controller.playedQueue.clear();
					// refill the queue from the backup, last element first
					for (int i = controller.savedQueue.size - 1; i >= 0; i--) {
						controller.upcomingQueue.append(controller.savedQueue.get(i));
					}
					// The backup is emptied after use, so one backup can be restored only once.
					controller.savedQueue.clear();
					controller.setCurrentIndex(index);
					// The playing flag is read before preparing or seeking, so the resume decision
					// uses the state at restore time.
					boolean playing = controller.playing;
					// In player state 2 the resume position is cleared and playback starts
					// directly. Otherwise the current track is prepared, seeked to the saved
					// position if preparing succeeds, resumed if it was playing, and updated when
					// continuePlayback is set.
					if (controller.playerState == 2) {
						controller.resumePosition = -1;
						controller.play();
					} else {
						if (controller.prepareCurrent(true)) {
							controller.seekTo(controller.savedPosition);
						}
						if (playing) {
							controller.play();
						}
						if (controller.continuePlayback) {
							controller.update();
						}
					}
				}
			}
			// The toast is shown after the lock is released, based on the result recorded inside
			// it.
			if (success) {
				QueueFragment fragment = (QueueFragment) QueueMenuItemListener.this.fragment;
				fragment.needsReload = true;
				BPUtils.showShortToast(
						fragment.getActivity(),
						R.string.queue_restored_success);
			} else {
				BPUtils.showShortToast(
						QueueMenuItemListener.this.fragment
								.getActivity(),
						R.string.queue_restore_failed);
			}
			return true;
		} else if (item == this.tempoItem) {
			// Turns on a layout transition so the row animates; if the view is gone this is
			// skipped, but the preference still flips.
			if (QueueMenuItemListener.this.fragment.getView() != null) {
				LinearLayout tempoRow = (LinearLayout) QueueMenuItemListener.this.fragment
						.getView().findViewById(R.id.layout_tempo);
				if (tempoRow != null)
					QueueFragment.enableLayoutTransition(tempoRow
							.getParent());
			}

			SharedPreferences prefs = QueueMenuItemListener.this.fragment.prefs;
			// Flips the tempo flag (default true), commits it, and lets the fragment redraw its
			// tempo and pitch controls.
			prefs.edit()
					.putBoolean(
							"show_tempo_controls",
							!prefs.getBoolean("show_tempo_controls",
									true)).commit();
			QueueMenuItemListener.this.fragment.updateTempoPitchControls();
			return true;
		}

		else if (item == null) {
			if (QueueMenuItemListener.this.fragment.getView() != null) {
				LinearLayout pitchRow = (LinearLayout) QueueMenuItemListener.this.fragment
						.getView().findViewById(R.id.layout_pitch);
				if (pitchRow != null)
					QueueFragment.enableLayoutTransition(pitchRow
							.getParent());
			}

			SharedPreferences prefs = QueueMenuItemListener.this.fragment.prefs;
			prefs.edit()
					.putBoolean("show_pitch_control",
							!prefs.getBoolean("show_pitch_control", false))
					.commit();
			QueueMenuItemListener.this.fragment.updateTempoPitchControls();

			return true;
		}

		// Items matching no branch are still reported as consumed.
		return true;
	}
}
