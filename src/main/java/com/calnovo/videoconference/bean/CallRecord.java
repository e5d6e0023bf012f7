/*
 * Plain holder for one call-history entry, read and written field by field by CallRecordDao. The
 * full constructor's parameter order is the column order CallRecordDao.readEntity relies on. The
 * boolean getters are named getX rather than isX, and CallRecordDao calls them by those names.
 */
package com.calnovo.videoconference.bean;

/**
 * 通话记录, stored by CallRecordDao.
 */
public class CallRecord {
    /**
     * Null until the record is inserted; a null id lets SQLite choose the row id, and
     * CallRecordDao.updateKeyAfterInsert then stores it here.
     */
    private Long id;
    private long date;//通话拨打的时刻
    private int period;//通话时长,秒为单位
    private boolean incoming;//是否是呼入通话
    private boolean missed;//是否是未接通话
    private String number;//通话方号码
    private boolean video;//是否是视频通话
    private String local;//呼叫使用的本地账号
    private String name;//通话联系人名字

    public CallRecord(Long id, long date, int period, boolean incoming, boolean missed,
                      String number, boolean video, String local, String name) {
        this.id = id;
        this.date = date;
        this.period = period;
        this.incoming = incoming;
        this.missed = missed;
        this.number = number;
        this.video = video;
        this.local = local;
        this.name = name;
    }

    /**
     * Leaves id, number, local and name null, and date, period and the three flags at 0 or false;
     * the DAO stores these defaults exactly as they are.
     */
    public CallRecord() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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

    public boolean getIncoming() {
        return incoming;
    }

    public void setIncoming(boolean incoming) {
        this.incoming = incoming;
    }

    public boolean getMissed() {
        return missed;
    }

    public void setMissed(boolean missed) {
        this.missed = missed;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public boolean getVideo() {
        return video;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }

    public String getLocal() {
        return local;
    }

    public void setLocal(String local) {
        this.local = local;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
