/*
 * Plain mutable holder pairing a playback service with a track and its artwork; every field starts
 * null until a caller sets it.
 */
package app.task;

import android.graphics.Bitmap;

import app.media.MediaItem2;
import app.scanner.MusicPlaybackService;

/**
 * The track and art waiting to be published to the media session by MetadataUpdateTask. The
 * bitmap is dropped once it has been sent.
 */
public final class SaveTrackTask {
	public MusicPlaybackService player;
	public MediaItem2 track;
	public Bitmap bitmap;
}
