/*
 * Forwards a spatialization behavior value to an AudioAttributes.Builder through a single static
 * helper.
 */
package app.player;

import android.media.AudioAttributes;

public abstract class AudioAttributesHelper {

	public static void setSpatialization(final AudioAttributes.Builder obj, final int spatializationBehaviour) {
		obj.setSpatializationBehavior(spatializationBehaviour);
	}
}
