/*
 * Exercises the about screen and the documents it leads to. The first test checks the edition
 * label and follows the FAQ button's intent into FAQActivity with no active network. It then reads
 * back the bundled page the web view loaded. The second test opens the licence dialog from the
 * about screen and the changelog dialog from settings, and checks their text. The helpers find a
 * dialog's WebView by a depth-first search and read the asset behind its last loaded URL.
 */
package com.ixvivio.bpcommon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.ixvivio.blackplayerfree.activities.SettingsActivity;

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
		// Set before the FAQ activity is built, so its setup already sees no network.
		shadowOf(network).setActiveNetworkInfo(null);
		FAQActivity screen = Robolectric.buildActivity(FAQActivity.class, faq).setup().get();
		// Without a network the FAQ bundled with the app is shown.
		assertEquals("file:///android_asset/Faq.html", shadowOf(screen.webView).getLastLoadedUrl());
		assertTrue(shownText(screen.webView).contains("Frequently asked questions"));
		// Closing goes through the activity's own click handler, which must finish it.
		screen.onClick(screen.closeButton);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void licenceAndChangelogShowTheirText() throws Exception {
		AboutActivity2 about = Robolectric.buildActivity(AboutActivity2.class).setup().get();
		about.showLicenseButton.performClick();
		// The licence dialog's web view sits somewhere inside the dialog's decor view, so it is
		// searched for.
		assertTrue(shownText(webView(ShadowDialog.getLatestDialog().getWindow().getDecorView())).contains("Apache License"));

		SettingsActivity settings = Shelf.openSettings().get();
		// The changelog is opened by calling the preference click handler directly; its page must
		// contain list items.
		settings.onPreferenceClick(settings.findPreference("view_changelog"));
		assertTrue(shownText(webView(ShadowDialog.getLatestDialog().getWindow().getDecorView())).contains("<li>"));
	}

	private static WebView webView(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		// Depth-first over the children; returns the first WebView found, or null if the subtree
		// has none. A leaf that is not a WebView returns null at once.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView found = webView(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The bundled file that the web view loaded, read as the web view reads it. */
	private static String shownText(WebView view) throws Exception {
		String url = shadowOf(view).getLastLoadedUrl();
		try (InputStream in = view.getContext().getAssets().open(url.substring("file:///android_asset/".length()))) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
