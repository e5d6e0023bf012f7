/*
 * Encodes camera frames to H.264 with Android's MediaCodec and passes each encoded frame to the
 * native side through Jni.updateH264, as the one shared instance behind IVideoEncoder. start sizes
 * a conversion buffer and configures a semi-planar YUV encoder. encode can convert an NV21 frame
 * to NV12, then queues it and drains every ready output, and stop releases the codec. Codec config
 * output is kept in mPpsSps and put in front of each key frame. A key-frame request makes the next
 * several outputs each ask the codec for a sync frame.
 */
package com.evvonia.codec;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;

import com.evvonia.SipManager;
import com.evvonia.VideoConfig;
import com.evvonia.baresip.Jni;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

class MediaCodecVideoEncoder implements IVideoEncoder {

    /**
     * Declared volatile for the double-checked lock in getInstance.
     */
    private static volatile MediaCodecVideoEncoder mInstance;

    private int width;

    private int height;

    //开始时间
    private long startTime = -1;

    private MediaCodec mMediaCodec;

    /**
     * Receives the converted frame and is queued in place of the caller's data when conversion is
     * on.
     */
    private byte[] mI420Buff;

    private boolean encodeNV21ToNV12 = true;

    private boolean pauseEncode = false;

    /**
     * Starts as true, so the first outputs after the instance is created also request sync frames.
     */
    private boolean requestKeyFrame = true;


    /**
     * Sets how many outputs send a sync-frame request for each key-frame request.
     */
    private static final int REQUEST_KEY_FRAME_COUNT = 5;

    private int requestKeyFrameCount = 0;


    static MediaCodecVideoEncoder getInstance() {
        if (mInstance == null) {
            synchronized (MediaCodecVideoEncoder.class) {
                if (mInstance == null) {
                    mInstance = new MediaCodecVideoEncoder();
                }
            }
        }
        return mInstance;
    }

    private MediaCodecVideoEncoder() {
    }


    /**
     * 描述：开始编码
     */
    @Override
    public void start(VideoConfig videoConfig)  {

        // Presentation timestamps in encode count microseconds from this moment.
        startTime = System.nanoTime();
        // 设置是否将NV21编码为NV12。
        encodeNV21ToNV12 = videoConfig.isEncodeNV21ToNV12();
        width = videoConfig.getWidth();
        height= videoConfig.getHeight();
        // A full 4:2:0 frame has one luma byte per pixel plus half as many chroma bytes; for
        // example, 640x480 gives 640*480*3/2 = 460800 bytes.
        mI420Buff = new byte[width * height * 3/2];
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mMediaCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
                MediaFormat mediaFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC,width,height);
                mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, videoConfig.getEncodeBitRate());
                // The encoder takes semi-planar 4:2:0 input, which is the NV12 layout the
                // conversion produces; with conversion off, data is queued as given.
                mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
                mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, videoConfig.getEncodeFrameInterval());
                mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, videoConfig.getEncodeFrameRate());
                // With no surface, input comes through byte buffers, and the encode flag makes
                // this codec an encoder.
                mMediaCodec.configure(mediaFormat, null, null,  MediaCodec.CONFIGURE_FLAG_ENCODE);
                mMediaCodec.start();
            } else {
                mMediaCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
                MediaFormat mediaFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
                mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, videoConfig.getEncodeBitRate());
                mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
                mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, videoConfig.getEncodeFrameInterval());
                mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, videoConfig.getEncodeFrameRate());
                mMediaCodec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                mMediaCodec.start();
            }
        } catch (Exception e) {
            SipManager.loge("VideoEncoder start error ",e);
            // A codec that was not configured is dropped, so encode skips the frames.
            if (mMediaCodec != null) {
                mMediaCodec.release();
                mMediaCodec = null;
            }
        }
    }


    @Override
    public void encode(byte[] data) {
        if (pauseEncode) {
            return;
        }
        if (mMediaCodec == null) {
            return;
        }

        // Converts into mI420Buff, which is then queued with its full length instead of data.
        if (encodeNV21ToNV12) {
            // 将NV21转换成NV12
            Jni.NV21ToNV12(data, mI420Buff, width, height);
        }
        if (startTime == -1) {
             startTime = System.nanoTime();
        }
        ByteBuffer[] inputBuffers = mMediaCodec.getInputBuffers();
        // Waits up to 1000 microseconds; with no free input buffer the frame is dropped, but
        // output is still drained.
        int inIndex = mMediaCodec.dequeueInputBuffer(1000);
        if(inIndex >= 0){
            ByteBuffer byteBuffer = inputBuffers[inIndex];
            byteBuffer.clear();
            byteBuffer.put(encodeNV21ToNV12 ? mI420Buff : data);
            //进行编码操作
            //缓冲区索引|位置偏移|数据长度|时间戳|标志位
            long pts = Math.abs(System.nanoTime() - startTime) / 1000;
            mMediaCodec.queueInputBuffer(inIndex , 0,
                    encodeNV21ToNV12 ? mI420Buff.length : data.length, pts,0);
        }

        //获取编码Buffer(编码成功之后的数据)
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        ByteBuffer[] outputBuffers = mMediaCodec.getOutputBuffers();
        // Drains with zero wait while the index is non-negative; the negative buffer-changed and
        // format-changed codes also end this round, and outputBuffers is fetched again on the next
        // call.
        int outIndex = mMediaCodec.dequeueOutputBuffer(bufferInfo,0);
        while (outIndex >= 0) {
            ByteBuffer byteBuffer = outputBuffers[outIndex];
            byte[] outData = new byte[bufferInfo.size];
            byteBuffer.get(outData);
            // Config output, which is SPS/PPS for H.264, is stored and not sent on its own.
            if (bufferInfo.flags == MediaCodec.BUFFER_FLAG_CODEC_CONFIG) {
                mPpsSps = outData;
            } else if (bufferInfo.flags == MediaCodec.BUFFER_FLAG_KEY_FRAME) {
                // Puts the stored config bytes in front of the key frame so a receiver can start
                // decoding from it alone; for example, 20 config bytes and 5000 frame bytes give a
                // 5020-byte buffer.
                byte[] keyFrame = new byte[outData.length + mPpsSps.length];
                System.arraycopy(mPpsSps, 0, keyFrame, 0, mPpsSps.length);
                System.arraycopy(outData, 0, keyFrame, mPpsSps.length, outData.length);
                outData = keyFrame;
            }
            if (bufferInfo.flags != MediaCodec.BUFFER_FLAG_CODEC_CONFIG) {
                // Width and height are passed as 0, and the last argument marks key frames.
                Jni.updateH264(outData,0,0,outData.length, bufferInfo.flags == MediaCodec.BUFFER_FLAG_KEY_FRAME);
                if (requestKeyFrame) {
                    // Uses a post-increment: counts 0 to 4 each send a request, five in all, and
                    // the sixth output resets the count and clears the flag.
                    if (requestKeyFrameCount++ < REQUEST_KEY_FRAME_COUNT) {
                        Bundle params = new Bundle();
                        params.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
                        mMediaCodec.setParameters(params);
                    } else {
                        requestKeyFrameCount = 0;
                        requestKeyFrame = false;
                    }
                }
            }
            // Released without rendering, since the encoder has no output surface.
            mMediaCodec.releaseOutputBuffer(outIndex, false);
            outIndex = mMediaCodec.dequeueOutputBuffer(bufferInfo, 0);
        }
    }

    @Override
    public void pause() {
        pauseEncode = true;
    }

    @Override
    public void resume() {
        pauseEncode = false;
    }

    @Override
    public void requestKeyFrame() {
        // Only sets the flag; the requests go out on later encode calls as outputs appear.
        requestKeyFrame = true;
    }

    @Override
    public void stop() {
        // release and the resets run in finally, so they happen even if stop throws.
        if (mMediaCodec != null) {
            try {
                mMediaCodec.stop();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mMediaCodec.release();
                mMediaCodec = null;
                startTime = -1;
            }
        }
    }

    // --------------------------------------- 调试代码 ---------------------------------------
    private void save(byte[] data, int offset, int length, String path, boolean isAppend) {
        // Debug helper that writes length bytes of data from offset to path, appending when
        // isAppend is true. Errors are printed, and the stream is flushed and closed at the end.
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(path, isAppend);
            fos.write(data, offset, length);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Holds the latest codec config output, which is reused for every later key frame until it is
     * replaced.
     */
    private byte[] mPpsSps;

    /**
     * 将NV21格式图片Yuv对象保存成JPEG格式的文件
     */
    private void savePicture(byte[] data) {
        // Debug helper that compresses an NV21 frame of the current width and height to JPEG at
        // quality 70. It writes to a file under external storage named with System.nanoTime,
        // deleting any file of that name first.
        YuvImage image = new YuvImage(data, ImageFormat.NV21, width, height, null);
        File mediaFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Preview-" + System.nanoTime());
        try {
            if (mediaFile.exists()) {
                mediaFile.delete();
            }
            mediaFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            FileOutputStream fos = new FileOutputStream(mediaFile);
            image.compressToJpeg(new Rect(0, 0, image.getWidth(), image.getHeight()), 70, fos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }
}
