/*
 * Checks the widget configuration screen end to end. It is launched with widget id 7, then one
 * button checkbox and the transparency bar are changed. Done must then store the choices under
 * keys built from that id and finish with RESULT_OK carrying the id. Shelf sets up a one-track
 * library before the test and closes it after.
 */
package com.ixvivio.blackplayerfree.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.ixvivio.bpcommon.activity.Shelf;
import com.musicplayer.blackplayerfree.R;

/** Configuring a minimalistic home-screen widget (G6). */
@RunWith(RobolectricTestRunner.class)
public class MinimalisticWidgetActivityTest {

	private ActivityController<MinimalisticWidgetActivity> controller;

	@Before
	public void setUp() throws Exception {
		Shelf.fill("One|Zed|Alpha|Rock");
	}

	@After
	public void tearDown() {
		// controller stays null if setup failed before building it, so only what was built is torn
		// down.
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		Shelf.close();
	}

	@Test
	public void doneStoresTheWidgetsButtonsAndBackgroundAndReturnsItsId() throws Exception {
		// The id arrives as the standard widget-id extra, the one the configuration screen must
		// echo back in its result.
		Intent intent = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7);
		controller = Robolectric.buildActivity(MinimalisticWidgetActivity.class, intent).setup();
		MinimalisticWidgetActivity widget = controller.get();
		Shelf.idle();

		((CheckBox) widget.findViewById(R.id.chbx_widget_prev)).performClick();
		assertEquals(View.GONE, widget.previousButton.getVisibility());
		widget.transparencySeekBar.setProgress(200);
		// 200 on the bar becomes the alpha of a black preview background.
		assertEquals(Color.argb(200, 0, 0, 0), ((ColorDrawable) widget.backgroundPreview.getBackground()).getColor());
		widget.findViewById(R.id.btn_widget_done).performClick();
		Shelf.idle();

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// A default of -1 tells a missing key apart from a stored value. Keys are "minWidget" + id
		// + "_" + button name, so id 7 gives minWidget7_prev.
		assertEquals(View.GONE, prefs.getInt("minWidget7_prev", -1));
		assertEquals(View.VISIBLE, prefs.getInt("minWidget7_play", -1));
		assertEquals(View.VISIBLE, prefs.getInt("minWidget7_next", -1));
		assertEquals(200, prefs.getInt("minWidget7_transparency", -1));
		assertTrue(widget.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(widget).getResultCode());
		assertEquals(7, shadowOf(widget).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
	}
}
