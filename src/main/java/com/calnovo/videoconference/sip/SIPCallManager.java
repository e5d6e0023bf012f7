/*
 * Reacts to call state for the whole app: it plays the ringtone on incoming calls, stops it when
 * the call connects or ends, and stores a CallRecord in the database on disconnect. It also opens
 * the call screen for outgoing video calls and formats elapsed seconds for display. init must run
 * before getInstance returns anything but null.
 */
package com.calnovo.videoconference.sip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import cn.evvonia.sip.helper.RingPlayer;

import com.calnovo.sipcall.sip.ISIP;
import com.calnovo.videoconference.MyApplication;
import com.calnovo.videoconference.R;
import com.calnovo.videoconference.bean.CallRecord;
import com.calnovo.videoconference.contract.call.CallActivity;

public class SIPCallManager implements ISIP.CallStateListener {
    private static volatile SIPCallManager mInstance;
    private Context mContext;

    private SIPCallManager(Context context) {
        this.mContext = context;
        // Registering here is what ties ringing and record saving to the SIP call events.
        SIPModel.getSIP(mContext).addCallStateListener(this);
    }

    public static void init(Context context) {
        // Each call builds a new instance, which registers its own listener.
        mInstance = new SIPCallManager(context);
    }

    public static SIPCallManager getInstance() {
        return mInstance;
    }


    public boolean videoCall(Activity activity, String number) {
        // Refuses with a toast unless registration has succeeded.
        if (SIPModel.getSIP(mContext).getRegisterState() != ISIP.RegisterListener.RegisterState.REGISTER_SUCCESS) {
            Toast.makeText(activity, mContext.getString(R.string.toast_dial_number_no_server), Toast.LENGTH_SHORT).show();
            return false;
        }
        // Launches CallActivity with the number only when no call is tracked; the method returns
        // true only in that case.
        if (SIPModel.getSIP(mContext).getCurrentCall() == null) {
            Intent intent = new Intent(activity, CallActivity.class);
            intent.putExtra("intent_extra_call_number", number);
            activity.startActivity(intent);
            return true;
        }
        return false;
    }


    /**
     * Formats seconds as mm:ss and adds an unpadded hour prefix from one hour up. For example, 65
     * gives 01:05; 3725 is hour 1, minute 2, second 5, so it gives 1:02:05; and 0 gives 00:00.
     */
    public static String formatCallTime(int second){

        String time = "00:00";
        //先将int型的时间转为时分秒
        int hour = second / 3600;
        int minute = (second - hour * 3600) / 60;
        int seconds = second % 60;

        if (second != 0) {
            String seconds_str;
            if(seconds < 10){
                seconds_str = ":0"+seconds;
            }else{
                seconds_str = ":"+seconds;
            }
            if(minute < 10){
                time = "0"+minute+seconds_str;
            }else{
                time = minute+seconds_str;
            }
            if(hour != 0){
                time = hour+":"+time;
            }
        }
        return time;
    }

    /**
     * Always three fields, with spaces around the colons and hours padded below ten. For example,
     * 3725 gives 01 : 02 : 05 and 0 gives 00 : 00 : 00.
     */
    public static String formatConferenceTime(int second){
        String time = "00 : 00 : 00";
        //先将int型的时间转为时分秒
        int hour = second / 3600;
        int minute = (second - hour * 3600) / 60;
        int seconds = second % 60;

        if (second != 0) {
            String seconds_str;
            if(seconds < 10){
                seconds_str = " : 0"+seconds;
            }else{
                seconds_str = " : "+seconds;
            }
            if(minute < 10){
                time = "0"+minute+seconds_str;
            }else{
                time = minute+seconds_str;
            }

            if(hour < 10){
                time = "0"+hour+" : "+time;
            }else{
                time = hour+" : "+time;
            }
        }
        return time;
    }

    /**
     * Relies on BareSIPImpl still tracking the call at DISCONNECTED, which it forwards only while
     * mCall is set. The start time is back-computed from the duration: a 90-second call ending now
     * is dated now minus 90000 ms.
     */
    private void saveCallRecord() {
        //保存一条通话记录
        Call call = SIPModel.getSIP(mContext).getCurrentCall();

        CallRecord callRecord = new CallRecord();
        callRecord.setDate(System.currentTimeMillis() - call.getPeriod() * 1000);
        callRecord.setPeriod(call.getPeriod());
        callRecord.setIncoming(call.isIncoming());
        callRecord.setMissed(call.isMissed());
        callRecord.setNumber(call.getNumber());
        callRecord.setVideo(call.isVideo());
        callRecord.setLocal(call.getLocalAccount());
        callRecord.setName(call.getName());

        MyApplication myApplication = (MyApplication) mContext.getApplicationContext();
        myApplication.getDaoSession().getCallRecordDao().insert(callRecord);
    }

    @Override
    public void onCallStateChanged(CallState state, Bundle extras) {
        Log.d("qzw", "[SIPCallManager]onCallStateChanged " + state);
        // Ringing starts only on INCOMING; ACTIVE, CONNECTING, DISCONNECTING and DISCONNECTED all
        // stop it, and only DISCONNECTED saves a record.
        switch (state) {
            case IDLE:
                break;
            case ACTIVE:
                RingPlayer.stop();
                break;
            case CONNECTING:
                RingPlayer.stop();
                break;
            case DIALING:
                break;
            case DISCONNECTING:
                RingPlayer.stop();
                break;
            case DISCONNECTED:
                RingPlayer.stop();
                saveCallRecord();
                break;
            case INCOMING:
                RingPlayer.start(mContext);
                break;
        }
    }

}
