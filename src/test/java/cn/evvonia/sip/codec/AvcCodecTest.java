package cn.evvonia.sip.codec;

import android.graphics.SurfaceTexture;
import android.media.MediaFormat;
import android.view.Surface;

import com.calnovo.videoconference.SipTestBase;

import org.junit.Test;

import static com.calnovo.videoconference.Screens.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class AvcCodecTest extends SipTestBase {
    /**
     * The format callbacks ignore their formats; the codecs only need a listener to hand them to.
     */
    private static final MediaformatListener FORMAT = new MediaformatListener() {
        @Override
        public void setEncodeMediaformat(MediaFormat format) {
        }

        @Override
        public void setDecodeMediaformat(MediaFormat format) {
        }
    };

    @Test
    public void encodedFramesReachOtherSideAndDecoderPausesAndRestarts() throws Exception {
        inAudioCallWithOther();
        AvcEncoder encoder = new AvcEncoder();
        encoder.init(4, 2, FORMAT);
        // A 4x2 NV21 frame: eight Y bytes, then two VU pairs, which go out as UV pairs.
        byte[] nv21 = {0, 1, 2, 3, 4, 5, 6, 7, 10, 11, 12, 13};
        for (int i = 0; i < 7; i++) {
            encoder.encode(nv21);
        }
        assertFalse(encoder.isRequestKeyFrame());
        encoder.close();
        // Frames leave asynchronously, so the main looper runs in real time until six have
        // arrived.
        waitFor(5, () -> otherFrames.size() >= 6);
        byte[] frame = otherFrames.get(0);
        // 10,11 becomes 11,10 and 12,13 becomes 13,12, while the eight Y bytes come through
        // unchanged.
        assertArrayEquals(new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 11, 10, 13, 12}, frame);

        AvcDecoder decoder = new AvcDecoder();
        decoder.start(new Surface(new SurfaceTexture(0)), 4, 2, FORMAT);
        assertEquals(0, decoder.decode(frame));
        assertEquals(1, decoded.get());
        decoder.pauseDecode();
        // While paused the frame does not reach the codec, so the count stays at 1 until
        // restartDecode.
        decoder.decode(frame);
        assertEquals(1, decoded.get());
        decoder.restartDecode();
        decoder.decode(frame);
        assertEquals(2, decoded.get());
        decoder.stopDecode();
    }
}
