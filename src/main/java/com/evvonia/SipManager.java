package com.evvonia;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Process;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evvonia.baresip.Event;
import com.evvonia.baresip.Jni;
import com.evvonia.baresip.JniCallback;
import com.evvonia.baresip.Util;
import com.evvonia.codec.VideoDecoder;
import com.evvonia.codec.VideoEncoder;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class SipManager implements JniCallback {
    public static final int DEFAULT_ENCODE_BIT_RATE = 2097152;
    public static final int DEFAULT_ENCODE_FRAME_RATE = 15;
    public static final int DEFAULT_ENCODE_FRAME_INTERVAL = 5;
    public static final int DEFAULT_DECODE_FRAME_RATE = 15;
    public static final boolean DEFAULT_LOCAL_SURFACE_Z_TOP = true;
    public static final boolean DEFAULT_ENCODE_NV21TONV12 = true;
    private static final int VP_REC_LOST_PACKET_INDEX = 0;
    private static final int VP_REC_BIT_RATE_INDEX = 1;
    private static final int VP_REC_FRAME_RATE_INDEX = 2;
    private static final int VP_SEND_LOST_PACKET_INDEX = 3;
    private static final int VP_SEND_BIT_RATE_INDEX = 4;
    private static final int VP_SEND_FRAME_RATE_INDEX = 5;
    @SuppressLint("StaticFieldLeak")
    private static volatile SipManager mInstance;

    private static SipAccount mAccount;
    private static ArrayList<OnRegisterStateListener> mRegisterListenerList = new ArrayList<>();
    private static ArrayList<OnCallStateListener> mCallListenerList = new ArrayList<>();
    private static ArrayList<OnCallTimerListener> mCallTimerList = new ArrayList<>();
    private static ArrayList<OnVideoParameterListener> mVideoParameterListenerList = new ArrayList<>();
    private static boolean debug = true;

    private Context mContext;
    private volatile boolean ready = false;
    private SipCall sipCall;
    private RegisterState mRegisterState = RegisterState.UNREGISTER;
    private CallState mCallState = CallState.IDLE;
    private VideoConfig videoConfig;

    private Timer mCallTimer;//计时器
    private Timer mReRegisterTimer;

    private boolean responseRTCP = true;

    //心跳间隔，以s为单位
    private int heartBeatInterval = 30;
    //重注册间隔，以s为单位,默认120
    private int reRegisterInterval = 120;
    //重注册次数，默认5次
    private int reRegisterCountMax = 5;
    //次数监视变量
    private int registerCount = reRegisterCountMax;
    private OnInitListener mOnInitListener;
    private static final String TAG = "SipManagerImpl";

    private SipManager(Context context, OnInitListener listener) {
        mContext = context.getApplicationContext();
        new SipThread(mContext, this).start();
        mOnInitListener = listener;

        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                Observable.empty().observeOn(AndroidSchedulers.mainThread()).doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        mOnInitListener.onReady();
                        ready = true;
                    }
                }).subscribe();
            }
        }, 2000);
    }

    public static void init(Context context, OnInitListener onInitListener) {
        //保证SipManager单例执行
        if (mInstance == null) {
            synchronized (SipManager.class) {
                if (mInstance == null) {
                    mInstance = new SipManager(context, onInitListener);
                }
            }
        } else {
            loge("SipManager can not be initial repeatedly");
        }
    }

    public static SipManager getInstance() {
        return mInstance;
    }

    /**
     * Whether encoders convert NV21 to NV12 first: read from the video config in use, else
     * DEFAULT_ENCODE_NV21TONV12.
     */
    public static boolean isEncodeNV21ToNV12() {
        SipManager manager = mInstance;
        VideoConfig config = manager == null ? null : manager.videoConfig;
        return config == null ? DEFAULT_ENCODE_NV21TONV12 : config.isEncodeNV21ToNV12();
    }

    public void setDebug(boolean enable) {
        debug = enable;
    }

    /**
     * 开始注册，当注册情况改变时，会通过{@link OnRegisterStateListener}进行回调
     *
     * @param account 注册帐户，其中用户名、密码和域名不能为空
     */
    public void register(final SipAccount account) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (!ready) {
                    SystemClock.sleep(10);
                }

                if (account == null) {
                    loge("sip account is null, can not register");
                    return;
                }

                if (account.getUsername() == null || account.getUsername().isEmpty()) {
                    loge("sip username is null, can not register");
                    return;
                }

                if (account.getPassword() == null || account.getPassword().isEmpty()) {
                    loge("sip password is null, can not register");
                    return;
                }

                if (account.getDomain() == null || account.getDomain().isEmpty()) {
                    loge("sip domain is null, can not register");
                    return;
                }

                if (account.getRegInt() == null || account.getRegInt().isEmpty()) {
                    account.setRegInt(String.valueOf(heartBeatInterval));
                }

                if (account.getTransport() == null || account.getTransport().isEmpty()) {
                    account.setTransport("udp");
                }

                if (account.getAudioCodes() == null || account.getAudioCodes().isEmpty()) {
                    account.setAudioCodes("pcma");
                }

                if (account.getVideoCodes() == null || account.getVideoCodes().isEmpty()) {
                    account.setVideoCodes("h264");
                }

                logd("start register account " + account.generateBareSIPAor());
                updateRegisterState(RegisterState.REGISTERING);
                if (mReRegisterTimer != null) {
                    mReRegisterTimer.cancel();
                    mReRegisterTimer.purge();
                    mReRegisterTimer = null;
                }
                registerCount = reRegisterCountMax;
                //执行初始注册
                mAccount = account;
                Jni.reg(mAccount.generateBareSIPAor(), mAccount.getPassword(), "alias");

            }
        }).start();
    }

    /**
     * 取消注册，在此调用后，不再尝试重注册，会通过{@link OnRegisterStateListener}进行回调
     */
    public void unRegister() {
        logd("unRegister current account");
        if (mReRegisterTimer != null) {
            mReRegisterTimer.cancel();
            mReRegisterTimer.purge();
            mReRegisterTimer = null;
        }
        if (mAccount != null) {
            String aor = "sip:" + mAccount.getUsername() + "@" + mAccount.getDomain();
            mAccount = null;
            Jni.unreg(aor);
        }
        updateRegisterState(RegisterState.UNREGISTER);
    }

    /**
     * 设置注册心跳间隔，以"秒"为单位
     *
     * @param interval 心跳间隔
     */
    @SuppressWarnings("unused")
    public void setHeartBeatInterval(int interval) {
        if (interval < 0) {
            loge("invalid heartBeat interval");
            return;
        }
        logd("setHeartBeatInterval " + interval);
        heartBeatInterval = interval;
    }

    /**
     * 设置重注册间隔，以"秒"为单位，不小于30
     *
     * @param interval 重注册间隔
     */
    @SuppressWarnings("unused")
    public void setReRegisterInterval(int interval) {
        if (interval < 30) {
            loge("invalid reRegister interval");
            return;
        }
        logd("setReRegisterInterval " + interval);
        reRegisterInterval = interval;
    }

    /**
     * 设置重注册次数
     *
     * @param count 次数
     */
    @SuppressWarnings("unused")
    public void setReRegisterCountMax(int count) {
        if (count < 0) {
            loge("invalid reRegister count");
            return;
        }
        logd("setReRegisterCountMax " + count);
        reRegisterCountMax = count;
    }

    /**
     * 底层事件接收
     *
     * @param event 事件消息
     */
    @Override
    public void handleEvent(final Event event) {
        logd("handleEvent " + event);
        Observable.empty().observeOn(AndroidSchedulers.mainThread()).doOnComplete(new Action() {
            @Override
            public void run() throws Exception {
                switch (event.event) {
                    case Event.UA_EVENT_CALL_INCOMING: //来电
                        if (sipCall == null) {
                            String number = event.peer_url.substring(4, event.peer_url.indexOf("@"));
                            sipCall = new SipCall();
                            sipCall.setIncoming(true);
                            sipCall.setNumber(number);
                            sipCall.setVideo(event.has_video != 0);
                            updateCallState(CallState.INCOMING);
                        } else {
                            logd("hangup third call " + event.peer_url);
                            Jni.hangup(event.peer_url);
                        }
                        break;
                    case Event.UA_EVENT_CALL_ESTABLISHED: //双方接通
                        sipCall.setStartDate(System.currentTimeMillis());
                        mCallTimer = new Timer();
                        mCallTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // Read once: the main thread may clear sipCall while this runs.
                                SipCall call = sipCall;
                                if (call != null) {
                                    for (int i = 0; i < mCallTimerList.size(); i++) {
                                        mCallTimerList.get(i).onTimer(call.getSeconds());
                                    }
                                    if (sipCall != null) {
                                        call.setSeconds(call.getSeconds() + 1);
                                    } else {
                                        cancel();
                                    }
                                }
                            }
                        }, 0, 1000);

                        updateCallState(CallState.ACTIVE);
                        break;
                    case Event.UA_EVENT_CALL_CLOSED: //呼叫结束
                        if (sipCall != null) {
                            String number = event.peer_url.substring(4, event.peer_url.indexOf("@"));
                            if (!sipCall.getNumber().equals(number)) {
                                return;
                            }

                            if (sipCall.getEndDate() == 0) {
                                sipCall.setEndDate(System.currentTimeMillis());
                            }

                            if (mCallTimer != null) {
                                mCallTimer.cancel();
                                mCallTimer.purge();
                            }

                            updateCallState(CallState.DISCONNECTED);

                            if (sipCall.isVideo()) {
                                CameraManager.getInstance().stopPreview();
                                if (videoConfig != null)
                                    VideoDecoder.getInstance(videoConfig.getDecoderType()).stop();
                            }

                            sipCall = null;
                            updateCallState(CallState.IDLE);
                        }
                        break;
                    case Event.UA_EVENT_REGISTER_OK: //注册成功
                        registerCount = reRegisterCountMax;
                        updateRegisterState(RegisterState.REGISTER_SUCCESS);
                        break;
                    case Event.UA_EVENT_REGISTER_FAIL:
                    case Event.UA_EVENT_UNREGISTERING:
                        if (--registerCount >= 0) {
                            //尝试重注册
                            if (mReRegisterTimer != null) {
                                mReRegisterTimer.cancel();
                                mReRegisterTimer.purge();
                            }
                            mReRegisterTimer = new Timer();
                            mReRegisterTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    logd("try to reRegister, residue degree = " + registerCount);
                                    if (mAccount != null)
                                        Jni.reg(mAccount.generateBareSIPAor(), mAccount.getPassword(), "alias");
                                }
                            }, reRegisterInterval * 1000);
                        } else {
                            //注册失败
                            updateRegisterState(RegisterState.REGISTER_FAIL);
                        }
                        break;
                    case Event.UA_EVENT_CALL_RTCP: //需要发送关键帧
                        if (responseRTCP) {
                            responseRTCP = false;
                            VideoEncoder.getInstance(videoConfig.getEncoderType()).requestKeyFrame();
                            new Timer().schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    responseRTCP = true;
                                }
                            }, 2000);
                        }
                        break;
                    case Event.UA_EVENT_CALL_INFO: //获取到VideoParameter，可以根据VideoParamete中的值修改动态调整分辨率和码率
                        String[] strings = event.call_info.split(";");
                        if (strings.length < 6) {
                            return;
                        }

                        VideoParameter vp = new VideoParameter();
                        try {
                            vp.setRecLostPackets(Float.parseFloat(strings[VP_REC_LOST_PACKET_INDEX]));
                            vp.setRecFrameRate(Integer.parseInt(strings[VP_REC_FRAME_RATE_INDEX]));
                            vp.setRecBitRate(Integer.parseInt(strings[VP_REC_BIT_RATE_INDEX]));
                            vp.setSendLostPackets(Float.parseFloat(strings[VP_SEND_LOST_PACKET_INDEX]));
                            vp.setSendFrameRate(Integer.parseInt(strings[VP_SEND_FRAME_RATE_INDEX]));
                            vp.setSendBitRate(Integer.parseInt(strings[VP_SEND_BIT_RATE_INDEX]));
                        } catch (Exception e) {
                            loge("Parse video parameter error");
                        }

                        for (int i = 0; i < mVideoParameterListenerList.size(); i++) {
                            mVideoParameterListenerList.get(i).onUpdate(vp);
                        }
                        break;
                    default:
                        break;
                }
            }
        }).subscribe();
    }

    /**
     * 底层视频数据接收
     *
     * @param data 视频数据
     */
    @Override
    public int handleVideo(byte[] data) {
        VideoDecoder.getInstance(videoConfig.getDecoderType()).decode(data);
        return 0;
    }

    /**
     * SIP 音频呼叫
     *
     * @param number 被叫号码
     */
    public void audioDial(String number) {
        if (mCallState != CallState.IDLE || mRegisterState != RegisterState.REGISTER_SUCCESS) {
            loge("current call state is " + mCallState + " and register state is " + mRegisterState + ", dial is available only in IDLE call state and REGISTER_SUCCESS register state");
            return;
        }
        logd("audioDial " + number);
        sipCall = new SipCall();
        sipCall.setIncoming(false);
        sipCall.setNumber(number);
        sipCall.setVideo(false);

        updateCallState(CallState.DIALING);
        Jni.audioCall(number);
        Jni.setMuted(false);
    }

    /**
     * 接听音频呼叫
     */
    public void audioAnswer() {
        updateCallState(CallState.CONNECTING);
        Jni.answer();
    }

    /**
     * SIP 视频呼叫
     *
     * @param number       被叫
     * @param layoutLocal  本地视频Layout
     * @param layoutRemote 远端视频Layout
     * @param config       视频配置
     */
    public void videoDial(String number, Context context, FrameLayout layoutLocal, FrameLayout layoutRemote, final VideoConfig config) {
        if (mCallState != CallState.IDLE || mRegisterState != RegisterState.REGISTER_SUCCESS) {
            loge("current call state is " + mCallState + " and register state is " + mRegisterState + ", dial is available only in IDLE call state and REGISTER_SUCCESS register state");
            return;
        }
        logd("videoDial " + number + " " + context.getClass().getName() + "  " + config);
        videoConfig = config;
        SurfaceView surfaceLocal = new SurfaceView(context);
        layoutLocal.addView(surfaceLocal);
        ViewGroup.LayoutParams localLayoutParams = surfaceLocal.getLayoutParams();
        localLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        localLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        surfaceLocal.setLayoutParams(localLayoutParams);

        SurfaceView surfaceRemote = new SurfaceView(context);
        layoutRemote.addView(surfaceRemote);
        ViewGroup.LayoutParams remoteLayoutParams = surfaceRemote.getLayoutParams();
        remoteLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        remoteLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        surfaceRemote.setLayoutParams(remoteLayoutParams);
        if (config.isLocalSurfaceZTop()) {
            surfaceLocal.setZOrderMediaOverlay(true);
        }
        surfaceLocal.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                CameraManager.getInstance().startCameraPreview(holder, config, mContext);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                CameraManager.getInstance().stopPreview();
            }
        });

        surfaceRemote.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                VideoDecoder.getInstance(videoConfig.getDecoderType()).start(config, holder.getSurface());
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                VideoDecoder.getInstance(videoConfig.getDecoderType()).stop();
                CameraManager.getInstance().stopPreview();
            }
        });

        sipCall = new SipCall();
        sipCall.setIncoming(false);
        sipCall.setNumber(number);
        sipCall.setVideo(true);

        updateCallState(CallState.DIALING);
        Jni.videoCall(number);
        Jni.setMuted(false);
    }

    /**
     * 接听视频呼叫
     */
    public void videoAnswer(Context context, FrameLayout layoutLocal, FrameLayout layoutRemote, final VideoConfig config) {
        logd("videoAnswer " + context.getClass().getName() + "  " + config.toString());
        videoConfig = config;
        SurfaceView surfaceLocal = new SurfaceView(context);
        layoutLocal.addView(surfaceLocal);
        ViewGroup.LayoutParams localLayoutParams = surfaceLocal.getLayoutParams();
        localLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        localLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        surfaceLocal.setLayoutParams(localLayoutParams);

        SurfaceView surfaceRemote = new SurfaceView(context);
        layoutRemote.addView(surfaceRemote);
        ViewGroup.LayoutParams remoteLayoutParams = surfaceRemote.getLayoutParams();
        remoteLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        remoteLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        surfaceRemote.setLayoutParams(remoteLayoutParams);
        if (config.isLocalSurfaceZTop()) {
            surfaceLocal.setZOrderMediaOverlay(true);
        }
        surfaceLocal.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                CameraManager.getInstance().startCameraPreview(holder, config, mContext);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                holder.removeCallback(this);
                CameraManager.getInstance().stopPreview();
            }
        });

        surfaceRemote.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                VideoDecoder.getInstance(videoConfig.getDecoderType()).start(config, holder.getSurface());
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                holder.removeCallback(this);
                VideoDecoder.getInstance(videoConfig.getDecoderType()).stop();
                CameraManager.getInstance().stopPreview();
            }
        });
        Jni.answer();
    }

    /**
     * 挂断通话
     */
    public void hangupCall() {
        if (mCallState == CallState.DISCONNECTING | mCallState == CallState.DISCONNECTED | mCallState == CallState.IDLE) {
            loge("current callState is " + mCallState + ", hangupCall is not available only in DISCONNECTING or DISCONNECTED state");
            return;
        }

        logd("hangup call");
        sipCall.setEndDate(System.currentTimeMillis());

        if (sipCall != null) {
            if (sipCall.getEndDate() == 0) {
                sipCall.setEndDate(System.currentTimeMillis());
            }

            if (mCallTimer != null) {
                mCallTimer.cancel();
                mCallTimer.purge();
            }

            updateCallState(CallState.DISCONNECTED);

            if (sipCall.isVideo()) {
                CameraManager.getInstance().stopPreview();
                if (videoConfig != null)
                    VideoDecoder.getInstance(videoConfig.getDecoderType()).stop();
            }

            sipCall = null;
            updateCallState(CallState.IDLE);
        }
        Jni.hangup(null);
    }

    /**
     * 增加注册事件监听
     *
     * @param listener 被添加的监听器
     */
    public void addRegisterStateListener(OnRegisterStateListener listener) {
        logd("addRegisterStateListener " + listener.getClass().getName());
        mRegisterListenerList.add(listener);
    }

    /**
     * 移除注册事件监听
     *
     * @param listener 被移除的监听器
     */
    public void removeRegisterStateListener(OnRegisterStateListener listener) {
        logd("removeRegisterStateListener " + listener.getClass().getName());
        mRegisterListenerList.remove(listener);
    }

    /**
     * 增加呼叫状态监听
     *
     * @param listener 被添加的监听器
     */
    public void addCallStateListener(OnCallStateListener listener) {
        logd("addCallStateListener " + listener.getClass().getName());
        mCallListenerList.add(listener);
    }

    /**
     * 移除呼叫监听
     *
     * @param listener 被移除的监听器
     */
    public void removeCallStateListener(OnCallStateListener listener) {
        logd("removeCallStateListener " + listener.getClass().getName());
        mCallListenerList.remove(listener);
    }

    /**
     * 增加通话计时监听
     *
     * @param listener 被添加的监听器
     */
    public void addCallTimerListener(OnCallTimerListener listener) {
        mCallTimerList.add(listener);
    }

    /**
     * 移除通话计时监听
     *
     * @param listener 被移除的监听器
     */
    public void removeCallTimerListener(OnCallTimerListener listener) {
        mCallTimerList.remove(listener);
    }

    /**
     * 增加视频参数监听
     *
     * @param listener 被添加的监听器
     */
    public void addVideoParameterListener(OnVideoParameterListener listener) {
        mVideoParameterListenerList.add(listener);
    }

    /**
     * 移除视频参数监听
     *
     * @param listener 被移除的监听器
     */
    @SuppressWarnings("unused")
    public void removeVideoParameterListener(OnVideoParameterListener listener) {
        mVideoParameterListenerList.remove(listener);
    }

    public RegisterState getRegisterState() {
        return mRegisterState;
    }

    public CallState getCallState() {
        return mCallState;
    }

    /**
     * 执行摄像头切换
     */
    public void switchCamera() {
        if (sipCall != null && sipCall.isVideo()) {
            CameraManager.getInstance().switchCamera();
        } else {
            loge("can not switch camera because call is null or call is not video");
        }
    }

    @SuppressWarnings("unused")
    public void pauseVideoEncode() {
        VideoEncoder.getInstance(videoConfig.getEncoderType()).pause();
    }

    @SuppressWarnings("unused")
    public void resumeVideoEncode() {
        VideoEncoder.getInstance(videoConfig.getEncoderType()).resume();
    }

    @SuppressWarnings("unused")
    public void pauseVideoDecode() {
        VideoDecoder.getInstance(videoConfig.getDecoderType()).pause();
    }

    @SuppressWarnings("unused")
    public void resumeVideoDecode() {
        VideoDecoder.getInstance(videoConfig.getDecoderType()).resume();
    }

    public void sendDTMF(char key) {
        Log.d(TAG, "[SipManager]sendDTMF " + key);
        Jni.sendDTMF(key);
        // 120ms 后发送结束符
        Observable.empty().delay(120, TimeUnit.MILLISECONDS).doOnComplete(new Action() {
            @Override
            public void run() throws Exception {
                Jni.sendDTMF('\u0004');
            }
        }).subscribe();
    }

    public void setTlsCerVerify(boolean setTlsCer) {
        Jni.setTlsCertificateVerify(setTlsCer);
    }

    public static void logd(String message) {
        if (debug)
            Log.d(TAG, "[SipManager] " + message);
    }

    public static void loge(String message) {
        Log.e(TAG, "[SipManager] " + message);
    }

    public static void loge(String message, Throwable t) {
        Log.e(TAG, "[SipManager] " + message, t);
    }

    private void updateRegisterState(final RegisterState state) {
        logd("updateRegisterState " + state);
        mRegisterState = state;
        Observable.empty().observeOn(AndroidSchedulers.mainThread()).doOnComplete(new Action() {
            @Override
            public void run() throws Exception {
                switch (state) {
                    case UNREGISTER:
                        for (int i = 0; i < mRegisterListenerList.size(); i++) {
                            mRegisterListenerList.get(i).onUnRegister();
                        }
                        break;
                    case REGISTERING:
                        for (int i = 0; i < mRegisterListenerList.size(); i++) {
                            mRegisterListenerList.get(i).onRegistering();
                        }
                        break;
                    case REGISTER_FAIL:
                        for (int i = 0; i < mRegisterListenerList.size(); i++) {
                            mRegisterListenerList.get(i).onRegisterFail();
                        }
                        break;
                    case REGISTER_SUCCESS:
                        for (int i = 0; i < mRegisterListenerList.size(); i++) {
                            mRegisterListenerList.get(i).onRegisterSuccess();
                        }
                        break;
                    default:
                        break;
                }
            }
        }).subscribe();
    }

    private void updateCallState(final CallState state) {
        logd("updateCallState " + state);
        mCallState = state;
        Observable.empty().observeOn(AndroidSchedulers.mainThread()).doOnComplete(new Action() {
            @Override
            public void run() throws Exception {
                switch (state) {
                    case IDLE:
                        for (int i = 0; i < mCallListenerList.size(); i++) {
                            mCallListenerList.get(i).onIdle();
                        }
                        break;
                    case INCOMING:
                        for (int i = 0; i < mCallListenerList.size(); i++) {
                            mCallListenerList.get(i).onIncoming(sipCall.getNumber(), sipCall.isVideo());
                        }
                        break;
                    case CONNECTING:
                        for (int i = 0; i < mCallListenerList.size(); i++) {
                            mCallListenerList.get(i).onConnecting();
                        }
                        break;
                    case ACTIVE:
                        for (int i = 0; i < mCallListenerList.size(); i++) {
                            mCallListenerList.get(i).onActive();
                        }
                        break;
                    case DIALING:
                        for (int i = 0; i < mCallListenerList.size(); i++) {
                            mCallListenerList.get(i).onDialing();
                        }
                        break;
                    case DISCONNECTING:
                        for (int i = 0; i < mCallListenerList.size(); i++) {
                            mCallListenerList.get(i).onDisconnecting();
                        }
                        break;
                    case DISCONNECTED:
                        for (int i = 0; i < mCallListenerList.size(); i++) {
                            mCallListenerList.get(i).onDisconnected();
                        }
                        break;
                    default:
                        break;
                }
            }
        }).subscribe();
    }

    private class SipThread extends Thread {
        private Context mContext;
        private JniCallback mCallback;

        SipThread(Context context, JniCallback callback) {
            super("SipThread");
            mContext = context;
            mCallback = callback;
        }

        @Override
        public void run() {
            logd("SipThread start");
            Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
            Util.ensureSipAssets(mContext, mCallback);
            Jni.init(Util.getSipConfigPath(mContext));
            Jni.sCallback = mCallback;
            Jni.run();
            Jni.sCallback = null;
            logd("SipThread stop");
        }
    }

    public interface OnInitListener {
        void onReady();//已经准备好了，可以注册了
    }

    public enum RegisterState {
        UNREGISTER,//未进行注册操作或后续未进行重注册尝试
        REGISTERING,//正在注册中or正在重注册中
        REGISTER_SUCCESS,//注册成功
        REGISTER_FAIL,//注册失败
    }

    public interface OnRegisterStateListener {
        void onUnRegister();//未进行注册操作或后续未进行重注册尝试

        void onRegistering();//正在注册中

        void onRegisterSuccess();//注册成功

        void onRegisterFail();//注册失败
    }

    public enum CallState {
        IDLE,//待机状态
        INCOMING,//来电
        CONNECTING,//正在连接通话
        DIALING,//连接成功，正在呼叫对方
        ACTIVE,//双方接通
        DISCONNECTING,//挂断中
        DISCONNECTED//呼叫结束
    }

    public interface OnCallStateListener {
        void onIdle();//待机状态

        void onIncoming(String number, boolean isVideo);//来电

        void onConnecting();//正在连接通话

        void onDialing();//连接成功，正在呼叫对方

        void onActive();//双方接通

        void onDisconnecting();//挂断中

        void onDisconnected();//呼叫结束
    }

    public interface OnCallTimerListener {
        void onTimer(int seconds);
    }


    public interface OnVideoParameterListener {
        void onUpdate(VideoParameter vp);
    }
}
