/*
 * Factory for IVideoEncoder: every EncodeType, FFMPEG included, returns the same
 * MediaCodecVideoEncoder singleton, and a null type makes the switch throw NullPointerException.
 */
package com.evvonia.codec;

public class VideoEncoder {



    public static IVideoEncoder getInstance(EncodeType encodeType){
        switch (encodeType) {
            case MEDIA_CODEC:
                return MediaCodecVideoEncoder.getInstance();
            case FFMPEG:
                return MediaCodecVideoEncoder.getInstance();
            default:
                return MediaCodecVideoEncoder.getInstance();
        }
    }


    public enum EncodeType {
        MEDIA_CODEC,
        FFMPEG
    }


}
