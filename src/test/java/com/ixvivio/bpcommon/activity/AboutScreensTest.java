package com.ixvivio.bpcommon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The about screen and the FAQ it opens (O1). */
@RunWith(RobolectricTestRunner.class)
public class AboutScreensTest {

	@Test
	public void aboutScreenShowsTheEditionAndOpensTheFaq() throws Exception {
		AboutActivity2 about = Robolectric.buildActivity(AboutActivity2.class).setup().get();
		assertEquals("F R E E", about.exclusiveText.getText().toString());
		about.faqButton.performClick();
		Intent faq = shadowOf(about).getNextStartedActivity();
		assertEquals(FAQActivity.class.getName(), faq.getComponent().getClassName());

		ConnectivityManager network = (ConnectivityManager) about.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(network).setActiveNetworkInfo(null);
		FAQActivity screen = Robolectric.buildActivity(FAQActivity.class, faq).setup().get();
		// Without a network the FAQ bundled with the app is shown.
		assertEquals("file:///android_asset/Faq.html", shadowOf(screen.webView).getLastLoadedUrl());
		screen.onClick(screen.closeButton);
		assertTrue(screen.isFinishing());
	}
}
