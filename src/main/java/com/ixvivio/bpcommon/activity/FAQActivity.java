/*
 * Shows the FAQ page in a WebView that onCreate swaps into the slot the layout reserves for the
 * song list. The page loads from the network when online, or from the bundled asset otherwise.
 * Tapping the close button finishes the activity.
 */
package com.ixvivio.bpcommon.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;
import app.ui3.ChangelogWebClient;
import app.tree.ItemClickListener;
import app.ui4.BaseSlidingActivity;

public class FAQActivity extends BaseSlidingActivity implements View.OnClickListener {
	public View closeButton;
	public WebView webView;

	@Override
	public final void refreshState() {}
	@Override
	public final int getLayoutResId() {
		return R.layout.activity_faq;
	}
	
	@Override
	public void onClick(View v) {
		if(v == closeButton) {
			finish();
		}
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		applyBackIcon(closeButton);
		closeButton = findViewById(R.id.btn_playlistactivity_close);
		closeButton.setOnClickListener(this);
		
		TextView titleText = (TextView) findViewById(R.id.tv_activity_albumArt_title);
		applyTextColors(titleText);
		titleText.setText("FAQ");
		findViewById(R.id.tv_activity_albumArt_search).setOnClickListener(
				new ItemClickListener(this, 8));
		
		// Replace the list with a web view at the same position
		View listView = findViewById(R.id.list_songs);
		// The index and layout params are taken before removal so the WebView lands in the same
		// position with the same size. For example, if the list was child 2 of its parent, the
		// WebView is added at index 2.
		ViewGroup parent = (ViewGroup) listView.getParent();
		int index = parent.indexOfChild(listView);
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		parent.removeView(listView);
		webView = new WebView(this);
		parent.addView(webView, index);
		webView.setLayoutParams(params);
		
		// Connectivity is checked once at creation; when offline, the packaged copy under
		// android_asset is shown instead.
		final boolean isOnline = BPUtils.isNetworkAvailable(this);
		webView.loadUrl(isOnline ? "https://docs.example/Faq.html" : 
			"file:///android_asset/Faq.html");
		webView.setWebViewClient(new ChangelogWebClient(3));
	}
}
