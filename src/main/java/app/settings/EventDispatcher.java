/*
 * Bundles several unrelated callbacks into one object, and kind, fixed at construction, decides
 * which behaviour is live. onDone acts only for kinds 5 and 16, onApplyWindowInsets only for 6 and
 * 7, and notifyListeners only for 18, the one kind given a listener list. The one source object is
 * exposed under several field names, and every event method forwards to notifyListeners.
 */
package app.settings;

import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.ixvivio.bpcommon.activity.PlaylistActivity;
import com.ixvivio.bpcommon.util.BPUtils;

import java.util.concurrent.CopyOnWriteArrayList;

import app.callbacks.BandListener;
import app.library.DoneCallback;
import app.library.MultiSelectListener;
import app.ui4.MultiChoiceCallback;

/**
 * Small multi-purpose holder; kind picks the role and the type of source:
 * 5 = delete finished in a PlaylistActivity selection (source MultiChoiceCallback),
 * 6 = window insets pad the bottom panel (source the activity),
 * 7 = window insets move the main layout above the navigation bar (source the activity),
 * 15 = carries a DeleteTracksTask to the delete loop (source the task),
 * 16 = delete finished in a multi-selection (source MultiSelectListener),
 * 18 = playback event listeners (no source),
 * 19 = parsed playlist entries (source String[]).
 */
public final class EventDispatcher implements DoneCallback, OnApplyWindowInsetsListener {
	public final int kind;
	public final Object source;
	// The names other code reads source under.
	public final Object task;
	public final Object data;
	public final Object entries;
	/** Registered BandListeners, kind 18 only. */
	public final CopyOnWriteArrayList<BandListener> listeners;

	public EventDispatcher(int kind) {
		this(null, kind);
	}

	public EventDispatcher(Object source, int kind) {
		this.kind = kind;
		this.source = source;
		this.task = source;
		this.data = source;
		this.entries = source;
		// Only kind 18 gets a list; for every other kind listeners stays null and all the event
		// methods return at once. A copy-on-write list lets listeners be added or removed while an
		// event is being delivered.
		this.listeners = kind == 18 ? new CopyOnWriteArrayList<BandListener>() : null;
	}

	/**
	 * Passes the event code to every registered listener on the calling thread; listeners that
	 * touch views check the thread themselves. A failing listener does not stop the others.
	 */
	public final void notifyListeners(int event) {
		if (listeners == null) {
			return;
		}
		// The loop walks a snapshot of the list, so a listener that unregisters itself during its
		// callback does not disturb delivery to the rest.
		for (BandListener listener : listeners) {
			try {
				listener.onBandChanged(event);
			} catch (Throwable t) {
				BPUtils.reportError(t);
			}
		}
	}

	// The same call under the names other code uses.
	public final void sendEvent(int event) {
		notifyListeners(event);
	}

	public final void dispatch(int event) {
		notifyListeners(event);
	}

	public final void post(int event) {
		notifyListeners(event);
	}

	public final void send(int event) {
		notifyListeners(event);
	}

	public final void sendCommand(int event) {
		notifyListeners(event);
	}

	public final void notifyEvent(int event) {
		notifyListeners(event);
	}

	public final void notifyChange(int event) {
		notifyListeners(event);
	}

	@Override
	public final void onDone() {
		switch (kind) {
			case 5: {
				// Leaves selection mode and reloads, so the deleted tracks disappear.
				PlaylistActivity activity = (PlaylistActivity) ((MultiChoiceCallback) source).target;
				activity.resetAdapter();
				activity.reloadTracks();
				break;
			}
			case 16:
				((MultiSelectListener) source).onSelectionEnd();
				break;
			// Kinds 6, 7, 15, 18 and 19 ignore onDone.
			default:
				break;
		}
	}

	@Override
	public final WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
		switch (kind) {
			case 6:
				// Left, top and right padding are set to zero, so any padding from the layout is
				// replaced; only the bottom follows the inset.
				v.setPadding(0, 0, 0, insets.getSystemWindowInsetBottom());
				break;
			case 7: {
				// Landscape margins are set once when the layout is built; in portrait the bottom
				// margin follows the navigation bar inset.
				if (BPUtils.isPortrait(v.getResources())) {
					ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
					params.bottomMargin = insets.getSystemWindowInsetBottom();
					v.setLayoutParams(params);
				}
				break;
			}
			default:
				break;
		}
		// The insets are handed back unchanged, not consumed.
		return insets;
	}
}
