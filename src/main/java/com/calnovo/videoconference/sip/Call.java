/*
 * Plain record of one call: direction, local account, start time, duration, peer name and number,
 * plus missed, video and conference flags. BareSIPImpl fills it while the call runs, and
 * SIPCallManager copies it into a CallRecord when the call ends.
 */
package com.calnovo.videoconference.sip;

import android.content.Context;

public class Call {

    /**
     * Defaults to incoming; outgoing dials set it to false explicitly.
     */
    private boolean incoming = true;//是否是呼入通话
    private String localAccount;//呼叫使用的本地账号
    /**
     * Holds milliseconds since the epoch for outgoing calls; incoming calls leave it at 0.
     */
    private long date;//通话拨打的时刻
    private int period = 0;//通话时长,秒为单位
    private String name;//通话联系人名字
    private String number;//通话方号码
    private boolean missed = false;//是否是未接通话
    private boolean video = false;//是否是视频通话
    private boolean conference = false;//是否是会议

    public boolean isConference() {
        return conference;
    }

    public void setConference(boolean conference) {
        this.conference = conference;
    }


    public boolean isIncoming() {
        return incoming;
    }

    public void setIncoming(boolean incoming) {
        this.incoming = incoming;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public int getPeriod() {
        return period;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(Context context, String number) {
        this.number = number;
    }


    public boolean isMissed() {
        return missed;
    }

    /**
     * Set true on an incoming call and cleared once the call goes active, so an unanswered
     * incoming call stays missed.
     */
    public void setMissed(boolean missed) {
        this.missed = missed;
    }

    public boolean isVideo() {
        return video;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }

    public String getLocalAccount() {
        return localAccount;
    }

    public void setLocalAccount(String localAccount) {
        this.localAccount = localAccount;
    }
}
