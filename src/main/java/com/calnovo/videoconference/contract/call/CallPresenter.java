/*
 * Presenter for the call screen. It starts or answers video calls through the shared SIP model. It
 * turns call state, elapsed time and video statistics callbacks into updates on the activity, and
 * reads call settings from local storage. subscribe registers the presenter with three listener
 * sources and unSubscribe removes it from the same three, so they must be paired or the activity
 * keeps getting callbacks after it closes. The remote name lookup and muting run off the caller's
 * thread, and the name comes back on the main thread.
 */
package com.calnovo.videoconference.contract.call;

import android.content.Context;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.evvonia.SipManager;
import com.evvonia.VideoParameter;
import com.calnovo.sipcall.sip.ISIP;
import com.calnovo.videoconference.R;
import com.calnovo.videoconference.bean.Account;
import com.calnovo.videoconference.model.Model;
import com.calnovo.videoconference.mvp.BasePresenter;
import com.calnovo.videoconference.sip.BareSIPImpl;
import com.calnovo.videoconference.sip.SIPCallManager;
import com.calnovo.videoconference.sip.SIPModel;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

public class CallPresenter extends BasePresenter<CallActivity> implements ISIP.CallStateListener,
        ISIP.CallTimerListener, SipManager.OnVideoParameterListener {
    private static final int MESSAGE_ENCODE = 100;
    private Handler mEncoderHandler;
    private HandlerThread mEncoderThread;
    private byte[] mEncodeData;

    public CallPresenter(CallActivity view) {
        super(view);
    }

    /**
     * 视频拨号
     *
     * @param number      电话号码
     * @param localLayout 本地视频容器
     * @param videoLayout 远程视频容器
     */
    public void dialVideoConference(String number, FrameLayout localLayout, FrameLayout videoLayout) {
        SIPModel.getSIP(mContext).videoDial(number, localLayout, videoLayout);
    }

    /**
     * 视频接听
     *
     * @param localLayout 本地视频容器
     * @param videoLayout 远程视频容器
     */
    public void answerVideoConference(FrameLayout localLayout, FrameLayout videoLayout) {
        SIPModel.getSIP(mContext).videoAnswer(localLayout, videoLayout);
    }

    @Override
    public void subscribe() {
        // Each of these three registrations has a matching removal in unSubscribe; adding a source
        // here means adding its removal there.
        SIPModel.getSIP(mContext).addCallStateListener(this);
        SIPModel.getSIP(mContext).addCallTimeListener(this);
        SipManager.getInstance().addVideoParameterListener(this);
    }

    @Override
    public void unSubscribe() {
        SIPModel.getSIP(mContext).removeCallStateListener(this);
        SIPModel.getSIP(mContext).removeCallTimeListener(this);
        SipManager.getInstance().removeVideoParameterListener(this);
    }

    /**
     * 视频挂断
     */
    void hangupCall() {
        SIPModel.getSIP(mContext).hangup();
    }

    /**
     * 保存分屏模式
     */
    void saveSplitScreenMode(int splitScreenMode) {
        Model.getLocalData().saveSplitScreenMode(mView, splitScreenMode);
    }

    /**
     * @return 分屏模式
     */
    int getSplitScreenMode() {
        return Model.getLocalData().getSplitScreenMode(mView);
    }

    /**
     * @return 视频编码方案
     */
    String getVideoEncodeSolution() {
        return Model.getLocalData().getVideoEncodeSolution(mContext);
    }

    /**
     * 相机分辨率
     *
     * @return 相机分辨率
     */
    String getCameraResolution(Camera.Parameters params) {
        return Model.getLocalData().getCameraResolution(mView, params);
    }

    /**
     * 视频帧率
     *
     * @return 视频帧率
     */
    int getVideoEncodeRate() {
        return Model.getLocalData().getVideoEncodeRate(mView);
    }

    /**
     * 是否是呼入
     *
     * @return 是否是呼入
     */
    boolean isIncoming() {
        // The null check avoids dereferencing a missing call, and no current call counts as not
        // incoming.
        return SIPModel.getSIP(mView).getCurrentCall() != null && SIPModel.getSIP(mView).getCurrentCall().isIncoming();
    }

    /**
     * @return 本地账户名
     */
    String getLocalAccountName() {
        // Reads the account from BareSIPImpl directly rather than through SIPModel; with no
        // current account the name is an empty string.
        Account account = BareSIPImpl.getInstance().getCurrentAccount();
        if (account == null) {
            return "";
        }
        return account.getUsername();
    }

    /**
     * 获取远程账户名
     *
     * @param observer 接收远程账户名
     */
    void getRemoteAccountName(Observer<String> observer) {
        // Runs the lookup on a new thread and delivers on the main thread so the observer can
        // touch views. Exactly one value is emitted and then completion. With no current account
        // it emits "" without any remote lookup.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                Account account = BareSIPImpl.getInstance().getCurrentAccount();
                String accountName = "";
                if (account != null) {
                    accountName = Model.getRemoteData().getAccountName(account);
                }
                emitter.onNext(accountName);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    @Override
    public void onCallStateChanged(ISIP.CallStateListener.CallState state, Bundle bundle) {
        Log.d("qzw", "[CallPresenter]onCallStateChanged " + state);
        // The switch has no default, so any state not listed leaves the status text unchanged.
        switch (state) {
            case DISCONNECTING:
                // The call record is written once, by SIPCallManager on DISCONNECTED.
                mView.setStatusText(mView.getString(R.string.call_status_idle), mView.getResources().getColor(R.color.serverStatusRegisterFailColor));
                break;
            case DISCONNECTED:
                // The isFinishing check keeps a late DISCONNECTED from toasting or finishing again
                // once the screen is closing.
                if (!mView.isFinishing()) {
                    mView.setStatusText(mView.getString(R.string.call_status_idle), mView.getResources().getColor(R.color.serverStatusRegisterFailColor));
                    Toast.makeText(mView, R.string.toast_call_ended, Toast.LENGTH_LONG).show();
                    mView.finish();
                }
                break;
            // CONNECTING, ALERTING and DIALING all show the same ringing text in the registering
            // color.
            case CONNECTING:
                mView.setStatusText(mView.getString(R.string.call_status_ringing), mView.getResources().getColor(R.color.serverStatusRegisteringColor));
                break;
            case ALERTING:
                mView.setStatusText(mView.getString(R.string.call_status_ringing), mView.getResources().getColor(R.color.serverStatusRegisteringColor));
                break;
            case DIALING:
                mView.setStatusText(mView.getString(R.string.call_status_ringing), mView.getResources().getColor(R.color.serverStatusRegisteringColor));
                break;
        }
    }

    @Override
    public void onCallTimeChanged(int callTime) {
        // Each timer tick replaces the status text with the formatted time in white, overwriting
        // any ringing text.
        String timeStr = SIPCallManager.formatConferenceTime(callTime);
        mView.setStatusText(timeStr, mView.getResources().getColor(R.color.colorWhite));
    }

    @Override
    public void onUpdate(VideoParameter videoParameter) {
        // Forwards each statistics update unchanged to the activity.
        mView.refreshVideoParameter(videoParameter);
    }

    /**
     * Completion of an empty Observable is delivered on the shared single-thread scheduler, so
     * setMicrophoneMute runs there and not on the caller's thread, and successive calls apply in
     * the order they were made.
     */
    void setMute(final boolean mute) {
        Observable.empty().observeOn(Schedulers.single())
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        ((AudioManager) mView.getSystemService(Context.AUDIO_SERVICE)).setMicrophoneMute(mute);
                    }
                }).subscribe();
    }
}
