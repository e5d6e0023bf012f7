package com.calnovo.videoconference;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnovo.videoconference.common.utils.InternalFileSaveUtil;
import com.calnovo.videoconference.contract.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test plumbing, not a test: starts the app as its user does and drives its views.
 */
public final class Screens {
    public static final int ACCOUNT = 0, DIAL = 1, SETTING = 2;

    private Screens() {
    }

    public static MyApplication app() {
        return (MyApplication) RuntimeEnvironment.getApplication();
    }

    /** A fresh install with the permissions granted: MainActivity goes past its permission check. */
    public static MainActivity launch() throws Exception {
        freshInstall();
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Robolectric keeps static fields between tests; a new install starts without this store. */
    public static void freshInstall() throws Exception {
        Field store = InternalFileSaveUtil.class.getDeclaredField("mInstance");
        store.setAccessible(true);
        store.set(null, null);
    }

    /** Clicks a menu item of the main screen, as OK on it does. */
    public static void open(MainActivity activity, int item) {
        LinearLayout menu = activity.findViewById(R.id.main_root_menu_button);
        click(menu.getChildAt(item).findViewById(R.id.main_root_menu_button_item));
    }

    public static void click(View view) {
        view.performClick();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper in step with real time until the condition holds. */
    public static void waitFor(int timeoutSeconds, BooleanSupplier condition) throws InterruptedException {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long realStart = System.currentTimeMillis();
        long clockStart = SystemClock.uptimeMillis();
        while (true) {
            long lag = (System.currentTimeMillis() - realStart) - (SystemClock.uptimeMillis() - clockStart);
            if (lag > 0) {
                main.idleFor(Duration.ofMillis(lag));
            } else {
                main.idle();
            }
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() - realStart < timeoutSeconds * 1000L);
            Thread.sleep(10);
        }
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Clicks row index of the list with the given id in the latest dialog. */
    public static void pick(int listId, int index) {
        ViewGroup rows = ShadowDialog.getLatestDialog().findViewById(listId);
        click(rows.getChildAt(index));
    }
}
