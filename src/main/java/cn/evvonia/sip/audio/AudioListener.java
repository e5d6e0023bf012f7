package cn.evvonia.sip.audio;

/**
 * Receives the call's audio from Jni and hands it to the listener set, if any.
 */
public class AudioListener {
    private static volatile OnAudioDataListener sListener;

    public static void setListener(OnAudioDataListener listener) {
        sListener = listener;
    }

    /**
     * 本地采集的音频
     */
    public static void onLocalData(byte[] data) {
        OnAudioDataListener listener = sListener;
        if (listener != null) {
            listener.onLocalData(data);
        }
    }

    /**
     * 远端接收的音频
     */
    public static void onRemoteData(byte[] data) {
        OnAudioDataListener listener = sListener;
        if (listener != null) {
            listener.onRemoteData(data);
        }
    }

    public interface OnAudioDataListener {
        void onLocalData(byte[] data);

        void onRemoteData(byte[] data);
    }
}
