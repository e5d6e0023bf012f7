// Stand-in for the SIP and media engine behind com.evvonia.baresip.Jni (the "native" library, not to
// be had here); not a SIP stack. A client of the server stand-in (host.server, protocol in
// host.server.Wire): it registers one account, places, answers and ends one call at a time, carries
// video frames, key-frame requests and DTMF, and reports all of it as com.evvonia.baresip.Event
// objects on its own threads. ShadowJni hands the app's natives to one; a test may use another as
// the other device.
package host.sip;

import com.evvonia.baresip.Event;

import host.server.Wire;

import java.io.IOException;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SipClient {
    public interface Listener {
        void onEvent(Event event);

        void onVideo(byte[] frame);
    }

    private static final Pattern ACCOUNT = Pattern.compile("<sip:([^@>]+)@([^;>]+)[^>]*>(.*)");

    private final Listener listener;
    /** Bumped by every register and unregister: a connection of an older generation ends silently. */
    private int generation;
    private Wire wire;
    private String user;
    private String domain;
    private Timer keepAlive;

    private String peer;
    private boolean incoming;
    private boolean established;
    private boolean video;
    private Timer stats;
    private int sentFrames, sentBytes, receivedFrames, receivedBytes;

    public SipClient(Listener listener) {
        this.listener = listener;
    }

    /**
     * Registers the account of a baresip account line, e.g.
     * "<sip:1001@127.0.0.1;transport=udp>;auth_user=1001;auth_pass=secret;regint=30", with the
     * server at its host (port 5060 unless given), on a thread of its own; UA_EVENT_REGISTER_OK or
     * UA_EVENT_REGISTER_FAIL follows, and UA_EVENT_UNREGISTERING when the connection is lost.
     */
    public int register(String accountLine) {
        Matcher m = ACCOUNT.matcher(accountLine);
        if (!m.matches()) {
            return -1;
        }
        Map<String, String> params = new HashMap<>();
        for (String param : m.group(3).split(";")) {
            String[] kv = param.split("=", 2);
            params.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        final String password = params.get("auth_pass");
        final int regint = params.containsKey("regint") ? Integer.parseInt(params.get("regint")) : 0;
        final String account = m.group(1);
        final String[] hostPort = m.group(2).split(":");
        final int gen;
        synchronized (this) {
            unregister();
            gen = generation;
            user = account;
            domain = m.group(2);
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                connect(gen, hostPort[0], hostPort.length > 1 ? Integer.parseInt(hostPort[1]) : 5060, account, password, regint);
            }
        }, "SipClient-" + account);
        thread.setDaemon(true);
        thread.start();
        return 0;
    }

    /** Drops the registration (and any call) without an event. */
    public synchronized void unregister() {
        generation++;
        if (wire != null) {
            wire.close();
            wire = null;
        }
        if (keepAlive != null) {
            keepAlive.cancel();
            keepAlive = null;
        }
        endCall();
    }

    private void connect(int gen, String host, int port, String account, String password, int regint) {
        Wire w = null;
        boolean registered = false;
        try {
            w = new Wire(new Socket(host, port));
            w.send("REGISTER " + account + " " + password);
            String reply = w.readLine();
            synchronized (this) {
                if (gen != generation) {
                    w.close();
                    return;
                }
                if (!"OK".equals(reply)) {
                    throw new IOException("registration refused");
                }
                registered = true;
                wire = w;
                if (regint > 0) {
                    startKeepAlive(w, regint);
                }
            }
            emit(Event.UA_EVENT_REGISTER_OK, null);
            for (String line = w.readLine(); line != null; line = w.readLine()) {
                onLine(w, line.split(" "));
            }
        } catch (IOException | RuntimeException e) {
            // refused, lost or closed
        }
        String lostPeer;
        synchronized (this) {
            if (w != null) {
                w.close();
            }
            if (gen != generation) {
                return; // unregistered or registered anew on purpose
            }
            wire = null;
            lostPeer = peer;
            endCall();
        }
        if (lostPeer != null) {
            emit(Event.UA_EVENT_CALL_CLOSED, lostPeer);
        }
        emit(registered ? Event.UA_EVENT_UNREGISTERING : Event.UA_EVENT_REGISTER_FAIL, null);
    }

    private void startKeepAlive(final Wire w, int seconds) {
        keepAlive = new Timer("SipClient-keepalive", true);
        keepAlive.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    w.send("PING");
                } catch (IOException e) {
                    w.close(); // the reading thread reports the loss
                }
            }
        }, seconds * 1000L, seconds * 1000L);
    }

    private void onLine(Wire w, String[] command) throws IOException {
        switch (command[0]) {
            case "INCOMING":
                synchronized (this) {
                    peer = command[1];
                    incoming = true;
                    established = false;
                    video = command[2].equals("1");
                }
                emit(Event.UA_EVENT_CALL_INCOMING, command[1]);
                break;
            case "ESTABLISHED":
                synchronized (this) {
                    established = true;
                    sentFrames = sentBytes = receivedFrames = receivedBytes = 0;
                    startStats();
                }
                emit(Event.UA_EVENT_CALL_ESTABLISHED, command[1]);
                break;
            case "CLOSED":
                synchronized (this) {
                    if (command[1].equals(peer)) {
                        endCall();
                    }
                }
                emit(Event.UA_EVENT_CALL_CLOSED, command[1]);
                break;
            case "FRAME":
                byte[] frame = w.read(Integer.parseInt(command[1]));
                synchronized (this) {
                    receivedFrames++;
                    receivedBytes += frame.length;
                }
                try {
                    listener.onVideo(frame);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                break;
            case "KEYFRAME":
                emit(Event.UA_EVENT_CALL_RTCP, peer);
                break;
            case "DTMF":
                char key = (char) Integer.parseInt(command[1]);
                Event event = event(key == '\u0004' ? Event.UA_EVENT_CALL_DTMF_END : Event.UA_EVENT_CALL_DTMF_START, peer);
                event.call_info = String.valueOf(key);
                deliver(event);
                break;
            default:
                break;
        }
    }

    /** Places a call through the server; not registered or busy gives UA_EVENT_CALL_CLOSED. */
    public int call(String number, boolean withVideo) {
        synchronized (this) {
            if (wire != null && peer == null) {
                peer = number;
                incoming = false;
                established = false;
                video = withVideo;
                send("CALL " + number + " " + (withVideo ? 1 : 0));
                return 0;
            }
        }
        emit(Event.UA_EVENT_CALL_CLOSED, number);
        return -1;
    }

    public synchronized int answer() {
        if (peer == null || !incoming || established) {
            return -1;
        }
        send("ANSWER");
        return 0;
    }

    /** Ends or refuses the call (one at a time, so dest names it or is null). */
    public synchronized int hangup(String dest) {
        if (peer == null) {
            return -1;
        }
        send("HANGUP");
        return 0;
    }

    public void sendFrame(byte[] data, int length, boolean keyFrame) {
        Wire w;
        synchronized (this) {
            if (!established) {
                return;
            }
            w = wire;
            sentFrames++;
            sentBytes += length;
        }
        try {
            w.sendFrame(data, length, keyFrame);
        } catch (IOException e) {
            w.close();
        }
    }

    public synchronized void requestKeyFrame() {
        if (established) {
            send("KEYFRAME");
        }
    }

    public synchronized void sendDtmf(char key) {
        if (established) {
            send("DTMF " + (int) key);
        }
    }

    /** Ends everything: registration, call, timers. */
    public void close() {
        unregister();
    }

    private void send(String line) {
        try {
            wire.send(line);
        } catch (IOException e) {
            wire.close(); // the reading thread reports the loss
        }
    }

    /** Once a second in a call: UA_EVENT_CALL_INFO counted from the frames of that second. */
    private void startStats() {
        stats = new Timer("SipClient-stats", true);
        stats.schedule(new TimerTask() {
            @Override
            public void run() {
                Event event;
                synchronized (SipClient.this) {
                    if (!established) {
                        return;
                    }
                    // recLost;recBitRate;recFrameRate;sendLost;sendBitRate;sendFrameRate. TCP loses
                    // nothing, so both lost figures are 0.
                    event = event(Event.UA_EVENT_CALL_INFO, peer);
                    event.call_info = "0;" + receivedBytes * 8 + ";" + receivedFrames + ";0;" + sentBytes * 8 + ";" + sentFrames;
                    sentFrames = sentBytes = receivedFrames = receivedBytes = 0;
                }
                deliver(event);
            }
        }, 1000, 1000);
    }

    private void endCall() {
        if (stats != null) {
            stats.cancel();
            stats = null;
        }
        peer = null;
        incoming = false;
        established = false;
    }

    private void emit(int code, String peerNumber) {
        deliver(event(code, peerNumber));
    }

    private synchronized Event event(int code, String peerNumber) {
        Event event = new Event();
        event.event = code;
        event.aor = "sip:" + user + "@" + domain;
        event.local_url = event.aor;
        if (peerNumber != null) {
            event.peer_url = "sip:" + peerNumber + "@" + domain;
            event.has_video = video ? 1 : 0;
            event.status = code == Event.UA_EVENT_CALL_INCOMING ? Event.STATE_INCOMING
                    : code == Event.UA_EVENT_CALL_CLOSED ? Event.STATE_TERMINATED : Event.STATE_ESTABLISHED;
        }
        return event;
    }

    private void deliver(Event event) {
        try {
            listener.onEvent(event);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }
}
