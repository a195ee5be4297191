/*
 * Creates the 2x2 widget through Robolectric's widget manager while a two-track list plays. It
 * taps the widget's play, next and previous buttons. Each tap makes the widget start MusicService
 * with an intent. The tap helper hands that intent to the already running service controller, so
 * the state changes go through the real service code. The test then checks the playing flag and
 * the current track title.
 */
package com.ixvivio.bpcommon.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;

import com.ixvivio.blackplayerfree.MusicService;
import com.ixvivio.blackplayerfree.WavLibrary;
import com.musicplayer.blackplayerfree.R;

import app.data.LibraryDatabase;
import app.library.LibraryHelper;
import app.library.PlaybackController;

/** The 2x2 home-screen widget: its buttons reach the playback service (W4). */
@RunWith(RobolectricTestRunner.class)
public class SquareFancyWidgetProviderTest {

	private Application app;
	private ServiceController<MusicService> service;
	/**
	 * The controller is a shared singleton, so tearDown releases it to keep the next test from
	 * inheriting a playing queue.
	 */
	private final PlaybackController pc = PlaybackController.INSTANCE;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		WavLibrary.setUp(app);
		service = Robolectric.buildService(MusicService.class, new Intent(app, MusicService.class)).create()
				.startCommand(0, 1);
		WavLibrary.drainBackground();
		LibraryHelper.playTrackList(app, WavLibrary.addAll(app, "One", "Two"), false);
		WavLibrary.play(10);
	}

	@After
	public void tearDown() throws Exception {
		// The service is destroyed and its background work drained before the player and database
		// are released, so nothing still running touches a closed database.
		service.destroy();
		WavLibrary.drainBackground();
		pc.releaseAll();
		if (LibraryDatabase.instance != null) {
			LibraryDatabase.instance.close();
		}
		LibraryDatabase.instance = null;
	}

	/** Taps a widget button and hands the service the start request the widget's broadcast made. */
	private void tap(View widget, int button) throws Exception {
		widget.findViewById(button).performClick();
		WavLibrary.play(10);
		Intent started = shadowOf(app).getNextStartedService();
		assertNotNull(started);
		assertEquals(MusicService.class.getName(), started.getComponent().getClassName());
		// The widget's request is delivered to the same service controller with a new start id, 2,
		// because the first start used 1.
		service.withIntent(started).startCommand(0, 2);
		WavLibrary.drainBackground();
		WavLibrary.play(10);
	}

	@Test
	public void widgetButtonsPauseSkipAndPlayThroughTheService() throws Exception {
		assertTrue(pc.playing);
		// Starts from an empty list, so each tap's assertion finds only the widget's own request.
		shadowOf(app).clearStartedServices();
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		int id = widgets.createWidget(SquareFancyWidgetProvider.class, R.layout.widget_22mini);
		View widget = widgets.getViewFor(id);
		// The playing track's title is drawn as a bitmap.
		assertNotNull(((ImageView) widget.findViewById(R.id.img_widget_songtitle)).getDrawable());

		// The play button toggles: the first tap pauses and the second resumes.
		tap(widget, R.id.btn_widget_play);
		assertFalse(pc.playing);
		tap(widget, R.id.btn_widget_play);
		assertTrue(pc.playing);
		tap(widget, R.id.btn_widget_next);
		assertEquals("Two", pc.getPlayingStream().title);
		tap(widget, R.id.btn_widget_prev);
		assertEquals("One", pc.getPlayingStream().title);
	}
}
