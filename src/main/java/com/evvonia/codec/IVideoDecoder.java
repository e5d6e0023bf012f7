/*
 * Contract for a decoder started with a VideoConfig and a Surface; MediaCodecVideoDecoder
 * implements it.
 */
package com.evvonia.codec;

import android.view.Surface;

import com.evvonia.VideoConfig;

public interface IVideoDecoder {

    void start(VideoConfig config, Surface surface);

    void decode(byte[] video);

    void pause();

    void resume();

    void stop();

}
