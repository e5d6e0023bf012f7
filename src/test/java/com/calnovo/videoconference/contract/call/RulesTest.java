/*
 * Plain format and default checks that run without the SIP server: call and conference times, bit
 * rates, the account lines built for the baresip stack, and the codec defaults read after
 * freshInstall.
 */
package com.calnovo.videoconference.contract.call;

import com.calnovo.videoconference.bean.Account;
import com.calnovo.videoconference.model.Model;
import com.calnovo.videoconference.sip.SIPCallManager;
import com.evvonia.SipAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.calnovo.videoconference.Screens.app;
import static com.calnovo.videoconference.Screens.freshInstall;
import static org.junit.Assert.assertEquals;

/**
 * The rules that the screens and the SIP stack rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void callTimesAndBitRatesAreFormatted() {
        // Call time is mm:ss under an hour and h:mm:ss past it: 3725 s is 1 h 2 min 5 s, shown as
        // 1:02:05 with no padding on the hours.
        assertEquals("00:00", SIPCallManager.formatCallTime(0));
        assertEquals("01:05", SIPCallManager.formatCallTime(65));
        assertEquals("59:59", SIPCallManager.formatCallTime(3599));
        assertEquals("1:02:05", SIPCallManager.formatCallTime(3725));
        // Conference time pads the hours to two digits and puts spaces around the colons; 43325 s
        // is 12 h 2 min 5 s.
        assertEquals("00 : 00 : 00", SIPCallManager.formatConferenceTime(0));
        assertEquals("00 : 01 : 05", SIPCallManager.formatConferenceTime(65));
        assertEquals("12 : 02 : 05", SIPCallManager.formatConferenceTime(43325));

        // A CallActivity made with new, never started, is enough for the bit-rate formatter.
        CallActivity call = new CallActivity();
        // Units step by 1024: 1023 stays in bps, 1536 / 1024 = 1.50 kbps, and 3 << 20 is 3 * 1024
        // * 1024, or 3.00 mbps.
        assertEquals("1023 bps", call.getFormatBitRate(1023));
        assertEquals("1.50 kbps", call.getFormatBitRate(1536));
        assertEquals("3.00 mbps", call.getFormatBitRate(3 << 20));
    }

    @Test
    public void accountLinesHoldTheSetFieldsOnly() {
        Account account = new Account();
        account.setUsername("1001");
        account.setDomain("sip.test");
        account.setTransport("udp");
        account.setAudioCodes("pcma,pcmu");
        // An empty ptime is left out of the line, just like a field that was never set.
        account.setPTime("");
        account.setStunServer("stun.test");
        assertEquals("<sip:1001@sip.test;transport=udp>;audio_codecs=pcma,pcmu;stunserver=stun.test",
                account.generateBareSIPAor());

        SipAccount sip = new SipAccount();
        sip.setUsername("1001");
        sip.setPassword("secret");
        sip.setDomain("sip.test");
        sip.setVideoCodes("h264");
        // SipAccount writes the username and password as auth_user and auth_pass, and puts regint
        // after the codecs.
        sip.setRegInt("30");
        assertEquals("<sip:1001@sip.test>;auth_user=1001;auth_pass=secret;video_codecs=h264;regint=30",
                sip.generateBareSIPAor());
    }

    @Test
    public void defaultCodecsComeFromTheArrays() throws Exception {
        freshInstall();
        // After freshInstall, the getters must return pcma,pcmu for audio and h264 for video.
        assertEquals("pcma,pcmu", Model.getLocalData().getAudioCode(app()));
        assertEquals("h264", Model.getLocalData().getVideoCode(app()));
    }
}
