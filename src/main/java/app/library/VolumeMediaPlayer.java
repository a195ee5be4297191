/*
 * MediaPlayer that remembers the last volumes it was given and applies the wake mode only once per
 * player, with release clearing that flag.
 */
package app.library;

import android.content.Context;
import android.media.MediaPlayer;

public final class VolumeMediaPlayer extends MediaPlayer {
	
	public boolean wakeModeSet = false;
	public float leftVolume = 1.0F;
	public float rightVolume = 1.0F;
	
	public VolumeMediaPlayer() {
		super();
	}
	
	@Override
	public void release() {
		this.wakeModeSet = false;
		super.release();
	}
	
	@Override
	public void setVolume(float leftVolume, float rightVolume) {
		this.leftVolume = leftVolume;
		this.rightVolume = rightVolume;
		super.setVolume(leftVolume, rightVolume);
	}
	
	@Override
	public void setWakeMode(Context context, int mode) {
		// Later calls are ignored, even with a different mode, until release resets the flag.
		if (!this.wakeModeSet) {
			super.setWakeMode(context, mode);
			this.wakeModeSet = true;
		}
	}
	
}
