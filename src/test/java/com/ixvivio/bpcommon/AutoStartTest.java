/*
 * Checks that playback resumes by itself after the process has gone, on a headphone plug or a
 * Bluetooth audio connection, and only when the matching setting is on. Each test first plays the
 * queue through a real MusicService and then tears everything down, so only the saved queue
 * remains. Broadcasts are sent as the system would send them. The started-service intents that the
 * receivers produce are picked out of the shadow application's queue and delivered to a freshly
 * built MusicService, which must then be playing. The Bluetooth link case checks for a scheduled
 * alarm instead of a direct start.
 */
package com.ixvivio.bpcommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.Application;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;

import app.library.LibraryHelper;
import app.library.PlaybackController;
import app.media.Track;

import com.ixvivio.blackplayerfree.MusicService;
import com.ixvivio.blackplayerfree.WavLibrary;
import com.ixvivio.bpcommon.activity.Shelf;

/** Playback that starts by itself when headphones are plugged in or a Bluetooth device connects. */
@RunWith(RobolectricTestRunner.class)
public class AutoStartTest {
	private Application app;
	private PlaybackController pc;
	private ArrayList<Track> tracks;
	private ShadowApplication shadowApp;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		WavLibrary.setUp(app);
		pc = PlaybackController.INSTANCE;
		tracks = WavLibrary.addAll(app, "One", "Two");
		shadowApp = Shadows.shadowOf(app);
		// The flag is static and would otherwise carry over from another test; the headphone test
		// needs it false until PlugService is started.
		PlugService.running.set(false);
	}

	/** Music was played, then the process ended (as at a reboot): only the saved queue is left. */
	private void playedEarlier() throws Exception {
		// Built as a started service, then drainBackground lets its setup finish before the queue
		// is set.
		ServiceController<MusicService> service = Robolectric.buildService(MusicService.class,
				new Intent(app, MusicService.class)).create().startCommand(0, 1);
		WavLibrary.drainBackground();
		LibraryHelper.playTrackList(app, tracks, false);
		WavLibrary.play(10);
		service.destroy();
		WavLibrary.drainBackground();
		// Releasing the players, dropping the context, hiding the UI and clearing the track cache
		// leaves the state a fresh process would have, so any later playback must come from the
		// saved queue alone.
		pc.releaseAll();
		pc.context = null;
		pc.setUiVisible(false);
		LibraryHelper.trackCache.clear();
		assertFalse(pc.playing);
		// Drops the start requests made so far, so nextStartedService only sees those caused by
		// the broadcasts that follow.
		shadowApp.clearStartedServices();
	}

	/** Delivers a start request of the music service, as the system would. */
	private void deliver(Intent started) throws Exception {
		// The request must name MusicService and carry remote_action 22 before a service is built
		// from it.
		assertEquals(MusicService.class.getName(), started.getComponent().getClassName());
		assertEquals(22, started.getIntExtra("remote_action", 0));
		Robolectric.buildService(MusicService.class, started).create().startCommand(0, 1);
		WavLibrary.drainBackground();
		WavLibrary.play(10);
	}

	/**
	 * Pops started-service intents until one targets the given class. Intents for other services
	 * are discarded along the way, and null means the queue ran out.
	 */
	private Intent nextStartedService(Class<?> type) {
		Intent intent;
		while ((intent = shadowApp.getNextStartedService()) != null) {
			if (intent.getComponent().getClassName().equals(type.getName())) {
				return intent;
			}
		}
		return null;
	}

	@Test
	public void pluggingInHeadphonesAfterABootStartsPlayback() throws Exception {
		// Turns on analog_start through the settings screen, as a user would.
		Shelf.tapInSettings("analog_start");
		playedEarlier();

		// setPackage limits the boot broadcast to this app's receivers.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
		WavLibrary.play(10);
		Intent plugStart = nextStartedService(PlugService.class);
		assertNotNull(plugStart);
		// The boot receiver only asks for PlugService; the test builds and starts it itself before
		// checking the running flag.
		Robolectric.buildService(PlugService.class, plugStart).create().startCommand(0, 1);
		assertTrue(PlugService.running.get());

		// A state of 1 is a plugged-in headset.
		Intent plug = new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1);
		app.sendBroadcast(plug);
		WavLibrary.play(10);
		Intent start = nextStartedService(MusicService.class);
		assertNotNull(start);
		deliver(start);
		assertTrue(pc.playing);
		assertEquals(tracks.get(0).id, WavLibrary.currentId());
	}

	@Test
	public void headphonesStartNothingWhenTheSettingIsOffOrTheyAreUnplugged() throws Exception {
		playedEarlier();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
		WavLibrary.play(10);
		// With analog_start still off, the boot broadcast must not ask for PlugService.
		assertNull(nextStartedService(PlugService.class));

		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("analog_start", true).commit();
		// The receiver is called directly with state 0, an unplug, to show that the setting alone
		// does not start playback.
		HeadsetPlugReciever receiver = new HeadsetPlugReciever();
		shadowApp.clearStartedServices();
		receiver.onReceive(app, new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
		assertNull(nextStartedService(MusicService.class));
	}

	@Test
	public void bluetoothAudioConnectingStartsPlayback() throws Exception {
		// Written straight to the default preferences here rather than through the settings
		// screen.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("bluetooth_start", true).commit();
		playedEarlier();

		// An A2DP connection change to the connected state, limited to this app's package.
		Intent connected = new Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)
				.putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED)
				.setPackage(app.getPackageName());
		app.sendBroadcast(connected);
		WavLibrary.play(10);
		Intent start = nextStartedService(MusicService.class);
		assertNotNull(start);
		deliver(start);
		assertTrue(pc.playing);
	}

	@Test
	public void bluetoothLinkSchedulesTheStartAndOnlyWithTheSettingOn() throws Exception {
		// The link event is expected to schedule an alarm rather than start the service at once,
		// so the alarm manager's shadow is read.
		ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		Intent acl = new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).setPackage(app.getPackageName());
		// With bluetooth_start off, this broadcast must schedule nothing.
		app.sendBroadcast(acl);
		WavLibrary.play(10);
		assertNull(alarms.getNextScheduledAlarm());

		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("bluetooth_start", true).commit();
		app.sendBroadcast(acl);
		WavLibrary.play(10);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertNotNull(alarm);
		// The alarm's pending intent is unwrapped to check that it will start MusicService with
		// the same remote action that a direct start uses.
		Intent start = Shadows.shadowOf(alarm.operation).getSavedIntent();
		assertEquals(MusicService.class.getName(), start.getComponent().getClassName());
		assertEquals(22, start.getIntExtra("remote_action", 0));
	}
}
