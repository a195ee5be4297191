/*
 * Starts the main screen over a one-track library and checks that the storage permission dialog,
 * found by its "Storage Access" fragment tag, is showing at launch. Pressing grant must request
 * the dialog's permission. The request is answered with every permission granted, and the test
 * expects the fragment to be gone and ScannerService to be the next service started. Robolectric
 * grants nothing by itself, so the grant goes both to the shadow application and to
 * onRequestPermissionsResult.
 */
package com.ixvivio.blackplayerfree.activities;

import static com.ixvivio.blackplayerfree.activities.MainScreen.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import com.ixvivio.bpcommon.ScannerService;

import app.ui5.StoragePermissionDialog;

/** The storage permission screen shown over the main screen until access is granted. */
@RunWith(RobolectricTestRunner.class)
public class StoragePermissionTest {

	private ActivityController<ViewPagerActivity> controller;

	@Before
	public void setUp() throws Exception {
		MainScreen.library("Alpha|Band A|Rock Album|Rock");
	}

	@After
	public void tearDown() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		MainScreen.closeLibrary();
	}

	@Test
	public void grantingStorageAccessClosesTheDialogAndRescans() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		controller = MainScreen.start(new Intent(app, ViewPagerActivity.class));
		ViewPagerActivity activity = controller.get();
		StoragePermissionDialog dialog = (StoragePermissionDialog) activity.getSupportFragmentManager()
				.findFragmentByTag("Storage Access");
		assertTrue(dialog.getDialog().isShowing());

		dialog.grantButton.performClick();
		String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
		// Several permissions may be asked for; only the dialog's storagePermission must be among
		// them.
		assertTrue(Arrays.asList(asked).contains(StoragePermissionDialog.storagePermission));
		ShadowApplication shadowApp = shadowOf(app);
		// Draining the recorded starts here means that the next service read after the grant is
		// the one the grant caused.
		while (shadowApp.getNextStartedService() != null) {
			// Services the start ran are not this test's.
		}
		shadowApp.grantPermissions(asked);
		// One result per requested permission, all granted, in the order they were asked.
		int[] results = new int[asked.length];
		Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
		// The request code is taken from the recorded request so that the activity can match the
		// answer to its own call.
		activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, asked, results);
		idle();

		assertNull(activity.getSupportFragmentManager().findFragmentByTag("Storage Access"));
		Intent scan = shadowApp.getNextStartedService();
		assertEquals(ScannerService.class.getName(), scan.getComponent().getClassName());
	}
}
