/*
 * Static hooks around a track selection; both bodies are empty, so calling them has no effect.
 */
package app.player;

import androidx.media3.exoplayer.trackselection.ExoTrackSelection;

public abstract class ExoTrackSelectionHooks {
	public static void onSelectionStart(ExoTrackSelection selection) {}

	public static void onSelectionEnd(ExoTrackSelection selection) {}
}
