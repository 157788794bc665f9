package com.MeltaBex.alarmandroid;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;

/**
 * Takes one photo with the front camera; PhotoHandler saves it and finishes this activity.
 */
public class PictureActivity extends Activity {
	private final static String TAG = PictureActivity.class.getName();
	private Camera camera;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			camera = Camera.open(SettingsFragment.getFrontCameraId());
			camera.setPreviewTexture(new SurfaceTexture(0));
			camera.startPreview();
			camera.takePicture(null, null, new PhotoHandler(getApplicationContext(), this));
		} catch (IOException e) {
			Log.e(TAG, "No photo: " + e.getMessage());
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (camera != null)
			camera.release();
	}
}
