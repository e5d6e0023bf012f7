/*
 * Declares what a SIP client offers the app: setup with an Android Context, account registration,
 * audio and video calls, control of the active call, and reads or callbacks for registration
 * state, call state and call time. Each listener kind has an add and a remove method, and the
 * nested enums supply the values the getters and callbacks report.
 */
package com.calnovo.sipcall.sip;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.FrameLayout;

import com.calnovo.videoconference.bean.Account;
import com.calnovo.videoconference.sip.Call;

public interface ISIP {

    void init(Context context);

    void register(Account account);

    void unRegister(Account account);

    boolean isRegister(Account account);

    RegisterListener.RegisterState getRegisterState();

    void addRegisterListener(RegisterListener listener);

    void removeRegisterListener(RegisterListener listener);

    /**
     * Marked Nullable, so callers must handle null when no account is current.
     */
    @Nullable
    Account getCurrentAccount();


    void audioCall(String phone);

    /**
     * 音频接听
     */
    void audioAnswer();

    /**
     * 发送DTMF
     */
    void sendDTMF(char dtmf);


    /**
     * video call
     */
    void videoDial(String phone, FrameLayout localVideoView, FrameLayout remoteVideoView);


    /**
     * Like videoDial, takes the two FrameLayouts that host the local and remote video.
     */
    void videoAnswer(FrameLayout localVideoView, FrameLayout remoteVideoView);


    void pauseVideo();

    void resumeVideo();

    void switchCamera();

    void hangup();

    Call getCurrentCall();

    CallStateListener.CallState getCallState();

    void addCallStateListener(CallStateListener listener);

    void removeCallStateListener(CallStateListener listener);


    Bundle getCallStateBundle();


    void addCallTimeListener(CallTimerListener listener);

    void removeCallTimeListener(CallTimerListener listener);

    /**
     * 注册状态监听
     *
     */
    public interface RegisterListener {
        /**
         * 注册状态
         */
        enum RegisterState {
           REGISTERING, REGISTER_SUCCESS, REGISTER_FAIL, UNREGISTER
        }

        void onRegisterStateChanged(RegisterState registerState);
    }


    public interface CallStateListener {

        /**
         * 通话状态
         */
        enum CallState {
            IDLE, INCOMING, DIALING, ALERTING, ACTIVE, CONNECTING, DISCONNECTING, DISCONNECTED;
        }

        /**
         * A Bundle comes with each state change; getCallStateBundle returns one on demand.
         */
        void onCallStateChanged(CallState callState, Bundle bundle);
    }

    public interface CallTimerListener {
        void onCallTimeChanged(int time);
    }
}
