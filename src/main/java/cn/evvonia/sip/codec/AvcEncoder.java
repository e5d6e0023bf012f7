/*
 * Encodes raw camera frames to H.264 with an Android MediaCodec and hands each encoded unit to
 * Jni.updateH264. init sizes the buffers and starts the codec and must precede encode; close stops
 * and releases it. encode queues one frame, converted from NV21 to NV12 through Jni when
 * SipManager asks for it, then drains every ready output without blocking. The codec's config
 * output is stored and put in front of each key frame, and while requestKeyFrame is set the codec
 * is asked for sync frames.
 */
package cn.evvonia.sip.codec;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Bundle;

import com.evvonia.SipManager;
import com.evvonia.baresip.Jni;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * <p>
 * 视频编码
 *
 */
public class AvcEncoder{
    private static final String TAG = "AvcEncoder";
    private static final String H264_TYPE  = "video/avc";


    private MediaCodec         mMediaCodec;
    // 编码结果缓冲区
    private ByteBuffer         mResultBuffer;
    // sps + pps 的信息
    private ByteBuffer         mH264Header;
    // NV21 转换后的待编码数据
    private byte[] mI420Buff;

    /**
     * Last codec-config output (the sps + pps pair); encode copies it in front of every key frame.
     */
    private byte[] mPpsSps;
    private long mStartTime;

    private int m_width;
    private int m_height;

    private byte[] encodeResult;
    /**
     * requestKeyFrame starts true with a limit of 5, so the first five forwarded outputs each ask
     * for a sync frame and the sixth turns requests off; the limit then drops to 1, so turning it
     * back on through setRequestKeyFrame yields one request.
     */
    private boolean requestKeyFrame = true;
    private int requestKeyFrameCount = 0;
    private int requestKeyMaxCount = 5;
    /**
     * 构造器方法
     */
    public AvcEncoder() {

    }


    public void init(int width, int height, MediaformatListener mediaformatListener) throws IOException {
        this.m_width = width;
        this.m_height = height;
        this.mStartTime = System.nanoTime();
        // 按 YUV420 一帧的大小申请内存（width * height * 3 / 2）
        mI420Buff = new byte[width * height * 3 / 2];
        // For 640x480 the frame buffer holds 460800 bytes and the result buffer three times that,
        // 1382400.
        mResultBuffer = ByteBuffer.allocate(mI420Buff.length * 3);


        // 创建编码器对象
        mMediaCodec = MediaCodec.createEncoderByType(H264_TYPE);
        MediaFormat mediaFormat = MediaFormat.createVideoFormat(H264_TYPE, width, height);

        // Only MIME type and size are set here; every other key the encoder is configured with
        // comes from the listener, which is called without a null check.
        mediaformatListener.setEncodeMediaformat(mediaFormat);

        // 设置信息
        mMediaCodec.configure(mediaFormat,null,null,MediaCodec.CONFIGURE_FLAG_ENCODE);
        mMediaCodec.start(); //开启编码器
    }

    /**
     * Exceptions from stop or release are only printed; after a normal close mMediaCodec is null,
     * so encode needs a new init.
     */
    public void close() {
        try {
            mMediaCodec.stop();
            mMediaCodec.release();
            mMediaCodec = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开始编码
     * @param data  NV21数据
     */
    public void encode(byte[] data) {
        // When the flag is set, the converted frame in mI420Buff, sized from width and height, is
        // queued; otherwise the NV21 bytes go in as given.
        if(SipManager.isEncodeNV21ToNV12()){
            Jni.NV21ToNV12(data,mI420Buff,m_width,m_height);
        }

        // 获取数据输入队列
        ByteBuffer[] byteBuffers = mMediaCodec.getInputBuffers();
        // 获取有效的输入数据队列索引
        int inputIndex = mMediaCodec.dequeueInputBuffer(1000);
        // With no free input buffer within 1 ms the frame is dropped, but ready outputs are still
        // drained below.
        if (inputIndex >= 0) {
            // 获取该队列的操作句柄
            ByteBuffer buffer = byteBuffers[inputIndex];
            // 清理掉里面的数据
            buffer.clear();
            // 填充为新的数据
            buffer.put(SipManager.isEncodeNV21ToNV12() ? mI420Buff : data);
            // 计算时间戳（微秒）
            long pts = Math.abs(System.nanoTime() - mStartTime) / 1000L;
            // 送入编码队列
            mMediaCodec.queueInputBuffer(inputIndex, 0,
                    SipManager.isEncodeNV21ToNV12()?mI420Buff.length:data.length, pts, 0);
        }

        // 创建等待编码结果使用的info对象，这里是准备数据和设置参数
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

        // 把待存放编码结果的bytebuffer准备好
        mResultBuffer.clear();

        // 获取输出队列
        ByteBuffer[] outputBuffers = mMediaCodec.getOutputBuffers();
        // 接下来的循环就是去获取编码结果了
        int outputIndex = mMediaCodec.dequeueOutputBuffer(bufferInfo, 0); // 拿到编码结果的索引
        // dequeueOutputBuffer runs with a zero timeout, so the loop ends at the first negative
        // index, including the buffers-changed and format-changed notices.
        while (outputIndex >= 0) {
            // 根据编码结果的索引，拿到对应的缓冲队列
            ByteBuffer outputBuffer = outputBuffers[outputIndex];
            // 把 outputBuffer 中的编码数据拷贝到数组
            byte[] outData = new byte[bufferInfo.size];
            outputBuffer.get(outData);

            boolean isKeyFrame = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) !=0;
            boolean isSPS = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;

            // A codec-config buffer is stored and never forwarded; a key frame is forwarded with
            // it in front.
            if (isSPS) {
                mPpsSps = outData;
            } else if (isKeyFrame) {
                // 关键帧前拼接 sps + pps
                byte[] keyframe = new byte[bufferInfo.size + mPpsSps.length];
                // Example: a 20-byte config and a 3000-byte key frame make a 3020-byte unit with
                // the config first.
                System.arraycopy(mPpsSps, 0, keyframe, 0, mPpsSps.length);
                System.arraycopy(outData, 0, keyframe, mPpsSps.length,
                        outData.length);
                outData = keyframe;

            }
            if(!isSPS){
                Jni.updateH264(outData, 0, 0, outData.length, isKeyFrame);

                // After each forwarded unit, a pending request is sent as
                // PARAMETER_KEY_REQUEST_SYNC_FRAME while the count stays under the limit.
                if(requestKeyFrame){
                    if(requestKeyFrameCount++<requestKeyMaxCount ){
                        Bundle params = new Bundle();
                        params.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
                        mMediaCodec.setParameters(params);
                    }else{
                        requestKeyMaxCount = 1;
                        requestKeyFrameCount = 0;
                        requestKeyFrame = false;
                    }

                }
            }

            // 释放输出队列中已处理的数据
            mMediaCodec.releaseOutputBuffer(outputIndex, false);
            // 拿到下一个编码结果的索引继续循环处理
            outputIndex = mMediaCodec.dequeueOutputBuffer(bufferInfo, 0);
        }

    }


    public boolean isRequestKeyFrame() {
        return requestKeyFrame;
    }

    public void setRequestKeyFrame(boolean requestKeyFrame) {
        this.requestKeyFrame = requestKeyFrame;
    }

    /**
     * NV21转为I420SemiPlanar ,NV12
     * @param nv21bytes   NV21 像素
     * @param i420Bytes   I420 存放
     * @param width       宽度
     * @param height      高度
     */
    private void NV21toI420SemiPlanar(byte[] nv21bytes, byte[] i420Bytes, int width, int height) {
        // The Y plane (width * height bytes) is copied as is and each following chroma pair is
        // swapped, so a 4x2 frame keeps bytes 0 to 7 and swaps 8/9 and 10/11.
        System.arraycopy(nv21bytes, 0, i420Bytes, 0, width * height);
        for (int i = width * height; i < nv21bytes.length; i+=2) {
            i420Bytes[i] = nv21bytes[i + 1];
            i420Bytes[i + 1] = nv21bytes[i]; // 交换相邻的 U、V 值
        }
    }

    /**
     * Writes data[start, start + length) to path, appending or truncating per append; errors are
     * printed, and the stream is flushed and closed whenever it was opened.
     */
    public static void save(byte[] data, int start, int length,String path, boolean append) {
        FileOutputStream outStream = null;
        try {
            try {
                outStream = new FileOutputStream(path, append);
                outStream.write(data, start, length);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } finally {
            if (outStream != null) {
                try {
                    outStream.flush();
                    outStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


}
