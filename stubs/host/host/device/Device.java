// The device stand-in, not a real TV box: Robolectric is the host, and this class plays the parts
// of the device that Robolectric leaves out, so that the app runs in real time on a 1080p TV
// screen and is used with the remote's keys. It is the activity manager (starts the activities the
// app asks for, returns to the one below when the top one finishes), the window manager (window
// focus, keys into the topmost window, screenshots and dumps of every window), the permission
// dialog (the user grants), and the hardware: a camera, AVC codecs, surfaces, a ringtone, memory
// figures and a clock that reads the real time. The app's data lives in a folder of the host.
package host.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.QueuedWork;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.MediaFormat;
import android.media.RingtoneManager;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi-notouch-dpad", shadows = {DeviceCamera.class, DeviceResources.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
public abstract class Device {
    /** The largest frame a codec gets: a 1080p YUV 4:2:0 picture, with room for SPS/PPS. */
    private static final int CODEC_BUFFER = 1920 * 1080 * 3 / 2 + 4096;

    protected PrintStream out = System.out;
    protected Application app;
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Map<Activity, ShadowActivity.PermissionsRequest> answered = new IdentityHashMap<>();
    private final Surfaces surfaces = new Surfaces(this);
    private View focusedWindow;
    private long nextMemoryFigures;
    private int toasts;
    private long toastUntil;

    /**
     * Switches the device on with the app's data in dataDir (made if missing), starts the app
     * (MyApplication) and opens its launcher activity.
     */
    public void start(File dataDir) throws IOException {
        dataDir.mkdirs();
        // The application is created lazily, so its data folder can be this one before it exists.
        String packageName = com.calnovo.videoconference.R.class.getPackage().getName();
        Files.createSymbolicLink(RuntimeEnvironment.getTempDirectory().getBasePath().resolve(packageName + "-dataDir"),
                dataDir.getAbsoluteFile().toPath());
        // The device's clock reads the real time; the main looper then follows it in step().
        SystemClock.setCurrentTimeMillis(new Date().getTime());
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        cameraInfo.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        DeviceCamera.forgetAll();
        ShadowCamera.addCameraInfo(0, cameraInfo);
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(CODEC_BUFFER, CODEC_BUFFER,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    @Override
                    public void process(ByteBuffer in, ByteBuffer out) {
                        out.put(in);
                    }
                }));
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(CODEC_BUFFER, CODEC_BUFFER, surfaces.decoder()));
        app = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)),
                new ShadowMediaPlayer.MediaInfo(6000, 0));
        home();
    }

    /** Opens the app's launcher activity, as its icon on the home screen does. */
    private void home() {
        PackageManager pm = app.getPackageManager();
        Intent intent = pm.getLeanbackLaunchIntentForPackage(app.getPackageName());
        launch(intent != null ? intent : pm.getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Runs the device for about this long in real time. */
    public void run(long millis) {
        long end = new Date().getTime() + millis;
        do {
            step();
        } while (new Date().getTime() < end);
    }

    /**
     * One turn of the device: the main looper catches up with the real time (its tasks, frames,
     * animations), then the device answers what the app asked of it.
     */
    public void step() {
        long lag = new Date().getTime() - SystemClock.uptimeMillis();
        try {
            if (lag > 0) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(lag));
            } else {
                shadowOf(Looper.getMainLooper()).idle();
            }
        } catch (Throwable t) {
            crash(t);
        }
        try {
            activities();
            permissions();
            List<View> windows = windows();
            View focus = focusWindow(windows);
            // as on a device, a new window gets the focus once it has been laid out
            if (focus != focusedWindow && (focus == null || focus.getWidth() > 0)) {
                if (focusedWindow != null && focusedWindow.getViewRootImpl() != null) {
                    focusedWindow.getViewRootImpl().windowFocusChanged(false);
                }
                if (focus != null) {
                    focus.getViewRootImpl().windowFocusChanged(true);
                }
                focusedWindow = focus;
            }
            if (ShadowToast.shownToastCount() != toasts) {
                toasts = ShadowToast.shownToastCount();
                toastUntil = SystemClock.uptimeMillis() + (ShadowToast.getLatestToast().getDuration() == Toast.LENGTH_LONG ? 3500 : 2000);
            }
            surfaces.update(windows);
            DeviceCamera.feed();
            if (SystemClock.uptimeMillis() >= nextMemoryFigures) {
                nextMemoryFigures = SystemClock.uptimeMillis() + 1000;
                memoryFigures();
            }
        } catch (Throwable t) {
            crash(t);
        }
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** An exception out of the app: reported, and the device goes on. */
    void crash(Throwable t) {
        out.println("device: the app crashed:");
        t.printStackTrace(out);
    }

    // ---- the activity manager ----

    private ActivityController<? extends Activity> top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    /** The activity in front, or null on the home screen. */
    public Activity topActivity() {
        return stack.isEmpty() ? null : top().get();
    }

    private void activities() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            // the permission dialog is answered in permissions()
            if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                launch(intent);
            }
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            if (!controller.get().isFinishing()) {
                continue;
            }
            stack.remove(i);
            if (i == stack.size()) {
                controller.pause();
                ActivityController<? extends Activity> below = top();
                if (below != null) {
                    below.restart();
                    below.get().getWindow().getDecorView().setVisibility(View.VISIBLE);
                    below.resume();
                }
                controller.stop();
            }
            closeWindows(controller.get());
            controller.destroy();
            out.println("device: " + controller.get().getLocalClassName() + " finished");
            if (stack.isEmpty()) {
                out.println("device: the app has closed; ok opens it again");
            }
        }
    }

    /** Starts the activity the intent names in front; the one below is paused, then stopped. */
    private void launch(Intent intent) {
        ComponentName component = intent.resolveActivity(app.getPackageManager());
        if (component == null) {
            out.println("device: no activity for " + intent);
            return;
        }
        ActivityController<? extends Activity> below = top();
        ActivityController<? extends Activity> controller;
        try {
            if (below != null) {
                below.pause();
            }
            controller = Robolectric.buildActivity(Class.forName(component.getClassName()).asSubclass(Activity.class), intent);
            stack.add(controller);
            controller.setup();
        } catch (Throwable t) {
            crash(t);
            return;
        }
        if (below != null) {
            below.stop();
            below.get().getWindow().getDecorView().setVisibility(View.INVISIBLE);
        }
        out.println("device: started " + controller.get().getLocalClassName());
    }

    /** Closes the windows an activity leaves when it is destroyed: its dialogs' and its popups'. */
    private static void closeWindows(Activity activity) {
        View decor = activity.getWindow().peekDecorView();
        IBinder windowToken = decor == null ? null : decor.getWindowToken();
        for (View root : new ArrayList<>(WindowManagerGlobal.getInstance().getWindowViews())) {
            IBinder token = ((WindowManager.LayoutParams) root.getLayoutParams()).token;
            if (root != decor && token != null && (token == windowToken || token == activity.getActivityToken())) {
                WindowManagerGlobal.getInstance().removeView(root, true);
            }
        }
    }

    /** The permission dialog: the user grants what the activity in front asks for. */
    private void permissions() {
        Activity activity = topActivity();
        if (activity == null) {
            return;
        }
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || answered.get(activity) == request) {
            return;
        }
        answered.put(activity, request);
        shadowOf(app).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        out.println("device: granted " + Arrays.toString(request.requestedPermissions));
    }

    // ---- the hardware ----

    /** The device's memory is the memory of the JVM it runs in. */
    private void memoryFigures() {
        Runtime runtime = Runtime.getRuntime();
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        memoryInfo.totalMem = runtime.maxMemory();
        memoryInfo.availMem = runtime.maxMemory() - runtime.totalMemory() + runtime.freeMemory();
        memoryInfo.threshold = memoryInfo.totalMem / 10;
        memoryInfo.lowMemory = memoryInfo.availMem < memoryInfo.threshold;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memoryInfo);
    }

    // ---- the window manager and the remote ----

    /** The windows on screen, bottom to top. */
    public List<View> windows() {
        List<View> windows = new ArrayList<>();
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (root.getVisibility() == View.VISIBLE && root.isAttachedToWindow()) {
                windows.add(root);
            }
        }
        return windows;
    }

    /** The window with the focus: the topmost one that takes keys. */
    private static View focusWindow(List<View> windows) {
        for (int i = windows.size() - 1; i >= 0; i--) {
            if ((((WindowManager.LayoutParams) windows.get(i).getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
                return windows.get(i);
            }
        }
        return null;
    }

    /** A key of the remote, pressed and released, into the topmost window that takes keys. */
    public void key(int keyCode) {
        step(); // the screen catches up first: the user presses on what is shown
        View window = focusedWindow;
        if (window == null || window.getViewRootImpl() == null) {
            if (stack.isEmpty() && keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                home();
            }
            return;
        }
        long now = SystemClock.uptimeMillis();
        window.getViewRootImpl().dispatchInputEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0));
        window.getViewRootImpl().dispatchInputEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, keyCode, 0));
    }

    /** Types the words into the focused text field, as the on-screen keyboard does. */
    public void text(String words) {
        step();
        View window = focusedWindow;
        View focused = window == null ? null : window.findFocus();
        if (focused == null || !focused.onCheckIsTextEditor()) {
            out.println("device: no text field has focus");
            return;
        }
        focused.onCreateInputConnection(new EditorInfo()).commitText(words, 1);
    }

    /** Where the window lies on the screen: activities fill it, the others sit at their gravity. */
    private Rect frame(View window) {
        Point screen = screenSize();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
        Rect frame = new Rect();
        Gravity.apply(params.gravity == 0 ? Gravity.TOP | Gravity.START : params.gravity, window.getWidth(), window.getHeight(),
                new Rect(0, 0, screen.x, screen.y), params.x, params.y, frame, View.LAYOUT_DIRECTION_LTR);
        return frame;
    }

    private Point screenSize() {
        Point size = new Point();
        ((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(size);
        return size;
    }

    /** A PNG of the whole screen: every window, topmost last, with what its surfaces show. */
    public void shot(File file) throws IOException {
        Point size = screenSize();
        Bitmap screen = Bitmap.createBitmap(size.x, size.y, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        canvas.drawColor(Color.BLACK);
        for (View window : windows()) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
            if ((params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb((int) (params.dimAmount * 255), 0, 0, 0));
            }
            if (window.getWidth() <= 0 || window.getHeight() <= 0) {
                continue;
            }
            Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(picture));
            Rect frame = frame(window);
            surfaces.paint(window, canvas, frame);
            canvas.drawBitmap(picture, frame.left, frame.top, null);
        }
        if (SystemClock.uptimeMillis() < toastUntil) {
            toast(canvas, new Rect(0, 0, size.x, size.y));
        }
        File parent = file.getAbsoluteFile().getParentFile();
        parent.mkdirs();
        try (OutputStream png = new FileOutputStream(file)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
    }

    /** The toast on screen: its text in a grey box at the toast's place, over every window. */
    private void toast(Canvas canvas, Rect screen) {
        Toast toast = ShadowToast.getLatestToast();
        TextView text = new TextView(app);
        text.setText(ShadowToast.getTextOfLatestToast());
        text.setTextColor(Color.WHITE);
        text.setTextSize(16);
        int padding = (int) (16 * app.getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding / 2, padding, padding / 2);
        text.setBackgroundColor(0xdd404040);
        text.measure(View.MeasureSpec.makeMeasureSpec(screen.width(), View.MeasureSpec.AT_MOST), View.MeasureSpec.UNSPECIFIED);
        text.layout(0, 0, text.getMeasuredWidth(), text.getMeasuredHeight());
        Resources resources = app.getResources();
        int gravity = toast.getGravity();
        int y = toast.getYOffset();
        if (gravity == 0) { // no place given: the system's default
            gravity = resources.getInteger(resources.getIdentifier("config_toastDefaultGravity", "integer", "android"));
            y = resources.getDimensionPixelSize(resources.getIdentifier("toast_y_offset", "dimen", "android"));
        }
        Rect place = new Rect();
        Gravity.apply(gravity, text.getWidth(), text.getHeight(), screen, toast.getXOffset(), y, place);
        canvas.save();
        canvas.translate(place.left, place.top);
        text.draw(canvas);
        canvas.restore();
    }

    /** The texts every window shows, bottom to top; ">" marks the focused view; then the last toast. */
    public String dump() {
        StringBuilder text = new StringBuilder();
        for (View window : windows()) {
            text.append("window ").append(label(window)).append('\n');
            View focused = window.findFocus();
            if (focused instanceof AdapterView && ((AdapterView<?>) focused).getSelectedView() != null) {
                focused = ((AdapterView<?>) focused).getSelectedView();
            }
            dump(window, focused, text);
        }
        if (stack.isEmpty()) {
            text.append("home screen: the app is closed\n");
        }
        if (ShadowToast.shownToastCount() > 0) {
            text.append("toast ").append(ShadowToast.shownToastCount()).append(": ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        return text.toString();
    }

    /** The activity whose window it is, else a popup or a dialog. */
    private String label(View window) {
        for (ActivityController<? extends Activity> controller : stack) {
            if (controller.get().getWindow().peekDecorView() == window) {
                return controller.get().getLocalClassName();
            }
        }
        return ((WindowManager.LayoutParams) window.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_PANEL
                ? "popup" : "dialog";
    }

    private static void dump(View view, View focused, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        CharSequence shown = null;
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // as the screen shows it: passwords as dots, capitals where the style asks for them
            shown = textView.getTransformationMethod() == null ? textView.getText()
                    : textView.getTransformationMethod().getTransformation(textView.getText(), textView);
            if (shown.length() == 0 && ((TextView) view).getHint() != null) {
                shown = "(" + ((TextView) view).getHint() + ")";
            }
        }
        if (shown != null && shown.length() > 0 || view == focused || view instanceof Checkable || view.onCheckIsTextEditor()) {
            text.append(view == focused ? "> " : "  ");
            if (view.getId() != View.NO_ID) {
                try {
                    text.append('[').append(view.getResources().getResourceEntryName(view.getId())).append("] ");
                } catch (RuntimeException e) {
                    // an id made in code has no name
                }
            }
            if (view instanceof Checkable) {
                text.append(((Checkable) view).isChecked() ? "(on) " : "(off) ");
            }
            text.append(shown != null ? shown : view.getClass().getSimpleName()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                dump(((ViewGroup) view).getChildAt(i), focused, text);
            }
        }
    }

    /** Switches the device off: the app's pending preference writes reach the data folder. */
    public void stop() {
        QueuedWork.waitToFinish();
    }
}
