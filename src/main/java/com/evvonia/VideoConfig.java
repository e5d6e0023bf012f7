/*
 * Mutable video settings shared by the camera, encoder and decoder code: frame size, encode and
 * decode frame rates, encoder frame interval, bit rate, two flags, and the encoder and decoder
 * kinds. Every field except width and height starts from a SipManager default or MEDIA_CODEC. All
 * fields can be changed later through setters, so every holder of the same instance sees later
 * changes.
 */
package com.evvonia;

import com.evvonia.codec.VideoDecoder;
import com.evvonia.codec.VideoEncoder;

public class VideoConfig {
    /**
     * Set by the constructor but not fixed: CameraManager overwrites them with a preview size the
     * camera supports, so read them after the preview starts to get the real frame size.
     */
    private int width, height;
    private int encodeFrameRate = SipManager.DEFAULT_ENCODE_FRAME_RATE;
    private int decodeFrameRate = SipManager.DEFAULT_DECODE_FRAME_RATE;
    private int encodeFrameInterval = SipManager.DEFAULT_ENCODE_FRAME_INTERVAL;
    private int encodeBitRate = SipManager.DEFAULT_ENCODE_BIT_RATE;
    private boolean encodeNV21ToNV12 = SipManager.DEFAULT_ENCODE_NV21TONV12;
    private boolean localSurfaceZTop = SipManager.DEFAULT_LOCAL_SURFACE_Z_TOP;
    private VideoEncoder.EncodeType encoderType = VideoEncoder.EncodeType.MEDIA_CODEC;
    private VideoDecoder.DecodeType decoderType = VideoDecoder.DecodeType.MEDIA_CODEC;

    /**
     * Only the frame size is required; all other settings keep their defaults until a setter is
     * called.
     */
    public VideoConfig(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getEncodeFrameRate() {
        return encodeFrameRate;
    }

    /**
     * CameraManager multiplies this by 1000 to look for a fixed preview fps range; for example, 15
     * becomes 15000..15000.
     */
    public void setEncodeFrameRate(int encodeFrameRate) {
        this.encodeFrameRate = encodeFrameRate;
    }

    public int getDecodeFrameRate() {
        return decodeFrameRate;
    }

    public void setDecodeFrameRate(int decodeFrameRate) {
        this.decodeFrameRate = decodeFrameRate;
    }

    public int getEncodeFrameInterval() {
        return encodeFrameInterval;
    }

    public void setEncodeFrameInterval(int encodeFrameInterval) {
        this.encodeFrameInterval = encodeFrameInterval;
    }

    public int getEncodeBitRate() {
        return encodeBitRate;
    }

    public void setEncodeBitRate(int encodeBitRate) {
        this.encodeBitRate = encodeBitRate;
    }

    public boolean isEncodeNV21ToNV12() {
        return encodeNV21ToNV12;
    }

    public void setEncodeNV21ToNV12(boolean encodeNV21ToNV12) {
        this.encodeNV21ToNV12 = encodeNV21ToNV12;
    }

    public boolean isLocalSurfaceZTop() {
        return localSurfaceZTop;
    }

    public void setLocalSurfaceZTop(boolean localSurfaceZTop) {
        this.localSurfaceZTop = localSurfaceZTop;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public VideoEncoder.EncodeType getEncoderType() {
        return encoderType;
    }

    public void setEncoderType(VideoEncoder.EncodeType encoderType) {
        this.encoderType = encoderType;
    }

    public VideoDecoder.DecodeType getDecoderType() {
        return decoderType;
    }

    public void setDecoderType(VideoDecoder.DecodeType decoderType) {
        this.decoderType = decoderType;
    }

    /**
     * Leaves out the encoder and decoder types.
     */
    @Override
    public String toString() {
        return "width=" + width + " height=" + height + " encodeFrameRate="
                + encodeFrameRate + " decodeFrameRate=" + decodeFrameRate
                + " encodeFrameInterval=" + encodeFrameInterval
                + " encodeBitRate=" + encodeBitRate + " encodeNV21ToNV12="
                + encodeNV21ToNV12 + " localSurfaceZTop=" + localSurfaceZTop;

    }
}
