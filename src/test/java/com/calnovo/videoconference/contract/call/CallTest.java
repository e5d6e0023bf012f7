/*
 * End-to-end call tests in which the app, registered as 1001, talks through the test SIP server to
 * a second endpoint, 1002, reached through otherDevice and other. Outgoing calls start from the
 * dialer or from a CallActivity built with the number extra. Incoming calls reach the main
 * screen's overlay, where answering starts CallActivity with the answer extra and hanging up
 * refuses the call. The tests check the far end's events through otherEvent, ringing through
 * RingPlayer's static media player, and the call records stored when a call ends. They also cover
 * in-call controls: split screen, statistics, volume, mute and the menus that hide when idle.
 */
package com.calnovo.videoconference.contract.call;

import android.app.ActivityThread;
import android.app.Instrumentation;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calnovo.sipcall.sip.ISIP;
import com.calnovo.videoconference.R;
import com.calnovo.videoconference.SipTestBase;
import com.calnovo.videoconference.bean.CallRecord;
import com.calnovo.videoconference.contract.MainActivity;
import com.calnovo.videoconference.model.Model;
import com.calnovo.videoconference.sip.SIPCallManager;
import com.calnovo.videoconference.sip.SIPModel;
import com.evvonia.baresip.Event;
import com.xw.repo.BubbleSeekBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import cn.evvonia.sip.helper.RingPlayer;

import static com.calnovo.videoconference.Screens.launch;
import static com.calnovo.videoconference.Screens.app;
import static com.calnovo.videoconference.Screens.text;
import static com.calnovo.videoconference.Screens.open;
import static com.calnovo.videoconference.Screens.waitFor;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CallTest extends SipTestBase {

    /**
     * Reads RingPlayer's private static player by reflection; if there is no player yet, nothing
     * is ringing.
     */
    private static boolean ringing() {
        MediaPlayer player = ReflectionHelpers.getStaticField(RingPlayer.class, "sMediaPlayer");
        return player != null && player.isPlaying();
    }

    /**
     * Page 1 of the main screen is the dialer: the number is typed, then the dial button is
     * clicked.
     */
    private static void dial(MainActivity main, String number) {
        open(main, 1);
        ((EditText) main.findViewById(R.id.dialer_et_dial_number)).setText(number);
        main.findViewById(R.id.dialer_iv_dial).performClick();
    }

    /** The other device calls 1001; returns once MainActivity's incoming overlay takes clicks. */
    private void incomingCall(final MainActivity main) throws InterruptedException {
        otherDevice("1002").call("1001", true);
        waitFor(10, () -> main.findViewById(R.id.main_root_incoming_hangup).hasOnClickListeners());
    }

    @Test
    public void dialOpensCallScreen() throws Exception {
        MainActivity main = registeredMain();
        dial(main, "1002");
        // The call screen is started with the typed number under intent_extra_call_number.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("1002", started.getStringExtra("intent_extra_call_number"));
    }

    @Test
    public void dialWithoutRegistrationToasts() throws Exception {
        MainActivity main = launch();
        // Not registered here, so dialing stops at a toast and starts no activity.
        dial(main, "1002");
        assertEquals(app().getString(R.string.toast_dial_number_no_server), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void outgoingVideoCallRingsThenShowsTimer() throws Exception {
        MainActivity main = registeredMain();
        otherDevice("1002");
        Intent intent = new Intent(main, CallActivity.class).putExtra("intent_extra_call_number", "1002");
        // setup takes the activity through create, start and resume; the ringing wait below shows
        // it then places the call to 1002.
        final CallActivity call = Robolectric.buildActivity(CallActivity.class, intent).setup().get();
        // Both the ringing status and the remote display name must show before the test goes on.
        waitFor(10, () -> text(call, R.id.call_tv_video_conference_status).equals(app().getString(R.string.call_status_ringing))
                && text(call, R.id.call_tv_remote_account_name).equals("Alice Lin"));
        assertEquals(app().getString(R.string.call_top_video_conference) + "（1002）", text(call, R.id.call_tv_conference_name));
        assertEquals("1001", text(call, R.id.call_tv_local_account_name));
        // The far end must see a call from 1001 at the test domain, with video.
        Event incoming = otherEvent(Event.UA_EVENT_CALL_INCOMING);
        assertEquals("sip:1001@" + DOMAIN, incoming.peer_url);
        assertEquals(1, incoming.has_video);

        other.answer();
        // About one second after the answer, the status turns into the conference timer, as
        // formatConferenceTime(1) formats it.
        waitFor(10, () -> text(call, R.id.call_tv_video_conference_status).equals(SIPCallManager.formatConferenceTime(1)));
    }

    @Test
    public void incomingCallRingsAndAnswerOpensCallScreen() throws Exception {
        MainActivity main = registeredMain();
        incomingCall(main);
        assertTrue(ringing());
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_root_incoming).getVisibility());
        assertEquals(app().getString(R.string.main_incoming_title, "1002"), text(main, R.id.main_tv_incoming_title));

        // A second start while ringing keeps ringing (a real player refuses prepare then).
        shadowOf(ReflectionHelpers.<MediaPlayer>getStaticField(RingPlayer.class, "sMediaPlayer"))
                .setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        // With ASSERT, the shadow player throws on any call made in a wrong state, so this start
        // passes only if it leaves the playing player alone.
        RingPlayer.start(app());
        assertTrue(ringing());

        main.findViewById(R.id.main_root_incoming_answer).performClick();
        // The test polls with peek until the answer's call screen is started, then takes the
        // intent.
        waitFor(5, () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertTrue(intent.getBooleanExtra("intent_extra_answer_call", false));
        // The intent is run as a real CallActivity; ringing must stop once the far end reports the
        // call established.
        Robolectric.buildActivity(CallActivity.class, intent).setup();
        otherEvent(Event.UA_EVENT_CALL_ESTABLISHED);
        waitFor(5, () -> !ringing());
    }

    @Test
    public void hangUpOnOverlayRefusesCall() throws Exception {
        final MainActivity main = registeredMain();
        incomingCall(main);
        main.findViewById(R.id.main_root_incoming_hangup).performClick();
        // The far end must see the call closed, with 1001 as peer.
        assertEquals("sip:1001@" + DOMAIN, otherEvent(Event.UA_EVENT_CALL_CLOSED).peer_url);
        waitFor(5, () -> main.findViewById(R.id.main_root_incoming).getVisibility() == View.GONE && !ringing());
    }

    @Test
    public void autoAnswerSkipsOverlayAndOpensOneCallScreen() throws Exception {
        // Auto answer is saved before the main screen is started.
        Model.getLocalData().saveAutoAnswer(app(), true);
        final MainActivity main = registeredMain();
        Instrumentation instrumentation = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
        instrumentation.callActivityOnPause(main); // as a call screen coming and going does
        instrumentation.callActivityOnResume(main);
        otherDevice("1002").call("1001", true);
        waitFor(10, () -> shadowOf(main).peekNextStartedActivity() != null);
        // Exactly one call screen is started, with the answer extra: the second
        // getNextStartedActivity returns null. The overlay stays hidden, even after the pause and
        // resume.
        assertTrue(shadowOf(main).getNextStartedActivity().getBooleanExtra("intent_extra_answer_call", false));
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        assertEquals(View.GONE, main.findViewById(R.id.main_root_incoming).getVisibility());
    }

    @Test
    public void callerGivingUpClosesOverlay() throws Exception {
        final MainActivity main = registeredMain();
        incomingCall(main);
        other.hangup(null);
        waitFor(5, () -> main.findViewById(R.id.main_root_incoming).getVisibility() == View.GONE && !ringing());
        // A call the caller gave up on before it was answered is stored as missed, under the
        // caller's number.
        CallRecord record = app().getDaoSession().getCallRecordDao().loadAll().get(0);
        assertTrue(record.getMissed());
        assertEquals("1002", record.getNumber());
    }

    @Test
    public void callScreenControls() throws Exception {
        final CallActivity call = inCallWithOther(registeredMain());
        createSurfaces(call.getWindow().getDecorView());
        Timer frames = new Timer(true);
        // The far end sends a 1000-byte frame every 50 ms so the frame rates become nonzero; the
        // timer is a daemon, so it cannot keep the run alive.
        frames.schedule(new TimerTask() {
            @Override
            public void run() {
                other.sendFrame(new byte[1000], 1000, false);
            }
        }, 0, 50);

        call.findViewById(R.id.call_root_menu_split_screen).performClick();
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.call_tv_split_screen_only_remote).performClick();
        // Only-remote mode is stored as 2 and shrinks the local view to 1 px wide.
        assertEquals(2, Model.getLocalData().getSplitScreenMode(call));
        assertEquals(1, call.findViewById(R.id.call_root_local).getLayoutParams().width);

        call.findViewById(R.id.call_bottom_menu_video_parameter).performClick();
        assertEquals(View.VISIBLE, call.findViewById(R.id.call_root_video_parameter).getVisibility());
        // Each pattern needs a digit from 1 to 9, so a shown rate of 0 never passes.
        waitFor(10, () -> text(call, R.id.call_tv_vp_rec_frame_rate).matches(".*[1-9].*")
                && text(call, R.id.call_tv_vp_send_frame_rate).matches(".*[1-9].*"));
        frames.cancel();

        // The call's stream is turned up, whatever the audio mode.
        final AudioManager audio = (AudioManager) call.getSystemService(android.content.Context.AUDIO_SERVICE);
        audio.setMode(AudioManager.MODE_IN_COMMUNICATION);
        // The voice-call stream's volume after setting the mode is the baseline for the key press
        // below.
        final int volume = audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
        call.findViewById(R.id.call_bottom_menu_volume_control).performClick();
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        // Waits up to 1 s until the popup content takes focus, so the key event goes to it.
        waitFor(1, popup.getContentView()::requestFocus);
        popup.getContentView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        final BubbleSeekBar bar = popup.getContentView().findViewById(R.id.call_seek_bar_volume);
        // One right press raises the volume one step: both the stream and the seek bar must reach
        // baseline + 1.
        waitFor(5, () -> audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL) == volume + 1 && bar.getProgress() == volume + 1);

        call.findViewById(R.id.call_bottom_menu_mute).performClick();
        // Mute is checked on the microphone through AudioManager.
        waitFor(5, audio::isMicrophoneMute);
        popup.dismiss();

        // A tip on focus; the menus hide after 5 s idle and any key shows them again.
        call.getWindow().getDecorView().requestFocusFromTouch();
        // Touch mode is entered on the decor first; then focusing the pause menu must show a tip
        // with the pause label.
        call.findViewById(R.id.call_root_menu_pause).requestFocus();
        assertEquals(app().getString(R.string.call_menu_pause), ((TextView) shadowOf(app()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.call_tv_menu_tip)).getText().toString());
        // Waits up to 8 s for the 5 s idle hide.
        waitFor(8, () -> call.findViewById(R.id.call_root_bottom_menu).getVisibility() == View.GONE);
        // A DPAD left press brings the bottom menu back at once.
        call.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        assertEquals(View.VISIBLE, call.findViewById(R.id.call_root_bottom_menu).getVisibility());
        call.finish(); // so that its idle countdown touches no views after this test
    }

    @Test
    public void hangUpConfirmedEndsCallAndListsIt() throws Exception {
        MainActivity main = registeredMain();
        final CallActivity call = inCallWithOther(main);
        // Waiting for the one-second timer makes sure the stored record has a period of at least
        // 1.
        waitFor(10, () -> text(call, R.id.call_tv_video_conference_status).equals(SIPCallManager.formatConferenceTime(1)));
        call.findViewById(R.id.call_root_menu_hangup_call).performClick();
        // Hang-up asks for confirmation; the positive button confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick();
        // Waits for the far end to see the close before the screen checks.
        otherEvent(Event.UA_EVENT_CALL_CLOSED);
        waitFor(5, call::isFinishing);
        assertEquals(app().getString(R.string.toast_call_ended), ShadowToast.getTextOfLatestToast());

        List<CallRecord> records = app().getDaoSession().getCallRecordDao().loadAll();
        assertEquals(1, records.size());
        assertEquals("1002", records.get(0).getNumber());
        assertTrue(records.get(0).getPeriod() >= 1);
        open(main, 1);
        assertEquals("1002", text(main, R.id.dialer_item_tv_number));
        // The call connected, so its dialer row must not show the failed-call status.
        assertNotEquals(app().getString(R.string.dial_mo_fail), text(main, R.id.dialer_item_tv_status));
    }

    @Test
    public void otherSideHangingUpClosesCallScreen() throws Exception {
        final CallActivity call = inCallWithOther(registeredMain());
        other.hangup(null);
        waitFor(5, call::isFinishing);
        assertEquals(app().getString(R.string.toast_call_ended), ShadowToast.getTextOfLatestToast());
        assertFalse(app().getDaoSession().getCallRecordDao().loadAll().isEmpty());

        // The closed screen no longer hears the next call's timer.
        ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().callActivityOnPause(call);
        // Earlier events are dropped, so the wait below matches this call's incoming event.
        otherEvents.clear();
        final ISIP sip = SIPModel.getSIP(app());
        // The new audio call is placed straight through the SIP layer, not through the closed
        // screen.
        sip.audioCall("1002");
        otherEvent(Event.UA_EVENT_CALL_INCOMING);
        other.answer();
        // Once the new call has run at least a second, the paused screen must still show the idle
        // status.
        waitFor(10, () -> sip.getCurrentCall() != null && sip.getCurrentCall().getPeriod() >= 1);
        assertEquals(app().getString(R.string.call_status_idle), text(call, R.id.call_tv_video_conference_status));
    }
}
