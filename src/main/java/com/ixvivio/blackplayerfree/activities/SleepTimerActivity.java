/*
 * Sets up the sleep timer screen on top of the shared app.ui4.SleepTimerActivity. onCreate wires
 * the views to listeners that this class inherits, restores the last typed minutes and the
 * finish-track switch from default preferences, and then starts and binds SleepTimerService.
 * onPause saves the typed text. onDestroy unbinds only while serviceBound is set, which keeps bind
 * and unbind paired.
 */
package com.ixvivio.blackplayerfree.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvivio.blackplayerfree.SleepTimerService;
import com.musicplayer.blackplayerfree.R;

import app.tree.ItemClickListener;

/**
 * The free edition's sleep timer screen. Starts and binds SleepTimerService, so a running timer
 * outlives the screen; the bound connection fills in the views.
 */
public class SleepTimerActivity extends app.ui4.SleepTimerActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The base onCreate may already have finished the activity. In that case the view lookups
		// are skipped and no service is started or bound.
		if (isFinishing()) {
			return;
		}
		applyBackIcon(findViewById(R.id.btn_playlistactivity_close));
		findViewById(R.id.btn_playlistactivity_close).setOnClickListener(new ItemClickListener(this, 4));

		minutesInput = (EditText) findViewById(R.id.et_sleeptimer_minutes);
		// Restores the minutes text from the previous visit; on a first run the field starts with
		// no text.
		minutesInput.setText(PreferenceManager.getDefaultSharedPreferences(this).getString("sleep_timer_lastText", ""));
		minutesInput.setOnKeyListener(this);
		countdownText = (TextView) findViewById(R.id.tv_sleeptimer_countdown);
		startStopButton = (Button) findViewById(R.id.btn_sleeptimer_startstop);
		startStopButton.setOnClickListener(this);
		clearButton = (Button) findViewById(R.id.btn_sleeptimer_clear);
		clearButton.setOnClickListener(this);
		finishTrackSwitch = (CompoundButton) findViewById(R.id.sw_sleeptimer_finish);
		// The switch starts off until the user has changed it once.
		finishTrackSwitch.setChecked(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("sleep_timer_finish", false));
		finishTrackSwitch.setOnCheckedChangeListener(this);

		// Started as well as bound, so the countdown keeps running after this screen closes.
		Intent intent = new Intent(this, SleepTimerService.class);
		startService(intent);
		bindService(intent, showHideTask, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onPause() {
		// The minutes typed last are offered again next time.
		if (minutesInput != null) {
			setLastText(minutesInput.getText().toString());
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Unbinding a connection that is not bound throws IllegalArgumentException, so the flag
		// gates the call and is cleared afterwards.
		if (serviceBound) {
			unbindService(showHideTask);
			serviceBound = false;
		}
		super.onDestroy();
	}

	/**
	 * This screen has no menu, so false reports that nothing was closed.
	 */
	@Override
	public boolean closeMenu() {
		return false;
	}

	/**
	 * Left empty because the timer screen shows no library content to reload.
	 */
	@Override
	public void refreshLibrary() {
	}
}
