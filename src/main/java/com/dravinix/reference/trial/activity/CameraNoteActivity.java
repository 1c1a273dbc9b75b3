/*
 * Full-screen camera preview that saves a JPEG each time the surface is tapped or the D-pad centre
 * key is pressed. The camera is opened in surfaceCreated, given a fitting preview size and started
 * in surfaceChanged, then stopped and released in surfaceDestroyed. Each capture opens a
 * timestamp-named file in the images directory on external storage and hands the stream, with the
 * startPreview runnable, to an ImageCaptureCallback. isPreviewRunning is the shared gate: it is
 * cleared before each takePicture and set again when the preview restarts, so no second capture
 * starts meanwhile.
 */
package com.dravinix.reference.trial.activity;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.dravinix.reference.trial.MainActivity;
import com.dravinix.reference.trial.R;
import com.dravinix.reference.trial.util.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CameraNoteActivity extends Activity implements SurfaceHolder.Callback, View.OnClickListener {
    private Camera camera;

    private boolean isPreviewRunning = false;

    private SurfaceView surfaceView;

    private SurfaceHolder surfaceHolder;

    /**
     * Names are the date and time down to milliseconds followed by .jpg, so two captures within
     * one millisecond would share a name.
     */
    public static final SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMddHHmmssSS");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);// Must always be called
        // Setting the pixel format
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // Window flags and the no-title feature are set before setContentView, which
        // requestWindowFeature requires.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Removing the title of your Application
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Setting the view in the layout
        setContentView(R.layout.cam_surface);
        // Getting the surfaceview and set it in surfaceview
        surfaceView = (SurfaceView) findViewById(R.id.surface_camera);
        // setting the value in surface holder
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        // Push-buffer surfaces are what the camera preview needs on older Android versions; newer
        // ones set the type themselves.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // Selecting the surfaceview on which the image is to be click
        surfaceView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (!isPreviewRunning) {
            // the last picture is still being taken
            return;
        }
        String filename = timeStampFormat.format(new Date()) + ".jpg";
        File root = Environment.getExternalStorageDirectory();
        
        File imageRoot = new File(root + "/" + MainActivity.IMAGES_DIR);
        // Creates the directory and its parents when missing; if that fails, opening the file
        // below throws and the toast reports it.
        imageRoot.mkdirs();
        
        File imageFile = new File(imageRoot + "/" + filename);
        
        try {
            FileOutputStream outputStream = new FileOutputStream(imageFile);

            // The stream is not written here; the callback receives it together with the runnable
            // that restarts the preview.
            ImageCaptureCallback jpegCallback = new ImageCaptureCallback(outputStream, startPreview);
            // Going to take picture
            // takepicture method has three argument, 1st one is shutter, 2nd one is raw and
            // 3rd one is jpeg
            isPreviewRunning = false;
            // The shutter callback is empty and the raw one only prints a line; only the JPEG
            // callback stores data.
            camera.takePicture(shutterCallback, pictureCallbackRaw, jpegCallback);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(this, "Can't save the picture", Toast.LENGTH_SHORT).show();
        }
    }

    Camera.PictureCallback pictureCallbackRaw = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            System.out.println("Picture taken");
        }
    };

    /** Run once the JPEG is saved: the camera takes no other picture nor starts a preview before. */
    Runnable startPreview = new Runnable() {
        @Override
        public void run() {
            // Start another preview
            camera.startPreview();
            isPreviewRunning = true;
        }
    };

    Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
        @Override
        public void onShutter() {
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The file is opened only for the D-pad centre key while a preview runs; if opening fails
        // the callback stays null and no picture is taken.
        ImageCaptureCallback jpegCallback = null;
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER && isPreviewRunning) {
            try {
                String filename = timeStampFormat.format(new Date()) + ".jpg";
                File root = Environment.getExternalStorageDirectory();

                File imageRoot = new File(root + File.separator + MainActivity.IMAGES_DIR);
                imageRoot.mkdirs();

                File imageFile = new File(imageRoot + File.separator + filename);

                FileOutputStream outputStream = new FileOutputStream(imageFile);

                jpegCallback = new ImageCaptureCallback(outputStream, startPreview);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        boolean took = false;
        // Back gets the default handling; any other key, or a centre press that produced no
        // callback, returns false so the system handles it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            took = super.onKeyDown(keyCode, event);
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER && jpegCallback != null) {
            isPreviewRunning = false;
            camera.takePicture(shutterCallback, pictureCallbackRaw, jpegCallback);
            took = true;
        }
        return took;
    }

    @Override
    /**
     * Implement surface holder
     */
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        // The preview must be stopped before its parameters change.
        if (isPreviewRunning) {
            camera.stopPreview();
        }

        Camera.Parameters params = camera.getParameters();
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        // the supported size that fits the surface best: the camera refuses any other
        Camera.Size size;
        // In the natural rotation the surface height is used as the width limit and the width as
        // the height limit.
        if (display.getOrientation() == Surface.ROTATION_0) {
            size = getOptimalPreviewSize(params.getSupportedPreviewSizes(), height, width);
        } else {
            size = getOptimalPreviewSize(params.getSupportedPreviewSizes(), width, height);
        }
        // When no size fits, the camera's current preview size is kept.
        if (size != null) {
            params.setPreviewSize(size.width, size.height);
        }

        params.setPictureFormat(PixelFormat.JPEG);

        camera.setParameters(params);

        try {
            camera.setPreviewDisplay(surfaceHolder);
        } catch (IOException e) {
            e.printStackTrace();
        }

        camera.startPreview();

        isPreviewRunning = true;

    }

    /**
     * Picks, among sizes no larger than w by h, the one leaving the least total slack (w - width)
     * + (h - height); ties keep the earlier size, and null means none fits. E.g. for 800 by 480
     * with 640x480, 800x480 and 1280x720 offered: 640x480 leaves 160, 800x480 leaves 0 and
     * 1280x720 is too big, so 800x480 wins.
     */
    private Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h) {
        Camera.Size optimalSize = null;
        for (Camera.Size size : sizes) {
            if (size.width <= w && size.height <= h) {
                if (optimalSize == null) {
                    optimalSize = size;
                } else {
                    int resultDelta = w - optimalSize.width + h - optimalSize.height;
                    int newDelta = w - size.width + h - size.height;
                    if (newDelta < resultDelta) {
                        optimalSize = size;
                    }
                }
            }
        }
        return optimalSize;
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // Paired with stopCamera in surfaceDestroyed, so the camera is held only while the surface
        // exists.
        camera = Camera.open();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        stopCamera();
    }

    private void stopCamera() {
        // Stops the preview, clears the capture gate and releases the camera so that other apps
        // can open it.
        camera.stopPreview();
        isPreviewRunning = false;
        camera.release();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Analytics tracking runs between onStart and onStop.
        Utils.startAnalyticsTrack(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Utils.stopAnalyticsTrack(this);
    }
}
