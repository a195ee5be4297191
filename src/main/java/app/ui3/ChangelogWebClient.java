/*
 * Decides for each URL whether the web view loads it or another app opens it. For kind 3 only, it
 * loads the bundled FAQ page when a non-file URL fails.
 */
package app.ui3;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Web client of the about (1: license), settings (2: changelog) and FAQ (3) web views: local
 * pages stay in the view, web links open in the browser; a FAQ page that fails to load online
 * falls back to the bundled copy.
 */
public final class ChangelogWebClient extends WebViewClient {
	public final int kind;

	public ChangelogWebClient(int kind) {
		this.kind = kind;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning false lets the WebView load null and file: URLs itself.
		if (url == null || url.startsWith("file:")) {
			return false;
		}
		try {
			view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			// When no app can handle the link, the WebView tries to load it in place.
			return false;
		}
		return true;
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		// The file: check keeps a failing bundled page from being reloaded over and over.
		if (kind == 3 && failingUrl != null && !failingUrl.startsWith("file:")) {
			view.loadUrl("file:///android_asset/Faq.html");
		}
	}
}
