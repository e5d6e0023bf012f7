/*
 * Plain record of one call: direction, number, start and end values, duration in seconds and a
 * video flag. No method checks or derives one field from another.
 */
package com.evvonia;

public class SipCall {
    /**
     * A new record counts as incoming until setIncoming(false) is called.
     */
    private boolean incoming = true;
    private long startDate = 0L;
    private String number;
    private long endDate = 0L;
    /**
     * Not computed from the start and end values; it holds only what a caller sets.
     */
    private int seconds = 0;
    private boolean video;

    public boolean isIncoming() {
        return incoming;
    }

    public void setIncoming(boolean incoming) {
        this.incoming = incoming;
    }

    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public long getEndDate() {
        return endDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public int getSeconds() {
        return seconds;
    }

    public void setSeconds(int seconds) {
        this.seconds = seconds;
    }

    public boolean isVideo() {
        return video;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }
}
