// Stand-in for the native library "native" that com.evvonia.baresip.Jni loads (a SIP and media
// engine for Android, not to be had here): a Robolectric shadow, registered for the whole run in
// robolectric.properties, that hands the natives the app calls to a SipClient of the server
// stand-in and delivers its events and frames through Jni.handleEvent and Jni.handleVideo.
package host.sip;

import com.evvonia.baresip.Event;
import com.evvonia.baresip.Jni;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.util.concurrent.CountDownLatch;

@Implements(Jni.class)
public class ShadowJni {
    private static SipClient client = newClient();
    private static CountDownLatch closed = new CountDownLatch(1);
    private static volatile boolean initialised;
    private static volatile Thread sipThread;
    private static volatile boolean muted;
    private static volatile boolean tlsCertificateVerify;

    private static SipClient newClient() {
        return new SipClient(new SipClient.Listener() {
            @Override
            public void onEvent(Event event) {
                Jni.handleEvent(event);
            }

            @Override
            public void onVideo(byte[] frame) {
                Jni.handleVideo(frame);
            }
        });
    }

    /** Ready when the configuration that Util copied is there: 0, else 1. */
    @Implementation
    protected static int init(String path) {
        initialised = new File(path, "config").isFile();
        return initialised ? 0 : 1;
    }

    /** The SIP thread: blocks until close(). */
    @Implementation
    protected static int run() {
        if (!initialised) {
            return 1;
        }
        sipThread = Thread.currentThread();
        try {
            closed.await();
            return 0;
        } catch (InterruptedException e) {
            return 1;
        }
    }

    @Implementation
    protected static int close() {
        client.close();
        closed.countDown();
        return 0;
    }

    /** The account line comes first; the other two arguments are not needed by the stand-in. */
    @Implementation
    protected static int reg(String aor, String registrar, String password) {
        return client.register(aor);
    }

    @Implementation
    protected static void unreg(String aor) {
        client.unregister();
    }

    @Implementation
    protected static int videoCall(String dest) {
        return client.call(dest, true);
    }

    @Implementation
    protected static int audioCall(String dest) {
        return client.call(dest, false);
    }

    @Implementation
    protected static int answer() {
        return client.answer();
    }

    @Implementation
    protected static int hangup(String dest) {
        return client.hangup(dest);
    }

    @Implementation
    protected static void updateH264(byte[] data, int width, int height, int dataLen, boolean keyFrame) {
        client.sendFrame(data, dataLen, keyFrame);
    }

    @Implementation
    protected static void requestKeyFrame() {
        client.requestKeyFrame();
    }

    @Implementation
    protected static void sendDTMF(char key) {
        client.sendDtmf(key);
    }

    @Implementation
    protected static void setMuted(boolean flag) {
        muted = flag;
    }

    @Implementation
    protected static boolean getMuted() {
        return muted;
    }

    /** Kept only: the stand-in's connection has no TLS. */
    @Implementation
    protected static void setTlsCertificateVerify(boolean verify) {
        tlsCertificateVerify = verify;
    }

    /** Copies the Y plane and swaps each VU pair of the chroma plane to UV. */
    @Implementation
    protected static void NV21ToNV12(byte[] nv21, byte[] nv12, int width, int height) {
        int ySize = width * height;
        int end = Math.min(Math.min(nv21.length, nv12.length), ySize * 3 / 2) & ~1;
        System.arraycopy(nv21, 0, nv12, 0, Math.min(ySize, end));
        for (int i = ySize; i + 1 < end; i += 2) {
            nv12[i] = nv21[i + 1];
            nv12[i + 1] = nv21[i];
        }
    }

    /**
     * Robolectric keeps static state from test to test: this ends the SIP thread's run() (and
     * waits for that thread), drops the registration and starts afresh.
     */
    public static void reset() {
        Thread thread = sipThread;
        close();
        try {
            if (thread != null) {
                thread.join(5000);
            }
        } catch (InterruptedException ignored) {
        }
        client = newClient();
        closed = new CountDownLatch(1);
        initialised = false;
        sipThread = null;
        muted = false;
        tlsCertificateVerify = false;
    }
}
