// Part of the device stand-in, not real hardware: the surfaces of the SurfaceViews on screen.
// A SurfaceView that is shown gets its surface: each of its holder's callbacks hears
// surfaceCreated and surfaceChanged once, and surfaceDestroyed when the view goes. What a surface
// shows (the camera preview, or the frames of the decoder configured while it was being created)
// is painted into the screenshots.
package host.device;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.MediaFormat;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowSurfaceView;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Surfaces {
    private final Device device;
    private final Map<SurfaceView, Set<SurfaceHolder.Callback>> live = new IdentityHashMap<>();
    private SurfaceView creating;
    private SurfaceView decoderView;
    private int decodeWidth;
    private int decodeHeight;
    private byte[] decoded;

    Surfaces(Device device) {
        this.device = device;
    }

    /** The AVC decoder's pass-through: it keeps the last frame for the surface it renders to. */
    ShadowMediaCodec.CodecConfig.Codec decoder() {
        return new ShadowMediaCodec.CodecConfig.Codec() {
            @Override
            public void process(ByteBuffer in, ByteBuffer out) {
                byte[] frame = new byte[in.remaining()];
                in.get(frame);
                out.put(frame);
                decoded = frame;
            }

            @Override
            public void onConfigured(MediaFormat format, Surface surface, android.media.MediaCrypto crypto, int flags) {
                decoderView = creating;
                decodeWidth = format.getInteger(MediaFormat.KEY_WIDTH);
                decodeHeight = format.getInteger(MediaFormat.KEY_HEIGHT);
                decoded = null;
            }
        };
    }

    /** Creates the surfaces of the SurfaceViews now shown and destroys those of the ones gone. */
    void update(List<View> windows) {
        Set<SurfaceView> shown = new HashSet<>();
        for (View window : windows) {
            collect(window, shown);
        }
        for (SurfaceView view : shown) {
            Set<SurfaceHolder.Callback> told = live.get(view);
            if (told == null) {
                live.put(view, told = new HashSet<>());
                drawFinished(view);
            }
            ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder();
            told.retainAll(holder.getCallbacks());
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                if (told.add(callback)) {
                    creating = view;
                    try {
                        callback.surfaceCreated(holder);
                        callback.surfaceChanged(holder, PixelFormat.RGBX_8888, view.getWidth(), view.getHeight());
                    } catch (Throwable t) {
                        device.crash(t);
                    }
                    creating = null;
                }
            }
        }
        for (Iterator<Map.Entry<SurfaceView, Set<SurfaceHolder.Callback>>> it = live.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<SurfaceView, Set<SurfaceHolder.Callback>> entry = it.next();
            SurfaceView view = entry.getKey();
            Set<SurfaceHolder.Callback> told = entry.getValue();
            if (shown.contains(view)) {
                continue;
            }
            it.remove();
            SurfaceHolder holder = view.getHolder();
            for (SurfaceHolder.Callback callback : told) {
                try {
                    callback.surfaceDestroyed(holder);
                } catch (Throwable t) {
                    device.crash(t);
                }
            }
            if (decoderView == view) {
                decoderView = null;
            }
        }
    }

    private static void collect(View view, Set<SurfaceView> shown) {
        if (view instanceof SurfaceView && view.isShown() && view.isAttachedToWindow()
                && view.getWidth() > 0 && view.getHeight() > 0) {
            shown.add((SurfaceView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), shown);
            }
        }
    }

    /** Paints what the window's surfaces show (media overlays last) at their places on the screen. */
    void paint(View window, Canvas screen, Rect frame) {
        List<SurfaceView> views = new ArrayList<>();
        for (SurfaceView view : live.keySet()) {
            if (view.getRootView() == window) {
                views.add(view);
            }
        }
        for (int overlay = 0; overlay < 2; overlay++) {
            for (SurfaceView view : views) {
                if (isOverlay(view) != (overlay == 1)) {
                    continue;
                }
                Bitmap picture = DeviceCamera.previewOn(view.getHolder());
                if (picture == null && view == decoderView && decoded != null
                        && decoded.length >= decodeWidth * decodeHeight && decodeWidth > 0) {
                    picture = grey(decoded, decodeWidth, decodeHeight);
                }
                if (picture != null) {
                    int[] at = new int[2];
                    view.getLocationInWindow(at);
                    at[0] += frame.left;
                    at[1] += frame.top;
                    screen.drawBitmap(picture, null, new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight()), null);
                }
            }
        }
    }

    /** The surface has its first frame: the view now punches its hole in the window (see paint). */
    private static void drawFinished(SurfaceView view) {
        try {
            java.lang.reflect.Field drawFinished = SurfaceView.class.getDeclaredField("mDrawFinished");
            drawFinished.setAccessible(true);
            drawFinished.setBoolean(view, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean isOverlay(SurfaceView view) {
        try {
            java.lang.reflect.Field type = SurfaceView.class.getDeclaredField("mRequestedSubLayer");
            type.setAccessible(true);
            return type.getInt(view) > -2;
        } catch (ReflectiveOperationException e) {
            return false;
        }
    }

    /** The luma plane of a YUV 4:2:0 frame as a grey picture. */
    static Bitmap grey(byte[] yuv, int width, int height) {
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            int y = yuv[i] & 0xff;
            pixels[i] = 0xff000000 | y << 16 | y << 8 | y;
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
