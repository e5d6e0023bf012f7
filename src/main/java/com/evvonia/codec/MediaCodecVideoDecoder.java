/*
 * Decodes H.264 frames onto a Surface with Android's MediaCodec, as the one shared instance behind
 * IVideoDecoder. start builds the codec for the configured size and frame rate, then asks the
 * native side for a key frame. decode queues one frame and renders every output buffer that is
 * ready, and stop releases the codec. decode does nothing before start succeeds or after stop, and
 * pause drops frames while the codec stays configured.
 */
package com.evvonia.codec;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.view.Surface;

import com.evvonia.SipManager;
import com.evvonia.VideoConfig;
import com.evvonia.baresip.Jni;

import java.nio.ByteBuffer;

public class MediaCodecVideoDecoder implements IVideoDecoder {

    /**
     * Declared volatile so the double-checked lock in getInstance publishes a fully built object
     * to other threads.
     */
    private static volatile MediaCodecVideoDecoder mInstance;


    private MediaCodec mMediaCodec;

    private int width;

    private int height;

    //开始时间
    private long startTime = -1;

    private boolean pauseDecode = false;

    /**
     * Package-private and reached through VideoDecoder.getInstance; it locks only while the
     * instance is still null.
     */
    static MediaCodecVideoDecoder getInstance() {
        if (mInstance == null) {
            synchronized (MediaCodecVideoDecoder.class) {
                if (mInstance == null) {
                    mInstance = new MediaCodecVideoDecoder();
                }
            }
        }
        return mInstance;
    }

    private MediaCodecVideoDecoder() {

    }


    /**
     * Errors while creating or configuring the codec are only logged, so the caller gets no sign
     * of failure.
     */
    @Override
    public void start(VideoConfig videoConfig,Surface surface) {
        width = videoConfig.getWidth();
        height = videoConfig.getHeight();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mMediaCodec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
                MediaFormat mediaFormat =
                        MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC,width,height);
                mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, videoConfig.getDecodeFrameRate());
                mMediaCodec.configure(mediaFormat,surface, null,  0);
                mMediaCodec.start();
                // A decoder needs a key frame before it can output pictures, so one is asked for
                // as soon as the codec runs.
                Jni.requestKeyFrame();
            } else {
                mMediaCodec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
                MediaFormat mediaFormat =
                        MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC,width,height);
                mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, videoConfig.getDecodeFrameRate());
                mMediaCodec.configure(mediaFormat,surface, null, 0);
                mMediaCodec.start();
                Jni.requestKeyFrame();
            }
        } catch (Exception e) {
            SipManager.loge("VideoDecoder start error",e);
        }
    }


    @Override
    public void decode(byte[] data) {
        if (pauseDecode) {
            return;
        }
        if (mMediaCodec == null) {
            return;
        }
        try {
            ByteBuffer[] inputBuffers = mMediaCodec.getInputBuffers();
            // Waits at most 1000 microseconds for an input slot; if none is free the frame is
            // dropped, but output is still drained below.
            int inIndex = mMediaCodec.dequeueInputBuffer(1000);
            if(inIndex >= 0){
                ByteBuffer byteBuffer=inputBuffers[inIndex];
                byteBuffer.clear();
                byteBuffer.put(data);
                long pts = Math.abs(System.nanoTime() - startTime) / 1000;
                mMediaCodec.queueInputBuffer(inIndex , 0, data.length, pts,0);
            }


            //获取解码Buffer(解码成功之后的数据)
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            // Loops until the codec reports nothing ready. Buffer-change and format-change codes
            // just loop again, and each real buffer is released with render true, which draws it
            // on the Surface given to start.
            do {
                int outputIndex = mMediaCodec.dequeueOutputBuffer(bufferInfo,1000);
                if (outputIndex == MediaCodec.INFO_TRY_AGAIN_LATER) { //暂无可用的输出数据
                    return;
                } else if (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) { //如果解码器的输出缓存区发生了改变
                } else if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) { //解码器输出缓存区格式改变
                }else {
                    //将这些数据应用到输出的surface中，即渲染
                    mMediaCodec.releaseOutputBuffer(outputIndex,true);
                }
            } while (true);

        } catch (Exception e) {
            SipManager.loge("CameraManager decode error ",e);
        }
    }

    @Override
    public void pause() {
        // Frames that arrive while paused are discarded, not queued, so resume starts from the
        // next incoming frame.
        pauseDecode = true;
    }

    @Override
    public void resume() {
        pauseDecode = false;
    }

    @Override
    public void stop(){
        // Does nothing when the codec was never started or is already stopped.
        if (mMediaCodec != null) {
            try {
                mMediaCodec.stop();
                mMediaCodec.release();
                mMediaCodec = null;
                startTime = -1;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
