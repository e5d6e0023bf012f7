/*
 * Checks video in a call between the app and another SIP side: frames travelling both ways, key
 * frame requests reaching the app's encoder, and camera switching together with pausing and
 * resuming video.
 */
package com.calnovo.videoconference.sip;

import android.hardware.Camera;

import com.calnovo.sipcall.sip.ISIP;
import com.calnovo.videoconference.SipTestBase;
import com.calnovo.videoconference.contract.call.CallActivity;
import com.evvonia.baresip.Event;
import com.evvonia.codec.IVideoEncoder;
import com.evvonia.codec.VideoEncoder;

import org.junit.Test;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import static com.calnovo.videoconference.Screens.app;
import static com.calnovo.videoconference.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class MediaTest extends SipTestBase {

    /**
     * Sends three zero-filled frames of 100 bytes; the tests then wait for the decoded count to
     * reach exactly 3.
     */
    private void otherSendsFrames() {
        for (int i = 0; i < 3; i++) {
            other.sendFrame(new byte[100], 100, false);
        }
    }

    @Test
    public void framesTravelBothWaysAndKeyFrameRequestsReachTheEncoder() throws Exception {
        CallActivity call = inCallWithOther(registeredMain());
        createSurfaces(call.getWindow().getDecorView());
        // The app's decoder asks for a key frame as it starts; with no camera the encoder sends
        // the camera-error picture.
        otherEvent(Event.UA_EVENT_CALL_RTCP);
        waitFor(10, () -> otherFrames.size() >= 7);
        // 320 * 240 * 3 / 2 is 115200 bytes, a 320x240 YUV 4:2:0 picture; the device's AVC encoder
        // copies its input through, so a frame keeps the raw size.
        assertEquals(320 * 240 * 3 / 2, otherFrames.get(0).length);
        otherSendsFrames();
        waitFor(5, () -> decoded.get() == 3);

        final IVideoEncoder encoder = VideoEncoder.getInstance(VideoEncoder.EncodeType.MEDIA_CODEC);
        // The flag must start false, so the later true can only come from the other side's
        // request.
        assertFalse(ReflectionHelpers.<Boolean>getField(encoder, "requestKeyFrame"));
        other.requestKeyFrame();
        waitFor(5, () -> ReflectionHelpers.<Boolean>getField(encoder, "requestKeyFrame"));
    }

    @Test
    public void switchCameraPauseAndResumeVideo() throws Exception {
        // Two cameras, ids 0 and 1, give switchCamera one to move to.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
        CallActivity call = inCallWithOther(registeredMain());
        createSurfaces(call.getWindow().getDecorView());
        ISIP sip = SIPModel.getSIP(app());
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        sip.switchCamera();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        sip.pauseVideo();
        otherSendsFrames();
        // Half a second in which frames would be decoded if pausing did not stop them.
        Thread.sleep(500);
        assertEquals(0, decoded.get());
        sip.resumeVideo();
        otherSendsFrames();
        waitFor(5, () -> decoded.get() == 3);
    }
}
