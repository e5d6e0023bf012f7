/*
 * Connects the main screen to the SIP layer and turns SIP events into screen updates. subscribe
 * and unSubscribe add and remove this presenter as both the register and the call-state listener,
 * so they are meant to be called as a pair. registerServer picks the stored default account,
 * applies the locally stored codec settings and registers it. Incoming-call events either
 * auto-answer by opening the call activity or show the incoming-call view, and disconnect events
 * hide that view. Register-state events become a status text with a matching colour.
 */
package com.calnovo.videoconference.contract;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;

import com.calnovo.sipcall.sip.ISIP;
import com.calnovo.videoconference.R;
import com.calnovo.videoconference.bean.Account;
import com.calnovo.videoconference.bean.AccountDao;
import com.calnovo.videoconference.contract.call.CallActivity;
import com.calnovo.videoconference.model.Model;
import com.calnovo.videoconference.mvp.BasePresenter;
import com.calnovo.videoconference.sip.SIPModel;

import java.util.List;

public class MainPresenter extends BasePresenter<MainActivity> implements ISIP.RegisterListener, ISIP.CallStateListener {

    public MainPresenter(MainActivity view) {
        super(view);
    }

    @Override
    public void subscribe() {
        // Callbacks arrive for as long as this same instance stays added, until unSubscribe
        // removes it.
        SIPModel.getSIP(mContext).addRegisterListener(this);
        SIPModel.getSIP(mContext).addCallStateListener(this);
    }

    @Override
    public void unSubscribe() {
        SIPModel.getSIP(mContext).removeRegisterListener(this);
        SIPModel.getSIP(mContext).removeCallStateListener(this);
    }

    void registerServer() {
        // Only accounts with DefaultRegister set are considered. If several match, the first one
        // returned by the query is used. A null or empty result returns without registering
        // anything.
        List<Account> list = getDaoSession().getAccountDao().queryBuilder().where(AccountDao.Properties.DefaultRegister.eq(true)).list();
        if (list == null || list.isEmpty()) {
            return;
        }
        Account account = list.get(0);
        // Codec lists are read from local settings each time registration runs, so codec changes
        // made after the account was saved take effect on the next registration.
        account.setAudioCodes(Model.getLocalData().getAudioCode(mContext));
        account.setVideoCodes(Model.getLocalData().getVideoCode(mContext));
        SIPModel.getSIP(mContext).register(account);
    }

    String getCameraResolution(Camera.Parameters parameters) {
        return Model.getLocalData().getCameraResolution(mView, parameters);
    }

    void saveCameraResolution(String value) {
        Model.getLocalData().saveCameraResolution(mView, value);
    }

    @Override
    public void onCallStateChanged(ISIP.CallStateListener.CallState state, Bundle extra) {
        switch (state) {
            // Both disconnect states fall through to the same call, so the incoming view is hidden
            // as soon as hang-up starts.
            case DISCONNECTED: //检测到挂断，可能是取消呼叫，也可能是呼叫后通话结束, 或者是被挂断
            case DISCONNECTING: //挂断过程中
                mView.dismissIncomingCallView(false);
                break;
            case INCOMING: //来电
                // With auto answer on, the incoming view is never shown and the call activity
                // opens directly.
                boolean autoAnswer = Model.getLocalData().getAutoAnswer(mView);
                if (autoAnswer) {
                    answer();
                } else {
                    //显示
                    mView.showIncomingCallView(SIPModel.getSIP(mView).getCurrentCall().getNumber());
                }
                break;
            default:
                break;
        }
    }

    void answer() {
        // The call activity receives the current call's number and an answer flag. The same path
        // serves both auto answer and a manual answer.
        Intent intent = new Intent(mView, CallActivity.class);
        intent.putExtra("intent_extra_call_number", SIPModel.getSIP(mView).getCurrentCall().getNumber());
        intent.putExtra("intent_extra_answer_call", true);
        mView.startActivity(intent);
    }

    void hangup() {
        // The incoming view is not hidden here; onCallStateChanged hides it once a DISCONNECTING
        // or DISCONNECTED state arrives.
        SIPModel.getSIP(mView).hangup();
    }

    @Override
    public void onRegisterStateChanged(ISIP.RegisterListener.RegisterState status) {
        switch (status) {
            case UNREGISTER:
                mView.setSipServerRegisterStatusText(mView.getString(R.string.main_server_unregister), mView.getResources().getColor(R.color.serverStatusUnregisterColor));
                break;
            case REGISTERING:
                mView.setSipServerRegisterStatusText(mView.getString(R.string.main_server_registering), mView.getResources().getColor(R.color.serverStatusRegisteringColor));
                break;
            case REGISTER_SUCCESS:
                // On success, the username of the account the SIP layer currently holds is shown
                // in parentheses, for example "<success text>(1001)".
                mView.setSipServerRegisterStatusText(mView.getString(R.string.main_server_register_success) + "(" + SIPModel.getSIP(mContext).getCurrentAccount().getUsername() +")", mView.getResources().getColor(R.color.serverStatusRegisterSuccessColor));
                break;
            case REGISTER_FAIL:
                mView.setSipServerRegisterStatusText(mView.getString(R.string.main_server_register_fail), mView.getResources().getColor(R.color.serverStatusRegisterFailColor));
                break;
            default:
                break;
        }
    }
}
