/*
 * Handles one camera picture. The bytes are written and flushed to the stream given at
 * construction, and that stream is closed in finally even when the write fails. Write and close
 * failures are only logged, so afterSaved runs after every picture, whether it was saved or not.
 */
package com.dravinix.reference.trial.activity;

import android.hardware.Camera;
import android.util.Log;

import com.dravinix.reference.trial.MainActivity;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the JPEG that the camera hands back to the stream it was made with, then runs afterSaved.
 */
public class ImageCaptureCallback implements Camera.PictureCallback {
	private OutputStream outputStream;
	private Runnable afterSaved;

	public ImageCaptureCallback(OutputStream outputStream, Runnable afterSaved) {
		this.outputStream = outputStream;
		this.afterSaved = afterSaved;
	}

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		try {
			outputStream.write(data);
			outputStream.flush();
		} catch (IOException e) {
			Log.e(MainActivity.LOG_TAG, "Can't save the picture", e);
		} finally {
			try {
				outputStream.close();
			} catch (IOException e) {
				Log.e(MainActivity.LOG_TAG, "Can't close the picture", e);
			}
		}
		// This runs after the close, so the follow-up sees the stream already finished with.
		afterSaved.run();
	}
}
