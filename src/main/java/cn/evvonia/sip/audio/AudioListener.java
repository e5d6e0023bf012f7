package cn.evvonia.sip.audio;

/**
 * Receives the call's audio from Jni. Nothing in this app consumes it, so the data is dropped.
 */
public class AudioListener {

    /**
     * 本地采集的音频
     */
    public static void onLocalData(byte[] data) {
    }

    /**
     * 远端接收的音频
     */
    public static void onRemoteData(byte[] data) {
    }
}
