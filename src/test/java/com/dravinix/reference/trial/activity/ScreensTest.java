/*
 * Robolectric tests of two screens. The camera test registers a fake back camera, drives the
 * preview surface callbacks by hand, then checks that a tap and a centre-key press each write one
 * JPEG to the images folder. The settings test unchecks the animation preference and starts a new
 * MainActivity, which then reads false into the shared AppState application.
 */
package com.dravinix.reference.trial.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import com.dravinix.reference.trial.App;
import com.dravinix.reference.trial.MainActivity;
import com.dravinix.reference.trial.R;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@Test
	public void cameraPreviewsAndATapOrCentreKeySavesAJpeg() {
		App.start();
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		// Camera id 0 is registered as back-facing before the activity is built, so the activity
		// has a camera to open.
		ShadowCamera.addCameraInfo(0, back);
		CameraNoteActivity activity = Robolectric.buildActivity(CameraNoteActivity.class).setup().get();
		SurfaceView surface = (SurfaceView) activity.findViewById(R.id.surface_camera);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
		// The fake holder calls no callbacks itself, so the test calls each one: first
		// surfaceCreated, then surfaceChanged with 480 by 800.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, PixelFormat.RGBA_8888, 480, 800);
		}
		// Read from the private field "camera", since the activity offers no getter for it.
		Camera camera = ReflectionHelpers.getField(activity, "camera");
		assertTrue(shadowOf(camera).isPreviewing());
		Camera.Parameters params = camera.getParameters();
		assertTrue("a preview size the camera supports", params.getSupportedPreviewSizes().contains(params.getPreviewSize()));

		surface.performClick();
		File images = new File(Environment.getExternalStorageDirectory(), MainActivity.IMAGES_DIR);
		assertEquals(1, images.list().length);
		assertTrue(images.list()[0].endsWith(".jpg"));
		// The first JPEG is deleted so the count of 1 below comes from the key press alone.
		new File(images, images.list()[0]).delete();
		activity.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		assertEquals(1, images.list().length);
	}

	@Test
	public void settingsSwitchTheAnimationThatTheStartReads() {
		MainActivity main = App.start();
		assertTrue(((AppState) main.getApplication()).isAnimationOn());
		SettingsPrefActivity settings = Robolectric.buildActivity(SettingsPrefActivity.class).setup().get();
		CheckBoxPreference animate = (CheckBoxPreference) settings.findPreference(SettingsPrefActivity.PREF_ANIMATE_ON);
		animate.setChecked(false);
		// The new start reads the changed preference into the same application object that main
		// returns.
		Robolectric.buildActivity(MainActivity.class).setup();
		assertFalse(((AppState) main.getApplication()).isAnimationOn());
	}
}
