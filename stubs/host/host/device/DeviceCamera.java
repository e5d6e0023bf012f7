// The device stand-in's camera, not real hardware: a Robolectric shadow of android.hardware.Camera
// that remembers the cameras the app opens, offers a 720p preview size beside Robolectric's own and
// a fixed frame rate range for each of 5 to 30 fps in steps of 5 beside its 10-30 range, and gives
// each previewing camera a moving test picture at its preview frame rate.
package host.device;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Implements(Camera.class)
public class DeviceCamera extends ShadowCamera {
    private static final List<DeviceCamera> opened = new ArrayList<>();

    private Camera camera;
    private long nextFrame;
    private int frameNo;
    private byte[] frame;
    private int frameWidth;

    @Implementation
    protected static Camera open() {
        return open(0);
    }

    @Implementation
    protected static Camera open(int cameraId) {
        Camera camera = ShadowCamera.open(cameraId);
        DeviceCamera shadow = Shadow.extract(camera);
        shadow.camera = camera;
        Camera.Parameters parameters = camera.getParameters();
        boolean has720p = false;
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            has720p |= size.width == 1280 && size.height == 720;
        }
        if (!has720p) {
            // the first opening: a webcam's 720p size, fixed frame rates and frame rate range, the
            // range in use until the app sets another (Robolectric's reads "10,30")
            ((ShadowParameters) Shadow.extract(parameters)).addSupportedPreviewSize(1280, 720);
            parameters.set("preview-fps-range-values", "(5000,5000),(10000,10000),(15000,15000),"
                    + "(20000,20000),(25000,25000),(30000,30000),(10000,30000)");
            parameters.setPreviewFpsRange(10000, 30000);
        }
        opened.add(shadow);
        return camera;
    }

    /** A new run of the device has no camera open. */
    static void forgetAll() {
        opened.clear();
    }

    /** Hands each previewing camera's callback its next frame when it is due (NV21, preview size). */
    static void feed() {
        long now = SystemClock.uptimeMillis();
        for (DeviceCamera shadow : new ArrayList<>(opened)) {
            if (shadow.isReleased()) {
                opened.remove(shadow);
                continue;
            }
            if (!shadow.isPreviewing() || now < shadow.nextFrame) {
                continue;
            }
            Camera.Parameters parameters = shadow.camera.getParameters();
            int[] fps = new int[2];
            parameters.getPreviewFpsRange(fps);
            long period = 1000L * 1000 / Math.max(fps[Camera.Parameters.PREVIEW_FPS_MAX_INDEX], 1000);
            shadow.nextFrame = Math.max(shadow.nextFrame, now - period) + period;
            Camera.Size size = parameters.getPreviewSize();
            shadow.frame = picture(size.width, size.height, shadow.frameNo++);
            shadow.frameWidth = size.width;
            shadow.invokePreviewCallback(shadow.frame);
        }
    }

    /** A grey ramp from top to bottom with a white bar that crosses the picture every few seconds. */
    private static byte[] picture(int width, int height, int frameNo) {
        byte[] nv21 = new byte[width * height * 3 / 2];
        int bar = frameNo * 8 % width;
        for (int y = 0; y < height; y++) {
            Arrays.fill(nv21, y * width, (y + 1) * width, (byte) (16 + 160 * y / height));
            Arrays.fill(nv21, y * width + bar, y * width + Math.min(width, bar + width / 32), (byte) 235);
        }
        Arrays.fill(nv21, width * height, nv21.length, (byte) 128);
        return nv21;
    }

    /** The last frame of the camera that shows its preview on this holder, or null. */
    static Bitmap previewOn(SurfaceHolder holder) {
        for (DeviceCamera shadow : opened) {
            if (shadow.isPreviewing() && shadow.getPreviewDisplay() == holder && shadow.frame != null) {
                return Surfaces.grey(shadow.frame, shadow.frameWidth, shadow.frame.length * 2 / 3 / shadow.frameWidth);
            }
        }
        return null;
    }
}
