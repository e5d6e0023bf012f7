/*
 * Checks audio-only calls between the app and another SIP side: placing one, answering one from
 * the other side, and sending a DTMF key.
 */
package com.calnovo.videoconference.sip;

import com.calnovo.sipcall.sip.ISIP;
import com.calnovo.videoconference.SipTestBase;
import com.evvonia.baresip.Event;

import org.junit.Test;

import static com.calnovo.videoconference.Screens.app;
import static com.calnovo.videoconference.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class SipLibraryTest extends SipTestBase {

    @Test
    public void audioCall() throws Exception {
        inAudioCallWithOther();
        // The other side's incoming-call event reports no video, and the app's own call agrees.
        assertEquals(0, otherEvent(Event.UA_EVENT_CALL_INCOMING).has_video);
        assertFalse(SIPModel.getSIP(app()).getCurrentCall().isVideo());
    }

    @Test
    public void audioAnswer() throws Exception {
        final ISIP sip = SIPModel.getSIP(app());
        sip.register(account("1001", "secret1001"));
        waitFor(10, () -> sip.getRegisterState() == ISIP.RegisterListener.RegisterState.REGISTER_SUCCESS);
        // A second device, 1002, calls without video to the account registered above.
        otherDevice("1002").call("1001", false);
        waitFor(10, () -> sip.getCallState() == ISIP.CallStateListener.CallState.INCOMING);
        assertFalse(sip.getCurrentCall().isVideo());

        sip.audioAnswer();
        // Waits for the other side to see the call established before checking the app's state.
        otherEvent(Event.UA_EVENT_CALL_ESTABLISHED);
        waitFor(10, () -> sip.getCallState() == ISIP.CallStateListener.CallState.ACTIVE);
    }

    @Test
    public void dtmfKeyThenEndToneReachOtherSide() throws Exception {
        inAudioCallWithOther().sendDTMF('5');
        // The key arrives as a DTMF start event carrying "5", and the end event must follow.
        assertEquals("5", otherEvent(Event.UA_EVENT_CALL_DTMF_START).call_info);
        otherEvent(Event.UA_EVENT_CALL_DTMF_END);
    }
}
