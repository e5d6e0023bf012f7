/*
 * Base class for tests that run the app against a real SIP exchange. Each test gets a new Server
 * on a random loopback address, Robolectric shadows standing in for the ringtone and the AVC codec
 * hardware, and helpers to register, place and answer calls. The other device is a SipClient whose
 * events and received frames collect in synchronized lists, which the helpers poll through
 * Screens.waitFor. Static singletons of the app and its libraries outlive a Robolectric test, so
 * resetStatics clears them when the test application starts and again after each test. A singleton
 * not cleared there carries its state into the next test.
 */
package com.calnovo.videoconference;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.MediaFormat;
import android.media.RingtoneManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calnovo.sipcall.sip.ISIP;
import com.calnovo.videoconference.bean.Account;
import com.calnovo.videoconference.common.utils.InternalFileSaveUtil;
import com.calnovo.videoconference.contract.MainActivity;
import com.calnovo.videoconference.contract.call.CallActivity;
import com.calnovo.videoconference.model.Model;
import com.calnovo.videoconference.sip.BareSIPImpl;
import com.calnovo.videoconference.sip.SIPModel;
import com.evvonia.CameraManager;
import com.evvonia.SipManager;
import com.evvonia.baresip.Event;

import butterknife.internal.DebouncingOnClickListener;
import cn.evvonia.sip.helper.RingPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicInteger;

import host.server.Server;
import host.sip.ShadowJni;
import host.sip.SipClient;

import static com.calnovo.videoconference.Screens.launch;
import static com.calnovo.videoconference.Screens.app;
import static com.calnovo.videoconference.Screens.text;
import static com.calnovo.videoconference.Screens.waitFor;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app against the server stand-in (stubs/users.txt), SIP port 5060 and HTTP API 8081 (the
 * app fixes both), with the SIP stack stand-in (ShadowJni). The server binds a loopback address of
 * its own, so that a server stand-in on 127.0.0.1 or another test run does not clash.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SipTestBase.App.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class SipTestBase {
    private static final int FRAME_BUFFER = 640 * 480 * 3 / 2;
    /**
     * Chosen once per class load as 127.0.x.y with x and y each from 1 to 250, so it stays in the
     * loopback range and differs between runs.
     */
    protected static final String DOMAIN = "127.0." + (1 + new Random().nextInt(250)) + "." + (1 + new Random().nextInt(250));
    protected Server server;
    /** The other device: a SipClient of its own, with the events and frames it gets. */
    protected SipClient other;
    /**
     * The synchronized wrappers make single adds and reads atomic, but iterating still needs the
     * list's lock, as otherEvent takes it.
     */
    protected final List<Event> otherEvents = Collections.synchronizedList(new ArrayList<Event>());
    protected final List<byte[]> otherFrames = Collections.synchronizedList(new ArrayList<byte[]>());
    /** Frames through the device's AVC decoder. */
    protected final AtomicInteger decoded = new AtomicInteger();

    /** Robolectric keeps static state between tests: each test's app starts as in a new process. */
    public static class App extends MyApplication {
        @Override
        public void onCreate() {
            // The reset comes before super.onCreate, so the app's start builds its singletons anew
            // instead of reusing the previous test's.
            resetStatics();
            super.onCreate();
        }
    }

    static void resetStatics() {
        ShadowJni.reset();
        // The old SipManager's timers are cancelled before the instance is dropped, so their tasks
        // stop firing into the next test.
        SipManager old = SipManager.getInstance();
        if (old != null) {
            for (String timer : new String[]{"mCallTimer", "mReRegisterTimer"}) {
                Timer t = ReflectionHelpers.getField(old, timer);
                if (t != null) {
                    t.cancel();
                }
            }
        }
        // These listener lists are static and would otherwise keep callbacks registered by the
        // previous test's objects.
        for (String list : new String[]{"mRegisterListenerList", "mCallListenerList", "mCallTimerList", "mVideoParameterListenerList"}) {
            ReflectionHelpers.<List<?>>getStaticField(SipManager.class, list).clear();
        }
        ReflectionHelpers.setStaticField(SipManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(SipManager.class, "mAccount", null);
        ReflectionHelpers.setStaticField(BareSIPImpl.class, "mInstance", null);
        ReflectionHelpers.setStaticField(InternalFileSaveUtil.class, "mInstance", null);
        for (String codec : new String[]{"com.evvonia.codec.MediaCodecVideoEncoder", "com.evvonia.codec.MediaCodecVideoDecoder"}) {
            ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(SipTestBase.class.getClassLoader(), codec), "mInstance", null);
        }
        ReflectionHelpers.setStaticField(RingPlayer.class, "sMediaPlayer", null);
        // A click's re-enabling post may have gone with an earlier test's main looper.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        // The preview is stopped before the instance is dropped, so the next test starts without a
        // running preview.
        Object camera = ReflectionHelpers.getStaticField(CameraManager.class, "mInstance");
        if (camera != null) {
            ReflectionHelpers.callInstanceMethod(camera, "stopPreview");
            ReflectionHelpers.setStaticField(CameraManager.class, "mInstance", null);
        }
    }

    @Before
    public void startServer() throws Exception {
        // Users and passwords are read from a path relative to the working directory.
        server = new Server(Paths.get("stubs/users.txt"));
        server.start(DOMAIN, Server.SIP_PORT);
        // The device's hardware: a ringtone, an AVC encoder and decoder that pass frames through.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(FRAME_BUFFER, FRAME_BUFFER, (in, out) -> out.put(in)));
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(FRAME_BUFFER, FRAME_BUFFER, (in, out) -> {
            // Counting here tells tests how many frames reached the decoder.
            decoded.incrementAndGet();
            out.put(in);
        }));
        // Stores a width*height encode resolution before any screen starts.
        Model.getLocalData().saveVideoEncodeSolution(app(), "320*240");
    }

    @After
    public void stopServer() {
        // other stays null when a test never calls otherDevice.
        if (other != null) {
            other.close();
        }
        // Resetting here as well stops timers and the camera started by this test before the
        // server goes away.
        resetStatics();
        server.stop();
    }

    protected static Account account(String username, String password) {
        Account account = new Account();
        account.setUsername(username);
        account.setPassword(password);
        // Every account built here points at this run's random server address.
        account.setDomain(DOMAIN);
        return account;
    }

    /** Every text that the SIP status line shows from now on. */
    protected static List<String> statusTexts(MainActivity main) {
        // Only changes made after this call are recorded; the current text is not added.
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
        // For 1001 this is the register-success string followed by "(1001)".
        return app().getString(R.string.main_server_register_success) + "(" + username + ")";
    }

    /** MainActivity with the stored default account 1001 registered. */
    protected static MainActivity registeredMain() throws Exception {
        Account account = account("1001", "secret1001");
        account.setDefaultRegister(true);
        // The row is stored before launch, so MainActivity finds it as the default account on
        // start.
        app().getDaoSession().getAccountDao().insert(account);
        final MainActivity main = launch();
        // Registration goes over the network, so the wait runs in real time for up to 10 seconds
        // until the status line shows success.
        waitFor(10, () -> text(main, R.id.main_tv_sip_server_status).equals(registered("1001")));
        return main;
    }

    /** Registers the other device with the server (number's password is "secret" + number). */
    protected SipClient otherDevice(String number) throws InterruptedException {
        // Each call replaces other, and only the latest client is closed in stopServer.
        other = new SipClient(new SipClient.Listener() {
            @Override
            public void onEvent(Event event) {
                otherEvents.add(event);
            }

            @Override
            public void onVideo(byte[] frame) {
                otherFrames.add(frame);
            }
        });
        // An account line with the SIP address in angle brackets and the password as the auth_pass
        // parameter.
        other.register("<sip:" + number + "@" + DOMAIN + ">;auth_pass=secret" + number);
        // Returns only after the server has accepted the registration.
        otherEvent(Event.UA_EVENT_REGISTER_OK);
        return other;
    }

    /** Waits for the other device's first event of that kind. */
    protected Event otherEvent(final int event) throws InterruptedException {
        // The one-element array lets the lambda hand the match back out.
        final Event[] found = new Event[1];
        waitFor(10, () -> {
            // Holding the list's lock keeps the listener from adding while the loop iterates.
            synchronized (otherEvents) {
                for (Event e : otherEvents) {
                    // The first match in arrival order is returned, so an event of the same kind
                    // received earlier in the test is returned again.
                    if (e.event == event) {
                        found[0] = e;
                        return true;
                    }
                }
                return false;
            }
        });
        // Never null here, because waitFor fails the test on timeout before this line runs.
        return found[0];
    }

    /** A video call from 1001 (MainActivity) to the other device 1002, answered there. */
    protected CallActivity inCallWithOther(MainActivity main) throws InterruptedException {
        otherDevice("1002");
        // The number to call travels in the intent extra under this key.
        Intent intent = new Intent(main, CallActivity.class).putExtra("intent_extra_call_number", "1002");
        CallActivity call = Robolectric.buildActivity(CallActivity.class, intent).setup().get();
        // The other device can answer only after the invite from CallActivity's setup has reached
        // it.
        otherEvent(Event.UA_EVENT_CALL_INCOMING);
        other.answer();
        // ACTIVE means the answer has got back to this side.
        waitFor(10, () -> SIPModel.getSIP(app()).getCallState() == ISIP.CallStateListener.CallState.ACTIVE);
        return call;
    }

    /** An audio call through ISIP from 1001 (no screen) to the other device 1002, answered there. */
    protected ISIP inAudioCallWithOther() throws InterruptedException {
        final ISIP sip = SIPModel.getSIP(app());
        // Registers directly through ISIP, with no activity on screen.
        sip.register(account("1001", "secret1001"));
        otherDevice("1002");
        // Both registrations must have succeeded before the call goes out.
        waitFor(10, () -> sip.getRegisterState() == ISIP.RegisterListener.RegisterState.REGISTER_SUCCESS);
        sip.audioCall("1002");
        otherEvent(Event.UA_EVENT_CALL_INCOMING);
        other.answer();
        waitFor(10, () -> sip.getCallState() == ISIP.CallStateListener.CallState.ACTIVE);
        return sip;
    }

    /** Creates the surfaces of every SurfaceView under root, as the device's screen would. */
    protected static void createSurfaces(View root) {
        if (root instanceof SurfaceView) {
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) root).getFakeSurfaceHolder();
            // The callback list is copied first, so a callback that adds or removes callbacks does
            // not disturb the loop.
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                callback.surfaceCreated(holder);
                // The reported size is the view's current layout size, or 0x0 if it has not been
                // laid out yet.
                callback.surfaceChanged(holder, PixelFormat.RGBX_8888, root.getWidth(), root.getHeight());
            }
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                createSurfaces(((ViewGroup) root).getChildAt(i));
            }
        }
    }
}
