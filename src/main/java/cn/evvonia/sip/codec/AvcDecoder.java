/*
 * Decodes H.264 units with an Android MediaCodec that renders frames straight onto a Surface.
 * start creates, configures and starts the codec and must come before decode. decode takes mLock,
 * pushes one unit through doDecode and drains every ready output to the surface. stopDecode and
 * pauseDecode stop the codec and clear mRunning, so doDecode ignores input until restartDecode
 * configures the same codec again from the saved width, height and surface. An optional
 * MediaformatListener may adjust the format each time the codec is configured.
 */
package cn.evvonia.sip.codec;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import cn.evvonia.sip.helper.FpsMonitor;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * <p>
 * 视频解码
 *
 */
public class AvcDecoder {
    private static final String TAG = AvcDecoder.class.getSimpleName();
    /**
     * decode returns ERR_FIR (133) only when the codec throws MediaCodec.CryptoException, and
     * ERR_OK in every other case, including a skipped or ignored unit.
     */
    private static final int ERR_OK                 =  0;
    private static final int ERR_FIR                =  133;

    /**
     * 解码器
     */
    private MediaCodec mDecoder = null;

    /**
     * 播放窗口
     */
    private Surface mSurface = null;

    /**
     * Units queued since the last start; doDecode turns it into each presentation time.
     */
    private int mCount = 0;
    private int mW;
    private int mH;
    /**
     * Checked by doDecode and restartDecode: true only between a configure/start and the next stop
     * or pause.
     */
    private boolean mRunning;
    private Object mLock = new Object();

    /** 帧率计数器 */
    private int             mFpsCounter = 0;
    /** 帧率监控 */
    private FpsMonitor mFpsMonitor = new FpsMonitor();

    MediaformatListener mMediaformatListener =null;

    public AvcDecoder() {
    }


    public MediaCodec getMediaCodec(){
        return mDecoder;
    }
    /**
     * 开始解码
     *
     * @param surface 显示窗口
     * @param w       视频宽
     * @param h       视频高
     */
    public void start(Surface surface, int w, int h,MediaformatListener listener) {
        Log.d(TAG, "start() called with: surface = [" + surface + "], width = [" + w + "], height = [" + h + "]");
        mW = w;
        mH = h;
        // Without a surface only the size is recorded, and no codec is created or started.
        if (surface == null) {
            return;
        }

        MediaFormat format = MediaFormat.createVideoFormat("video/avc", w, h);
        format.setInteger(MediaFormat.KEY_PROFILE, MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline);
        format.setInteger(MediaFormat.KEY_LEVEL, MediaCodecInfo.CodecProfileLevel.AVCLevel32);
        // The listener sees the format before configure, so any keys it sets reach the codec; it
        // is also kept for restartDecode.
        if(listener !=null){
            listener.setDecodeMediaformat(format);
            this.mMediaformatListener = listener;
        }
        // 创建解码器. A decoder left by an earlier start is released first.
        if (mDecoder != null) {
            mDecoder.release();
        }
        try {
            mDecoder = MediaCodec.createDecoderByType("video/avc");
        } catch (IOException e) {
            e.printStackTrace();
        }
        mRunning = true;
        mDecoder.configure(format, surface, null, 0);
        mDecoder.start();
        mCount = 0;
        mSurface = surface;
    }

    /**
     * 解码
     *
     * @param data 解码数组
     * @return 返回状态错误码
     */
    public int decode(byte[] data) {
        // stopDecode, pauseDecode and restartDecode take the same lock, so the codec is never
        // stopped or reconfigured while a unit is inside doDecode.
        synchronized (mLock) {
            try {
                return doDecode(data);
            }
            catch (MediaCodec.CryptoException e) {
                return ERR_FIR;
            }
            catch (IllegalStateException e) {
                // An IllegalStateException is only printed, and the method still returns ERR_OK.
                e.printStackTrace();
            }
        }
        return ERR_OK;
    }

    /**
     * 停止解码
     */
    public void stopDecode() {
        synchronized (mLock) {
            if (mDecoder != null) {
                mRunning = false;
                mSurface = null;
                mMediaformatListener = null;
                // stop leaves the codec allocated, so restartDecode can configure it again; only
                // start releases it.
                mDecoder.stop();
            }
        }
    }

    /**
     * 暂停解码
     */
    public void pauseDecode() {
        synchronized (mLock) {
            mRunning = false;
            if (mDecoder != null) {
                mRunning = false;
                mDecoder.stop();
            }
        }
    }

    /**
     * 重新开始解码
     */
    public void restartDecode() {
        // Holds mLock like decode, so no frame reaches the codec before it is configured again.
        synchronized (mLock) {
            // A running codec has nothing to restart, and configuring a started codec again is out
            // of order for MediaCodec.
            if (mRunning) {
                return;
            }

            MediaFormat format = MediaFormat.createVideoFormat("video/avc", mW, mH);
            if(mMediaformatListener != null){
                mMediaformatListener.setDecodeMediaformat(format);
            }

            mRunning = true;
            mDecoder.configure(format, mSurface, null, 0);
            mDecoder.start();
        }
    }

    /**
     * 解码
     *
     * @param nalu naul 数组
     * @return 返回的错误码
     */
    private int doDecode(byte[] nalu) {
        // 播放结束或未初始化
        if(!mRunning){
            return ERR_OK;
        }
        mFpsMonitor.updateFrame();
        // mFpsCounter is post-incremented, so the log fires when it reaches 31 and then restarts
        // at 0, once per 32 calls.
        if (mFpsCounter++ > 30) {
            mFpsCounter = 0;
            Log.v("FPS", "receive: " + mFpsMonitor.getFps());
        }

        ByteBuffer[] inputBuffers = mDecoder.getInputBuffers();

        // Waits up to 10 ms for a free input buffer; if none comes, this unit is skipped but the
        // output is still drained.
        int inputBufferIndex = mDecoder.dequeueInputBuffer(10000);

        if (inputBufferIndex >= 0) {
            ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
            inputBuffer.clear();
            inputBuffer.put(nalu);
            // Presentation times assume 20 frames a second: frame 3 gets 3 * 1000000 / 20 = 150000
            // microseconds. mCount only advances when the unit was queued.
            mDecoder.queueInputBuffer(inputBufferIndex, 0, nalu.length, mCount * 1000000L / 20, 0);
            mCount++;
        }

        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        // 取出所有已解码的帧，直到暂无输出
        while (true) {
            // Each wait lasts at most 1 ms; the buffers-changed and format-changed notices just
            // retry, and INFO_TRY_AGAIN_LATER ends the drain.
            int outputBufferIndex = mDecoder.dequeueOutputBuffer(bufferInfo, 1000);
            switch (outputBufferIndex) {
                case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                    Log.v(TAG, "INFO_OUTPUT_BUFFERS_CHANGED");
                    continue;

                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                    Log.v(TAG, "INFO_OUTPUT_FORMAT_CHANGED");
                    continue;

                case MediaCodec.INFO_TRY_AGAIN_LATER:
                    Log.v(TAG, "INFO_TRY_AGAIN_LATER");
                    return ERR_OK;

                default:
                    break;
            }

            mDecoder.releaseOutputBuffer(outputBufferIndex, true); // true 时候输出解码结果
        }
    }

}
