/*
 * Factory for IVideoDecoder: every DecodeType, FFMPEG included, returns the same
 * MediaCodecVideoDecoder singleton, and a null type makes the switch throw NullPointerException.
 */
package com.evvonia.codec;

public class VideoDecoder {


    public static IVideoDecoder getInstance(DecodeType decodeType){
        switch (decodeType) {
            case MEDIA_CODEC:
                return MediaCodecVideoDecoder.getInstance();
            case FFMPEG:
                return MediaCodecVideoDecoder.getInstance();
            default:
                return MediaCodecVideoDecoder.getInstance();
        }
    }


    public enum  DecodeType {
        MEDIA_CODEC,
        FFMPEG
    }


}
