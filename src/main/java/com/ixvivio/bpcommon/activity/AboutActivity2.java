/*
 * Builds an "About" screen on top of BaseRowFragment, whose layout comes from getLayoutResId.
 * onCreate looks up every view, themes the text and icons with the accent colour and typeface,
 * writes a device summary, and registers this object as the click listener for the buttons and
 * icons. onClick then tells the clicked view apart by comparing it with the stored fields, so each
 * button and its matching icon lead to the same action. Those fields are null until onCreate has
 * run.
 */
package com.ixvivio.bpcommon.activity;

import app.task.Utils;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;

import app.ui2.DialogNoopListener;
import app.ui2.AccentColorUtils;

import app.controls.Palette2;

import app.library.ActivityLauncher;
import app.library.TypefaceLoader;

import app.tree.ItemClickListener;

import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import app.util.DialogUtils;

import java.util.ArrayList;
import java.util.Locale;

import app.ui3.ChangelogWebClient;

import app.ui4.BaseRowFragment;
import app.ui4.TagEditorFragment;

public class AboutActivity2 extends BaseRowFragment implements View.OnClickListener {
	/**
	 * Assigned in onCreate; emailButton and redditButton are null-checked in several places, so
	 * code that touches them should allow for a layout without them.
	 */
	public TextView exclusiveText, copyrightText, translateText, translateServiceText, communityButton, faqButton,
			redditButton, emailButton, showLicenseButton, handmadeText;
	public View emailText;
	/**
	 * Filled in onCreate with the about screen's text views; emailButton is added only when
	 * present.
	 */
	public final ArrayList<View> colorViews = new ArrayList<>();
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.tv_listitem_logotext);
		// The local accent colours the "exclusive" label and the translate-service link.
		int accent = AccentColorUtils.getCurrentAccentColor(this);
		exclusiveText = (TextView) findViewById(R.id.tv_about_exclusive);
		exclusiveText.setTextColor(accent);
		copyrightText = (TextView) findViewById(R.id.tv_about_copyright);
		copyrightText.setText(getString(R.string.version_blackplayer_copyright,  "3.12"));
		emailText = findViewById(R.id.tv_about_email);
		translateText = (TextView) findViewById(R.id.tv_about_translate);
		translateServiceText = (TextView) findViewById(R.id.tv_about_translate_adr);
		communityButton = (TextView) findViewById(R.id.btn_about_community);
		faqButton = (TextView) findViewById(R.id.btn_about_faq);
		redditButton = (TextView) findViewById(R.id.btn_about_reddit);
		emailButton = (TextView) findViewById(R.id.btn_about_email);
		showLicenseButton = (TextView) findViewById(R.id.btn_about_showlicense);
		handmadeText = (TextView) findViewById(R.id.tv_about_handmade);
		facebookIcon = (ImageView) findViewById(R.id.img_about_facebook);
		redditIcon = (ImageView) findViewById(R.id.img_about_reddit);
		licenseIcon = (ImageView) findViewById(R.id.img_about_showlicense);
		faqIcon = (ImageView) findViewById(R.id.img_about_faq);
		betaIcon = (ImageView) findViewById(R.id.img_about_beta);
		facebookIcon.setOnClickListener(this);
		redditIcon.setOnClickListener(this);
		licenseIcon.setOnClickListener(this);
		faqIcon.setOnClickListener(this);
		betaIcon.setOnClickListener(this);

		// The greyscale background and accent gradient are applied only when this flag is set;
		// otherwise the layout's own images stay.
		if(BPUtils.sdkAtLeast23 ){
			ImageView background = (ImageView) findViewById(R.id.img_about_background);
			ImageView gradient = (ImageView) findViewById(R.id.img_about_gradient);
			background.setImageResource(R.drawable.img_startscreen);
			ColorMatrix colorMatrix_Gray = new ColorMatrix();
			// A saturation of 0 removes all colour, so the startup image shows in grey at 15%
			// opacity.
			colorMatrix_Gray.setSaturation(0.0f);
			ColorMatrixColorFilter colorFilterGray = new ColorMatrixColorFilter(colorMatrix_Gray);
			background.setColorFilter(colorFilterGray);
			background.setAlpha(0.15f);
		
			// The overlay runs top to bottom from the accent at alpha 20 to the fully opaque
			// accent. It uses the defaultSecondaryColor field, not the local accent.
			gradient.setImageDrawable(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
					AccentColorUtils.withAlpha(defaultSecondaryColor, 20),AccentColorUtils.withAlpha(defaultSecondaryColor, 255)}));
		}
		ColorMatrixColorFilter iconFilter = Palette2.iconFilter;
		facebookIcon.setColorFilter(iconFilter);
		redditIcon.setColorFilter(iconFilter);
		

		Typeface font = TypefaceLoader.getRegularTypeface(this);
		final TextView divice = (TextView) findViewById(R.id.tv_about_device);
		divice.setTypeface(font);
		
		
		exclusiveText.setText("F R E E");
		
		// The dpi is derived from the density factor on the 160 dpi baseline; for example, a
		// density of 2.75 gives 440 dpi.
		DisplayMetrics metrics = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    int dpi =  (int)(metrics.density * 160f);
		// The device summary has one item per line: device name, Android release, kernel version,
		// product, board and hardware, dpi and the app version string.
		String ver = BaseRowFragment.getDeviceName() + "\nAndroid " + Build.VERSION.RELEASE 
				+ "\n" + System.getProperty("os.version") + "\n" + Build.PRODUCT + "\n" 
				+ Build.BOARD + " " + Build.HARDWARE + "\n" + dpi + " dpi\n" + "BlackPlayer Free 3.12 - 262";
		// The SD-card line is appended only when access has been granted; a missing preference
		// shows as "Not set".
		if(TagEditorFragment.hasSdCardAccess(this)){
			SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this);
			String path = p.getString("sd_card_uri", "Not set");
			// Strip the "content://" scheme prefix for display
			if(path != null && path.startsWith("content://")){
				path = path.substring(10);
			}
			ver = Utils.concat3(ver, "\n SD-Card Path: ", path);
		}
		divice.setText(ver);
		final CardView cv1 = (CardView) findViewById(R.id.cardview_about1);
		final CardView cv2 = (CardView) findViewById(R.id.cardview_about2);
		// A failure while computing or applying the card colour is reported and does not stop the
		// rest of onCreate; the cards then keep their layout colour.
		try {	
			int useColor = AccentColorUtils.addColors(DialogUtils.getBackgroundColor(this), -15987700);
			cv1.setCardBackgroundColor(useColor);
			cv2.setCardBackgroundColor(useColor);
		} catch (Throwable e) {
			BPUtils.reportError(e);
		}
		colorViews.add(exclusiveText);
		colorViews.add(copyrightText);
		colorViews.add(emailText);
		colorViews.add(translateText);
		colorViews.add(translateServiceText);
		colorViews.add(faqButton);
		colorViews.add(communityButton);
		colorViews.add(redditButton);
		if(emailButton !=null) {
			colorViews.add(emailButton);
		}
		colorViews.add(showLicenseButton);
		colorViews.add(handmadeText);

		String language = Locale.getDefault().getLanguage();
		// For these language codes the handmade label keeps its layout text; every other language
		// gets the fixed English two-line slogan.
		if(language.equals("sv") || language.equals("da")|| language.equals("nb")|| language.equals("nl")||language.equals("nn")||language.equals("no")
				|| language.equals("fi") || language.equals("de") ){

		}else{
			handmadeText.setText("THE MINIMALISTIC\nMUSIC PLAYER");
		}

		faqButton.setTypeface(font);
		faqButton.setOnClickListener(this);
		if(emailButton !=null) {
			emailButton.setTypeface(font);
			emailButton.setOnClickListener(this);
		}
		showLicenseButton.setTypeface(font);
		showLicenseButton.setOnClickListener(this);
		communityButton.setTypeface(font);
		communityButton.setOnClickListener(this);
		if(redditButton !=null) {
			redditButton.setTypeface(font);
			redditButton.setOnClickListener(this);
		}
		// The button labels are forced to white no matter what the accent is.
		int color = Color.WHITE;
		faqButton.setTextColor(color);
		communityButton.setTextColor(color);
		showLicenseButton.setTextColor(color);
		if(redditButton !=null) {
			redditButton.setTextColor(color);
		}
		if(emailButton !=null) {
			emailButton.setTextColor(color);
		}
		translateServiceText.setTextColor(accent);
		// Only the translate-service text uses a separate ItemClickListener; every other clickable
		// view goes through onClick below.
		translateServiceText.setOnClickListener(new ItemClickListener(this, 5));
		

	}
	/**
	 * The icons share onClick with the text buttons; facebookIcon and redditIcon also receive the
	 * shared icon colour filter.
	 */
	public ImageView facebookIcon, redditIcon, licenseIcon, faqIcon, betaIcon;
	@Override
	public final int getLayoutResId() {
		return R.layout.activity_about;
	}
	@Override
	public void onClick(View v) {
		// Views are matched by identity, so each branch pairs a text button with its icon.
		if(v == redditButton|| v == redditIcon){
			// With no app to handle the link, startActivity throws; the catch clears any showing
			// notices and shows a "no browser" alert instead of crashing.
			try {
				Intent browserI = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.reddit.com/r/blackplayer/"));
				startActivity(browserI);
			} catch (Throwable t) {
				Crouton.cancelAllCroutons();
				Crouton.showText(this, R.string.no_browser_found, Style.ALERT);
			}
		
		}else if(v == faqButton || v == faqIcon){
			startActivity(new Intent(this, FAQActivity.class));
		
		}else if(v == communityButton || v == facebookIcon){
			ActivityLauncher.openFacebookPage(this);
		}else if(v == licenseIcon || v == showLicenseButton){
			// The license is read from the bundled license.txt asset into a WebView shown inside a
			// dialog with only a cancel button.
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle("License");
			WebView webView = new WebView(this);
			webView.loadUrl("file:///android_asset/" + "license" + ".txt");
			webView.setWebViewClient(new ChangelogWebClient(1));
			alert.setView(webView);
			alert.setNegativeButton(android.R.string.cancel, new DialogNoopListener(4));
			alert.show();
		}else if(v == emailButton || v == betaIcon){
			ActivityLauncher.openUrl(this,"https://play.google.com/apps/testing/com.musicplayer.blackplayerfree");
		}
		
	}
}
