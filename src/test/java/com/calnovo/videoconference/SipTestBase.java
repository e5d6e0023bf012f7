package com.calnovo.videoconference;

import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calnovo.videoconference.bean.Account;
import com.calnovo.videoconference.contract.MainActivity;
import com.calnovo.videoconference.sip.BareSIPImpl;
import com.evvonia.SipManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.function.BooleanSupplier;

import host.server.Server;
import host.sip.ShadowJni;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app against the server stand-in (stubs/users.txt) on 127.0.0.1, SIP port 5060 and HTTP
 * API 8081, with the SIP stack stand-in (ShadowJni).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SipTestBase.App.class)
public abstract class SipTestBase {
    protected Server server;

    /** Robolectric keeps static state between tests: each test's app starts as in a new process. */
    public static class App extends MyApplication {
        @Override
        public void onCreate() {
            resetStatics();
            super.onCreate();
        }
    }

    static void resetStatics() {
        ShadowJni.reset();
        SipManager old = SipManager.getInstance();
        if (old != null) {
            for (String timer : new String[]{"mCallTimer", "mReRegisterTimer"}) {
                Timer t = ReflectionHelpers.getField(old, timer);
                if (t != null) {
                    t.cancel();
                }
            }
        }
        for (String list : new String[]{"mRegisterListenerList", "mCallListenerList", "mCallTimerList", "mVideoParameterListenerList"}) {
            ReflectionHelpers.<List<?>>getStaticField(SipManager.class, list).clear();
        }
        ReflectionHelpers.setStaticField(SipManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(SipManager.class, "mAccount", null);
        ReflectionHelpers.setStaticField(BareSIPImpl.class, "mInstance", null);
    }

    @Before
    public void startServer() throws Exception {
        server = new Server(Paths.get("stubs/users.txt"));
        server.start("127.0.0.1", Server.SIP_PORT);
    }

    @After
    public void stopServer() {
        resetStatics();
        server.stop();
    }

    protected static MyApplication app() {
        return (MyApplication) RuntimeEnvironment.getApplication();
    }

    protected static Account account(String username, String password) {
        Account account = new Account();
        account.setUsername(username);
        account.setPassword(password);
        account.setDomain("127.0.0.1");
        return account;
    }

    /** MainActivity started with the permissions it asks for granted, as a user would. */
    protected static ActivityController<MainActivity> startMain() throws Exception {
        shadowOf(app()).grantPermissions(app().getPackageManager()
                .getPackageInfo(app().getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Clicks menu item 0 (account), 1 (dial) or 2 (setting). */
    protected static void openMenu(MainActivity main, int item) {
        ((ViewGroup) main.findViewById(R.id.main_root_menu_button)).getChildAt(item)
                .findViewById(R.id.main_root_menu_button_item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Every text that the SIP status line shows from now on. */
    protected static List<String> statusTexts(MainActivity main) {
        final List<String> texts = new ArrayList<>();
        ((TextView) main.findViewById(R.id.main_tv_sip_server_status)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                texts.add(s.toString());
            }
        });
        return texts;
    }

    protected static String registered(String username) {
        return app().getString(R.string.main_server_register_success) + "(" + username + ")";
    }

    /** Runs the main looper in step with real time until the condition holds. */
    protected static void waitFor(int timeoutSeconds, BooleanSupplier condition) throws InterruptedException {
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
}
