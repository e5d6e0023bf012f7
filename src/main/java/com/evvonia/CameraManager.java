/*
 * Opens an Android camera, fits its preview size and frame rate to a shared VideoConfig, shows the
 * preview on a surface and hands each NV21 preview frame to the VideoEncoder of the configured
 * type. When no camera exists or opening fails, it converts a bundled error picture into one NV21
 * frame, and a timer keeps re-sending that frame to the encoder. startCameraPreview(holder, ...)
 * must run before switchCamera, which reuses the stored holder. stopPreview cancels the timer,
 * releases the camera and stops the encoder. The config's width and height may be rewritten to a
 * size the camera actually supports.
 */
package com.evvonia;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import cn.evvonia.sip.R;

import com.evvonia.codec.VideoEncoder;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CameraManager {
    /**
     * volatile lets the double-checked locking in getInstance hand other threads a fully built
     * instance.
     */
    private volatile static CameraManager mInstance;
    /**
     * Non-null only between a successful Camera.open and stopPreview; switchCamera reads it to
     * learn whether opening failed.
     */
    private Camera mCamera;
    /**
     * cameraId: -1 until a camera is first selected, then the index of the camera in use
     */
    private int currentCameraId = -1;
    /**
     * Set on each public startCameraPreview call. It is later read by switchCamera, the frame
     * callback and the error-picture timer.
     */
    private VideoConfig videoConfig;
    private SurfaceHolder mHolder;
    /**
     * Kept so the error picture can be decoded on a path that has no Context.
     */
    private Resources resources;
    /**
     * Non-null only while the error picture is being sent; stopPreview cancels and clears it.
     */
    private Timer sendCameraErrorVideoTimer;

    private CameraManager() {
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    static CameraManager getInstance() {
        if (mInstance == null) {
            synchronized (CameraManager.class) {
                if (mInstance == null) {
                    mInstance = new CameraManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Holder, config and resources are stored first because both the camera path and the
     * error-picture path read them. Index 0 is chosen only when no camera was chosen before, so a
     * camera picked by switchCamera is kept on the next start.
     */
    void startCameraPreview(SurfaceHolder holder, VideoConfig videoCfg, Context context) {
        this.mHolder = holder;
        this.videoConfig = videoCfg;
        this.resources = context.getResources();
        int numCameras = Camera.getNumberOfCameras();
        if (numCameras <= 0) {
            SipManager.loge("no camera device");
            VideoEncoder.getInstance(videoConfig.getEncoderType()).start(videoConfig);
            sendCameraErrorVideo();
        } else {
            if (currentCameraId == -1) {
                currentCameraId = 0;
            }
            startCameraPreview();
        }
        VideoEncoder.getInstance(videoConfig.getEncoderType()).start(videoConfig);
    }

    /**
     * Opens the camera at currentCameraId, settles the preview size, applies the frame rate,
     * starts the preview and registers the frame callback. If open throws, the error picture is
     * sent instead and mCamera stays null.
     */
    private void startCameraPreview() {
        try {
            mCamera = Camera.open(currentCameraId);
        } catch (Exception e) {
            SipManager.loge("startCameraPreview error and the camera id is " + currentCameraId);
            sendCameraErrorVideo();
            return;
        }
        Camera.Parameters parameters = mCamera.getParameters();
        parameters.setPreviewFormat(ImageFormat.NV21);
        boolean havePreviewSize = false;
        List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
        // First pass: keep the configured size only if the camera lists it exactly.
        for (int i = 0; i < previewSizes.size(); i++) {
            if (previewSizes.get(i).width == videoConfig.getWidth()
                    && previewSizes.get(i).height == videoConfig.getHeight()) {
                havePreviewSize = true;
                break;
            }
        }

        // Fallback order is 1280x720 if listed, else the first listed size. For example, a
        // 1920x1080 request on a camera listing 640x480 and 1280x720 becomes 1280x720. The config
        // is rewritten so the encoder sees the real frame size.
        if (!havePreviewSize) {
            boolean have720PSize = false;
            for (int i = 0; i < previewSizes.size(); i++) {
                if (previewSizes.get(i).width == 1280 && previewSizes.get(i).height == 720) {
                    have720PSize = true;
                    videoConfig.setWidth(1280);
                    videoConfig.setHeight(720);
                    break;
                }
            }
            //not get 720P
            if (!have720PSize) {
                videoConfig.setWidth(previewSizes.get(0).width);
                videoConfig.setHeight(previewSizes.get(0).height);
            }
        }

        parameters.setPreviewSize(videoConfig.getWidth(), videoConfig.getHeight());
        // The preview fps range is in thousandths of a frame per second. 15 fps gives
        // 15000..15000, a fixed rate, set only where the camera lists it; else the camera keeps
        // its own range.
        int frameRateRange = 1000 * videoConfig.getEncodeFrameRate();
        for (int[] range : parameters.getSupportedPreviewFpsRange()) {
            if (range[0] == frameRateRange && range[1] == frameRateRange) {
                parameters.setPreviewFpsRange(frameRateRange, frameRateRange);
            }
        }
        mCamera.setParameters(parameters);
        try {
            // A failure to attach the surface is only logged; the preview still starts and frames
            // still reach the encoder.
            mCamera.setPreviewDisplay(mHolder);
        } catch (Exception e) {
            SipManager.loge("CameraManager start camera error", e);
        }
        mCamera.startPreview();
        VideoEncoder.getInstance(videoConfig.getEncoderType()).start(videoConfig);
        SipManager.logd("CameraManager startPreview width = " + videoConfig.getWidth() + "  height = " + videoConfig.getHeight());
        // One call per preview frame, in the NV21 format set above, passed straight to the
        // encoder.
        mCamera.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                VideoEncoder.getInstance(videoConfig.getEncoderType()).encode(data);
            }
        });
    }

    /**
     * Needs an earlier startCameraPreview call to set mHolder. Advances to the next index and
     * wraps around: with two cameras, index 1 becomes 2, which is out of range, so it becomes 0.
     */
    void switchCamera() {
        if (mHolder == null) {
            SipManager.loge("CameraManager switch camera error");
            return;
        }
        stopPreview();
        currentCameraId += 1;
        if (currentCameraId >= Camera.getNumberOfCameras()) {
            currentCameraId = 0;
        }
        startCameraPreview();
        // When the camera failed to open, the encoder that stopPreview stopped takes the still
        // picture.
        if (mCamera == null) {
            VideoEncoder.getInstance(videoConfig.getEncoderType()).start(videoConfig);
        }
    }

    /**
     * Each step checks for null first, so this can run before any start or twice in a row.
     */
    void stopPreview() {
        SipManager.logd("CameraManager stopPreview and release camera");
        if (sendCameraErrorVideoTimer != null) {
            sendCameraErrorVideoTimer.cancel();
            sendCameraErrorVideoTimer.purge();
            sendCameraErrorVideoTimer = null;
        }
        if (mCamera != null) {
            // The callback is cleared before release so the camera stops handing frames to the
            // encoder.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        if (videoConfig != null) {
            VideoEncoder.getInstance(videoConfig.getEncoderType()).stop();
        }
    }

    /**
     * Builds one NV21 frame from the camera_error drawable, stretched to the configured size. A
     * timer then sends that same frame to the encoder every 50 ms after a 2000 ms delay, which is
     * 20 frames a second.
     */
    private void sendCameraErrorVideo() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inScaled false keeps the drawable at its stored pixel size instead of scaling it for
        // screen density, so the scale factors below start from real pixels.
        options.inScaled = false;
        Bitmap cameraErrorPic = BitmapFactory.decodeResource(resources, R.drawable.camera_error, options);
        // Separate x and y factors stretch the picture to the frame without keeping its aspect
        // ratio; for example, a 320x240 picture for 1280x720 gives 4.0 and 3.0.
        float scaleWidth = ((float) videoConfig.getWidth()) / cameraErrorPic.getWidth();
        float scaleHeight = ((float) videoConfig.getHeight()) / cameraErrorPic.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap resizedBitmap = Bitmap.createBitmap(cameraErrorPic, 0, 0, cameraErrorPic.getWidth(), cameraErrorPic.getHeight(), matrix, true);
        final byte[] cameraErrorBytes = getNV21(videoConfig.getWidth(), videoConfig.getHeight(), resizedBitmap);
        sendCameraErrorVideoTimer = new Timer();
        sendCameraErrorVideoTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                VideoEncoder.getInstance(videoConfig.getEncoderType()).encode(cameraErrorBytes);
            }
        }, 2 * 1000, 50);
    }

    /**
     * Reads the bitmap row by row (stride inputWidth) into ARGB ints, converts them into a
     * width*height*3/2 buffer, then recycles the bitmap, so the caller must not use it afterwards.
     * For 1280x720 that is 921600 luma bytes plus 460800 chroma bytes.
     */
    private byte[] getNV21(int inputWidth, int inputHeight, Bitmap scaled) {
        int[] argb = new int[inputWidth * inputHeight];
        scaled.getPixels(argb, 0, inputWidth, 0, 0, inputWidth, inputHeight);
        byte[] yuv = new byte[inputWidth * inputHeight * 3 / 2];
        encodeYUV420SP(yuv, argb, inputWidth, inputHeight);
        scaled.recycle();
        return yuv;
    }

    /**
     * Writes the full-size Y plane from offset 0 and the interleaved chroma plane from offset
     * width*height, V before U as NV21 orders them. A V,U pair is written for each pixel whose row
     * j and running index are both even, which for an even width is every other column on every
     * other row.
     */
    private void encodeYUV420SP(byte[] yuv420sp, int[] argb, int width, int height) {
        final int frameSize = width * height;
        int yIndex = 0;
        int uvIndex = frameSize;
        int a, R, G, B, Y, U, V;
        int index = 0;
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                a = (argb[index] & 0xff000000) >> 24;
                R = (argb[index] & 0xff0000) >> 16;
                G = (argb[index] & 0xff00) >> 8;
                B = (argb[index] & 0xff) >> 0;
                // Integer BT.601 studio-range formulas. For white (255,255,255), Y = (56228>>8)+16
                // = 235 and U = V = 128. Each result is clamped to 0..255 before the byte cast.
                Y = ((66 * R + 129 * G + 25 * B + 128) >> 8) + 16;
                U = ((-38 * R - 74 * G + 112 * B + 128) >> 8) + 128;
                V = ((112 * R - 94 * G - 18 * B + 128) >> 8) + 128;
                yuv420sp[yIndex++] = (byte) ((Y < 0) ? 0 : ((Y > 255) ? 255 : Y));
                if (j % 2 == 0 && index % 2 == 0) {
                    yuv420sp[uvIndex++] = (byte) ((V < 0) ? 0 : ((V > 255) ? 255 : V));
                    yuv420sp[uvIndex++] = (byte) ((U < 0) ? 0 : ((U > 255) ? 255 : U));
                }
                index++;
            }
        }
    }
}
