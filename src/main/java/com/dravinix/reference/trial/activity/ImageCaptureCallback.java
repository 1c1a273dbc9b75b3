package com.dravinix.reference.trial.activity;

import android.hardware.Camera;
import android.util.Log;

import com.dravinix.reference.trial.MainActivity;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the JPEG that the camera hands back to the stream it was made with.
 */
public class ImageCaptureCallback implements Camera.PictureCallback {
	private OutputStream outputStream;

	public ImageCaptureCallback(OutputStream outputStream) {
		this.outputStream = outputStream;
	}

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		try {
			outputStream.write(data);
			outputStream.flush();
			outputStream.close();
		} catch (IOException e) {
			Log.e(MainActivity.LOG_TAG, "Can't save the picture", e);
		}
	}
}
