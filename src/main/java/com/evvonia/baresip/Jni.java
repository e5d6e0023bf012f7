/*
 * Static bridge to the library named native: it declares the native entry points and passes
 * events, video and audio on to Java listeners. Events and video go to the one JniCallback in
 * sCallback, and audio goes to AudioListener.
 */
package com.evvonia.baresip;

import cn.evvonia.sip.audio.AudioListener;

public class Jni {
    /**
     * Holds a single shared receiver; assigning it replaces the earlier one, and null turns off
     * event and video delivery.
     */
    static public JniCallback sCallback;
    static {
        // Runs once when the class is initialized, so a missing library makes the first use of Jni
        // fail.
        System.loadLibrary("native");
    }


    public static native String get_play_path();
    public static native void set_play_path(String path);
    
    public static native void sendDTMF(char key);

    public static native int init(String user_agent);
    public static native int run();
    public static native void heartbeat_reg();
    public static native int close();
    public static native void unreg(String aor);
    public static native void unreg_all();

    public static native boolean getMuted();
    public static native void   setMuted(boolean flag);

    public static native String  get_current_aor();
    public static native int set_current_account(String aor);

    public static native boolean is_reg(String aor);

    public static native int answer();
    public static native int hangup(String dest);
    public static native int reg(String aor, String registrar, String password);
    public static native int audioCall(String dest);
    public static native int videoCall(String dest);
    public static native int digit_handler(byte key);
    public static native void updateH264(byte[]data, int width,int height, int dataLen,boolean keyFrame);

    public static native int  get_video_deviation_millisecond();
    public static native void set_video_deviation_millisecond(int millis);        

    public static native void setTlsCertificateVerify(boolean verify);    
    public static native void requestKeyFrame();    
    public static native void NV21ToNV12(byte[] nv21, byte[] nv12, int width, int height);


    public static void handleEvent(Event event) {
        // Reads the field once into a local, so the null check and the call see the same object
        // even if sCallback changes in between.
        JniCallback callback = sCallback;
        if (callback != null) {
            callback.handleEvent(event);
        }
    }

    public static int handleVideo(byte[] video) {
        JniCallback callback = sCallback;
        if (callback == null) {
            // Returns zero when no receiver is set.
            return 0;
        }
        return callback.handleVideo(video);
    }

    public static void onLocalAudio(byte[] audio) {
        AudioListener.onLocalData(audio);
    }

    public static void onRemoteAudio(byte[] audio) {
        AudioListener.onRemoteData(audio);
    }

}
