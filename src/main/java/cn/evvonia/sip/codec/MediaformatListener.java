package cn.evvonia.sip.codec;

import android.media.MediaFormat;

/**
 * Lets the caller of AvcEncoder and AvcDecoder fill in the MediaFormat before the codec is
 * configured with it.
 */
public interface MediaformatListener {
    void setEncodeMediaformat(MediaFormat format);

    void setDecodeMediaformat(MediaFormat format);
}
