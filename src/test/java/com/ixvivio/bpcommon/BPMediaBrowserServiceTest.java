/*
 * Binds a client to BPMediaBrowserService the way MediaBrowserCompat does and checks the root it
 * offers. The service is created but not started. onBind must return a binder for the browser
 * action, and onGetRoot, called for another package and uid with a recent-media hint, must give
 * the fixed root id.
 */
package com.ixvivio.bpcommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import androidx.media.MediaBrowserServiceCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The media browser that Android Auto and other clients connect to (W7). */
@RunWith(RobolectricTestRunner.class)
public class BPMediaBrowserServiceTest {

	@Test
	public void boundClientIsGivenTheMediaRoot() {
		// A client binds with the browser service action, as MediaBrowserCompat does.
		Intent bind = new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)
				.setComponent(new ComponentName(RuntimeEnvironment.getApplication(), BPMediaBrowserService.class));
		BPMediaBrowserService service = Robolectric.buildService(BPMediaBrowserService.class, bind).create().get();
		assertNotNull(service.onBind(bind));
		Bundle hints = new Bundle();
		// The root id is checked with the recent hint set, which is how a client asks for recently
		// played media.
		hints.putBoolean(MediaBrowserServiceCompat.BrowserRoot.EXTRA_RECENT, true);
		assertEquals("media_root_id", service.onGetRoot("com.example.car", 1000, hints).getRootId());
	}
}
