/*
 * Plain holder for one set of video statistics in two mirrored groups, rec and send, each with
 * lost packets, bit rate and frame rate. No method computes or checks a value, and unset fields
 * read as zero.
 */
package com.evvonia;

public class VideoParameter {
    /**
     * Lost packets are floats, unlike the int bit and frame rates, so fractional values can be
     * stored.
     */
    private float recLostPackets;
    private int recBitRate;
    private int recFrameRate;
    /**
     * Send-side counterpart of the rec fields above, with the same types.
     */
    private float sendLostPackets;
    private int sendBitRate;
    private int sendFrameRate;


    public float getSendLostPackets() {
        return sendLostPackets;
    }

    public void setSendLostPackets(float sendLostPackets) {
        this.sendLostPackets = sendLostPackets;
    }

    public int getSendBitRate() {
        return sendBitRate;
    }

    public void setSendBitRate(int sendBitRate) {
        this.sendBitRate = sendBitRate;
    }

    public int getSendFrameRate() {
        return sendFrameRate;
    }

    public void setSendFrameRate(int sendFrameRate) {
        this.sendFrameRate = sendFrameRate;
    }

    public float getRecLostPackets() {
        return recLostPackets;
    }

    public void setRecLostPackets(float recLostPackets) {
        this.recLostPackets = recLostPackets;
    }

    public int getRecBitRate() {
        return recBitRate;
    }

    public void setRecBitRate(int recBitRate) {
        this.recBitRate = recBitRate;
    }

    public int getRecFrameRate() {
        return recFrameRate;
    }

    public void setRecFrameRate(int recFrameRate) {
        this.recFrameRate = recFrameRate;
    }
}
