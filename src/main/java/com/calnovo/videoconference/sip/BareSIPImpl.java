/*
 * Adapts the SipManager library to the ISIP interface as a process-wide singleton. init must run
 * first: it stores the context and registers library listeners that translate register, call-state
 * and timer callbacks into ISIP enums and fan them out to the listener lists kept here. Alongside,
 * it tracks the current call in mCall, which is created when dialing or on an incoming call,
 * updated by the timer and by onActive, and cleared on onIdle. register must precede calls in
 * either direction, since both read the stored account's username.
 */
package com.calnovo.videoconference.sip;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.FrameLayout;

import com.evvonia.SipAccount;
import com.evvonia.SipManager;
import com.evvonia.VideoConfig;
import com.calnovo.sipcall.sip.ISIP;
import com.calnovo.videoconference.bean.Account;
import com.calnovo.videoconference.model.Model;

import java.util.ArrayList;

public class BareSIPImpl implements ISIP {
    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance.
     */
    private static volatile BareSIPImpl mInstance;
    private Account mAccount;
    /**
     * Current call record, or null when no call is tracked; set by audioCall, videoDial and
     * onIncoming, and cleared only in onIdle.
     */
    private Call mCall;
    private Context mContext;
    /**
     * Each list is notified in insertion order; a listener added twice is notified twice.
     */
    private ArrayList<RegisterListener> mRegisterListenerList = new ArrayList<>();
    private ArrayList<CallStateListener> mCallStateListener = new ArrayList<>();
    private ArrayList<CallTimerListener> mCallTimerListener = new ArrayList<>();

    private BareSIPImpl(){}

    public static BareSIPImpl getInstance() {
        if (mInstance == null) {
            synchronized (BareSIPImpl.class) {
                if (mInstance == null) {
                    mInstance = new BareSIPImpl();
                }
            }
        }
        return mInstance;
    }

    @Override
    public void init(Context context) {
        this.mContext = context;

        // The ready callback is empty, so the listeners below are added without waiting for it.
        SipManager.init(mContext, new SipManager.OnInitListener() {
            @Override
            public void onReady() {

            }
        });
        SipManager.getInstance().addRegisterStateListener(new SipManager.OnRegisterStateListener() {
            @Override
            public void onUnRegister() {
                for (int i = 0; i < mRegisterListenerList.size(); i++) {
                    // Register events are forwarded whatever account is in use; none of the four
                    // register handlers touches mCall.
                    mRegisterListenerList.get(i).onRegisterStateChanged(RegisterListener.RegisterState.UNREGISTER);
                }
            }

            @Override
            public void onRegistering() {
                for (int i = 0; i < mRegisterListenerList.size(); i++) {
                    mRegisterListenerList.get(i).onRegisterStateChanged(RegisterListener.RegisterState.REGISTERING);
                }
            }

            @Override
            public void onRegisterSuccess() {
                for (int i = 0; i < mRegisterListenerList.size(); i++) {
                    mRegisterListenerList.get(i).onRegisterStateChanged(RegisterListener.RegisterState.REGISTER_SUCCESS);
                }
            }

            @Override
            public void onRegisterFail() {
                for (int i = 0; i < mRegisterListenerList.size(); i++) {
                    mRegisterListenerList.get(i).onRegisterStateChanged(RegisterListener.RegisterState.REGISTER_FAIL);
                }
            }
        });
        SipManager.getInstance().addCallStateListener(new SipManager.OnCallStateListener() {
            @Override
            public void onIdle() {
                for (int i = 0; i < mCallStateListener.size(); i++) {
                    mCallStateListener.get(i).onCallStateChanged(CallStateListener.CallState.IDLE, null);
                }
                // Cleared after notifying, so IDLE listeners can still read getCurrentCall.
                mCall = null;
            }

            @Override
            public void onActive() {
                // ACTIVE is forwarded only for a tracked call, and reaching it clears the missed
                // flag set for incoming calls.
                if (mCall != null) {
                    for (int i = 0; i < mCallStateListener.size(); i++) {
                        mCallStateListener.get(i).onCallStateChanged(CallStateListener.CallState.ACTIVE, null);
                    }
                    mCall.setMissed(false);
                }
            }

            @Override
            public void onIncoming(String callNumber, boolean isVideoCall) {
                // Replaces any tracked call; mAccount must already have been set by register.
                mCall = new Call();
                mCall.setLocalAccount(mAccount.getUsername());
                mCall.setIncoming(true);
                mCall.setVideo(isVideoCall);
                // An incoming call counts as missed until onActive clears the flag.
                mCall.setMissed(true);
                mCall.setNumber(mContext, callNumber);
                for (int i = 0; i < mCallStateListener.size(); i++) {
                    mCallStateListener.get(i).onCallStateChanged(CallStateListener.CallState.INCOMING, null);
                }
            }

            @Override
            public void onConnecting() {
                // CONNECTING, like DISCONNECTING and DISCONNECTED, is forwarded only while a call
                // is tracked.
                if (mCall != null) {
                    for (int i = 0; i < mCallStateListener.size(); i++) {
                        mCallStateListener.get(i).onCallStateChanged(CallStateListener.CallState.CONNECTING, null);
                    }
                }
            }

            // Forwarded whether or not a call is tracked, unlike the other in-call states.
            @Override
            public void onDialing() {
                for (int i = 0; i < mCallStateListener.size(); i++) {
                    mCallStateListener.get(i).onCallStateChanged(CallStateListener.CallState.DIALING, null);
                }
            }

            @Override
            public void onDisconnecting() {
                if (mCall != null) {
                    for (int i = 0; i < mCallStateListener.size(); i++) {
                        mCallStateListener.get(i).onCallStateChanged(CallStateListener.CallState.DISCONNECTING, null);
                    }
                }
            }

            @Override
            public void onDisconnected() {
                // mCall stays set here, so DISCONNECTED listeners can read the finished call
                // before onIdle clears it.
                if (mCall != null) {
                    for (int i = 0; i < mCallStateListener.size(); i++) {
                        mCallStateListener.get(i).onCallStateChanged(CallStateListener.CallState.DISCONNECTED, null);
                    }
                }
            }
        });
        SipManager.getInstance().addCallTimerListener(new SipManager.OnCallTimerListener() {
            @Override
            public void onTimer(int period) {
                // Read once: a tick can still arrive after onIdle has cleared mCall.
                Call call = mCall;
                if (call != null) {
                    call.setPeriod(period);
                }
                // Timer listeners get every tick, even when no call is tracked.
                for (int i = 0; i < mCallTimerListener.size(); i++) {
                    mCallTimerListener.get(i).onCallTimeChanged(period);
                }
            }
        });
    }

    @Nullable
    @Override
    public Account getCurrentAccount() {
        return mAccount;
    }

    @Override
    public void register(Account account) {
        // TLS certificate checking is switched on for every registration.
        SipManager.getInstance().setTlsCerVerify(true);
        // Stored before the library reports any result, so getCurrentAccount and isRegister
        // reflect the last request even if registration fails.
        mAccount = account;
        // Each Account field is copied one for one into the library's account type.
        SipAccount sipAccount = new SipAccount();
        sipAccount.setUsername(account.getUsername());
        sipAccount.setPassword(account.getPassword());
        sipAccount.setDomain(account.getDomain());
        sipAccount.setAudioCodes(account.getAudioCodes());
        sipAccount.setVideoCodes(account.getVideoCodes());
        sipAccount.setRegInt(account.getRegInt());
        sipAccount.setpTime(account.getPTime());
        sipAccount.setAnswerMode(account.getAnswerMode());
        sipAccount.setMediaEnc(account.getMediaEnc());
        sipAccount.setMediaNat(account.getMediaNat());
        sipAccount.setOutbound(account.getOutbound());
        sipAccount.setOutbound2(account.getOutbound2());
        sipAccount.setPubInt(account.getPubInt());
        sipAccount.setRegQ(account.getRegQ());
        sipAccount.setRtpKeep(account.getRtpKeep());
        sipAccount.setSipNat(account.getSipNat());
        sipAccount.setStunPass(account.getStunPass());
        sipAccount.setStunServer(account.getStunServer());
        sipAccount.setStunUser(account.getStunUser());
        sipAccount.setTransport(account.getTransport());
        SipManager.getInstance().register(sipAccount);
    }

    @Override
    public void unRegister(Account account) {
        // The argument is not read; the library unregisters whatever account it holds.
        SipManager.getInstance().unRegister();
    }

    @Override
    public boolean isRegister(Account account) {
        // Compares only the username, password and domain of the last requested account, not the
        // live registration state; for example, the same credentials with a different transport
        // still count as registered.
        if (mAccount == null) {
            return false;
        }
        // Throws if the stored account has a null username, password or domain.
        return mAccount.getUsername().equals(account.getUsername()) && mAccount.getPassword().equals(account.getPassword()) && mAccount.getDomain().equals(account.getDomain());
    }

    @Override
    public void addRegisterListener(RegisterListener listener) {
        mRegisterListenerList.add(listener);
    }

    @Override
    public void removeRegisterListener(RegisterListener listener) {
        mRegisterListenerList.remove(listener);
    }

    @Override
    public RegisterListener.RegisterState getRegisterState() {

        // Maps the library's register state to the ISIP enum by name; any other value falls back
        // to UNREGISTER.
        switch (SipManager.getInstance().getRegisterState()){
            case UNREGISTER:
                return RegisterListener.RegisterState.UNREGISTER;
            case REGISTERING:
                return RegisterListener.RegisterState.REGISTERING;
            case REGISTER_SUCCESS:
                return RegisterListener.RegisterState.REGISTER_SUCCESS;
            case REGISTER_FAIL:
                return RegisterListener.RegisterState.REGISTER_FAIL;
        }
        return RegisterListener.RegisterState.UNREGISTER;
    }

    @Override
    public void audioCall(String callNumber) {
        // Starts a new record even when one is already tracked, replacing it.
        mCall = new Call();
        mCall.setLocalAccount(mAccount.getUsername());
        mCall.setNumber(mContext, callNumber);
        mCall.setIncoming(false);
        mCall.setVideo(false);
        // Date is the dial time in milliseconds since the epoch.
        mCall.setDate(System.currentTimeMillis());
        SipManager.getInstance().audioDial(callNumber);
    }

    @Override
    public void videoDial(String callNumber, FrameLayout localView, FrameLayout remoteView) {
        // A video dial is ignored while any call is tracked.
        if (mCall != null) {
            return;
        }
        mCall = new Call();
        mCall.setLocalAccount(mAccount.getUsername());
        mCall.setNumber(mContext, callNumber);
        mCall.setIncoming(false);
        mCall.setVideo(true);
        mCall.setDate(System.currentTimeMillis());
        SipManager.getInstance().videoDial(callNumber, mContext, localView, remoteView, getVideoConfig());
    }

    @Override
    public void audioAnswer() {
        SipManager.getInstance().audioAnswer();
    }

    @Override
    public void videoAnswer(FrameLayout localView, FrameLayout remoteView) {
        // Answering creates no record here; the one built in onIncoming is reused.
        SipManager.getInstance().videoAnswer(mContext, localView, remoteView, getVideoConfig());
    }

    @Override
    public void hangup() {
        SipManager.getInstance().hangupCall();
    }


    @Override
    public void addCallStateListener(CallStateListener listener) {
        mCallStateListener.add(listener);
    }

    @Override
    public void removeCallStateListener(CallStateListener listener) {
        mCallStateListener.remove(listener);
    }

    @Override
    public void addCallTimeListener(CallTimerListener listener) {
        mCallTimerListener.add(listener);
    }

    @Override
    public void removeCallTimeListener(CallTimerListener listener) {
        mCallTimerListener.remove(listener);
    }

    @Override
    public CallStateListener.CallState getCallState() {
        // Uses the same name-for-name mapping for call states, with IDLE as the fallback.
        switch (SipManager.getInstance().getCallState()){
            case CONNECTING:
                return CallStateListener.CallState.CONNECTING;

            case INCOMING:
                return CallStateListener.CallState.INCOMING;

            case IDLE:
                return CallStateListener.CallState.IDLE;

            case ACTIVE:
                return CallStateListener.CallState.ACTIVE;

            case DISCONNECTING:
                return CallStateListener.CallState.DISCONNECTING;

            case DIALING:
                return CallStateListener.CallState.DIALING;

            case DISCONNECTED:
                return CallStateListener.CallState.DISCONNECTED;
        }
        return CallStateListener.CallState.IDLE;
    }

    @Override
    public Call getCurrentCall() {
        // Null between calls and before any dial or incoming call.
        return mCall;
    }

    @Override
    public void sendDTMF(char c) {
        // Sends one DTMF character through the library.
        SipManager.getInstance().sendDTMF(c);
    }

    @Override
    public Bundle getCallStateBundle() {
        return null;
    }

    @Override
    public void pauseVideo() {
        // Pausing stops both local encoding and remote decoding; resumeVideo restarts both.
        SipManager.getInstance().pauseVideoEncode();
        SipManager.getInstance().pauseVideoDecode();
    }

    @Override
    public void resumeVideo() {
        SipManager.getInstance().resumeVideoEncode();
        SipManager.getInstance().resumeVideoDecode();
    }

    @Override
    public void switchCamera() {
        SipManager.getInstance().switchCamera();
    }


    private VideoConfig getVideoConfig() {
        // The resolution setting is a string split on '*': for example, "1280*720" passes 1280 and
        // 720 as the two constructor arguments, and a value without '*' throws.
        VideoConfig config = new VideoConfig(
                Integer.parseInt(Model.getLocalData().getVideoEncodeSolution(mContext).split("\\*")[0]),
                Integer.parseInt(Model.getLocalData().getVideoEncodeSolution(mContext).split("\\*")[1]));
        // The stored bit rate is scaled by 1024 × 1024 and truncated to int; for example, 1.5
        // becomes 1572864.
        config.setEncodeBitRate((int) (Model.getLocalData().getBitRate(mContext) * 1024.0F * 1024.0F));
        config.setEncodeFrameInterval(Model.getLocalData().getKeyFrameInterval(mContext));
        config.setEncodeFrameRate(Model.getLocalData().getVideoEncodeRate(mContext));
        config.setDecodeFrameRate(Model.getLocalData().getVideoDecodeRate(mContext));
        return config;
    }
}
