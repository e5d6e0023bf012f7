/*
 * Contract for a frame encoder; MediaCodecVideoEncoder implements it.
 */
package com.evvonia.codec;

import com.evvonia.VideoConfig;

public interface IVideoEncoder {

    void start(VideoConfig config);

    void encode(byte[] data);

    void pause();

    void resume();

    void requestKeyFrame();

    void stop();

}
