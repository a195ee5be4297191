/*
 * The host starts it with the new widget's id; onCreate marks the result cancelled up front and
 * quits at once without a valid id. Each check box shows or hides its button in the preview, the
 * seek bar listener drives the preview background, and the done click listener takes over saving
 * and finishing. The screen has no sliding menu or library, so those hooks do nothing.
 */
package com.ixvivio.blackplayerfree.activities;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.musicplayer.blackplayerfree.R;

import app.tree.ItemClickListener;
import app.ui3.SeekBarListener;
import app.ui4.BaseSlidingActivity;

/**
 * Configures a minimalistic home-screen widget: which of play, previous and next it shows and how
 * dark its background is. The done button stores the "minWidget<id>_*" settings and returns the
 * widget id to the host.
 */
public class MinimalisticWidgetActivity extends BaseSlidingActivity implements CompoundButton.OnCheckedChangeListener {
	/**
	 * Stays INVALID_APPWIDGET_ID when the intent carries no extras, which makes onCreate finish.
	 */
	public int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	public SeekBar transparencySeekBar;
	public View backgroundPreview;

	@Override
	public int getLayoutResId() {
		return R.layout.activity_minimalistic_widget;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		}
		// Leaving without pressing done cancels the widget placement.
		setResult(Activity.RESULT_CANCELED, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId));
		if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID || isFinishing()) {
			finish();
			return;
		}

		backgroundPreview = findViewById(R.id.layout_widget_preview);
		// previousButton, playButton and nextButton are inherited fields; they are the preview
		// images that the check boxes toggle.
		previousButton = (ImageView) findViewById(R.id.btn_widget_prev);
		playButton = (ImageView) findViewById(R.id.btn_widget_play);
		nextButton = (ImageView) findViewById(R.id.btn_widget_next);
		((CheckBox) findViewById(R.id.chbx_widget_prev)).setOnCheckedChangeListener(this);
		((CheckBox) findViewById(R.id.chbx_widget_play)).setOnCheckedChangeListener(this);
		((CheckBox) findViewById(R.id.chbx_widget_next)).setOnCheckedChangeListener(this);

		transparencySeekBar = (SeekBar) findViewById(R.id.seekbar_widget_transparency);
		// Mode 0 of SeekBarListener and mode 3 of ItemClickListener select their behaviour for
		// this screen.
		transparencySeekBar.setOnSeekBarChangeListener(new SeekBarListener(this, 0));
		findViewById(R.id.btn_widget_done).setOnClickListener(new ItemClickListener(this, 3));
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		View button;
		// Any box other than prev and play, including next, toggles the next button.
		if (buttonView.getId() == R.id.chbx_widget_prev) {
			button = previousButton;
		} else if (buttonView.getId() == R.id.chbx_widget_play) {
			button = playButton;
		} else {
			button = nextButton;
		}
		// Checked shows the button; unchecked removes it from the preview layout.
		button.setVisibility(isChecked ? View.VISIBLE : View.GONE);
	}

	@Override
	public boolean closeMenu() {
		return false;
	}

	@Override
	public void refreshLibrary() {
	}
}
