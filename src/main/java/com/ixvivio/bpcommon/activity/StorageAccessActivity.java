/*
 * Shows a storage permission screen over a greyed, faint start image and attaches the grant, exit
 * and settings actions to StoragePermissionClickListener by index. It handles the permission
 * result for request code 428: if write external storage is granted, the screen finishes with an
 * exit animation; if it is denied, a snackbar offers a settings action. The activity result stays
 * RESULT_CANCELED in every path shown.
 */
package com.ixvivio.bpcommon.activity;

import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.ui4.StoragePermissionClickListener;

import com.musicplayer.blackplayerfree.R;

import app.util.DialogUtils;

import app.widget.Snackbar2;

/**
 * This activity handles the requesting of the storage permission.
 */
@Deprecated
public class StorageAccessActivity extends AppCompatActivity {

	@SuppressWarnings("deprecation")
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_storage_access2);

		// A fixed dark window background and status bar colour are set in code rather than taken
		// from the theme.
		getWindow().setBackgroundDrawable(new ColorDrawable(0xFF0F0F0F));
		BitmapDrawable bitmap = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.img_startscreen));

		ColorMatrix matrix = new ColorMatrix();
		// Zero saturation makes the background image greyscale, and the 0.2 alpha keeps it faint
		// behind the text.
		matrix.setSaturation(0);
		ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);

		ImageView background = (ImageView) findViewById(R.id.img_permission_background);
		background.setColorFilter(filter);
		background.setAlpha(0.2f);
		getWindow().setStatusBarColor(0xFF353535);

		
		final TextView grantBtn = (TextView) findViewById(R.id.tv_visualizer_permission_grant);
		grantBtn.setOnClickListener(new StoragePermissionClickListener(this, 0));

		final TextView exitBtn = (TextView) findViewById(R.id.tv_visualizer_permission_exit);
		exitBtn.setOnClickListener(new StoragePermissionClickListener(this, 1));
		fadeInView(exitBtn);
		fadeInView(grantBtn);
		fadeInView(findViewById(R.id.tv_visualizer_permission_summary));
		fadeInView(findViewById(R.id.tv_visualizer_permission_title));
		fadeInView(findViewById(R.id.tv_permission_bptitle));
		fadeInView(findViewById(R.id.img_visualizer_mic));

		// The result defaults to cancelled and is set to the same value again on grant.
		setResult(RESULT_CANCELED);
	}


	@SuppressWarnings("deprecation")
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Received results.
		if (428 == requestCode) {

			// The first grant result picks the branch; each branch then searches the permissions
			// for write external storage and acts only on that entry's own result, so an empty
			// result array does nothing.
			if (grantResults.length > 0) {
				int result = grantResults[0];

				if (result == PackageManager.PERMISSION_GRANTED) {
					// User allowed permission. Finish activity.
					for (int i = 0; i < permissions.length; i++) {
						String permission = permissions[i];
						int result1 = grantResults[i];
						if (android.Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
							if (result1 == PackageManager.PERMISSION_GRANTED) {
								setResult(RESULT_CANCELED);
								finish();
								overridePendingTransition(0, R.anim.exit_activity);
							}
						}
					}
				} else if (result == PackageManager.PERMISSION_DENIED) {
					for (int i = 0; i < permissions.length; i++) {
						String permission = permissions[i];
						int result1 = grantResults[i];

						if (android.Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
							if (result1 == PackageManager.PERMISSION_DENIED) {
								// show a snackbar that points people to setting
								Snackbar2 snackbar = Snackbar2.make(findViewById(R.id.library_root),
										"Storage permission is required to read audio files and covers properly.",
										0);

								// The snackbar's Settings action uses listener index 2 and stays
								// visible for 8000 ms.
								snackbar.setAction(R.string.Settings, new StoragePermissionClickListener(this, 2));
								DialogUtils.styleSnackbar(snackbar, this);
								snackbar.duration = 8000;
								snackbar.show();
							}
						}
					}
				}

			}
		}
	}

	/**
	 * Skips null views; each view starts transparent and fades in over 330 ms after a 150 ms
	 * delay, so the six views passed from onCreate appear together.
	 */
	public static void fadeInView(View view) {
		if (view == null)
			return;
		view.setAlpha(0f);
		view.animate().setStartDelay(150).setDuration(330).alpha(1f).start();
	}
	

}
