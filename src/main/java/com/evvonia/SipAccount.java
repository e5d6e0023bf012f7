/*
 * Holds one SIP account's settings as strings and renders them through generateBareSIPAor into a
 * single account line. The line is a bracketed sip URI, then the auth credentials, then every
 * optional setting that is non-null and non-empty as a ;name=value parameter. Setters only store
 * values; nothing is validated or escaped, so a value containing ';' or '>' lands in the line as
 * written. The output order is fixed by that method, not by the order in which setters were
 * called.
 */
package com.evvonia;

public class SipAccount {
    private String username;
    private String password;
    private String domain;
    private boolean defaultRegister;
    /**
     * The only optional setting placed inside the angle brackets, as a URI parameter; all others
     * follow the closing bracket.
     */
    private String transport;
    /**
     * Passed through unchanged, so the list separator is whatever the caller supplies.
     */
    private String audioCodes;   // Audio codecs, in order.
    private String videoCodes; // Video codecs, in order.
    private String pTime; // RTP packetization time.
    private String answerMode; // Incoming call auto-answer behavior.
    private String mediaEnc; // Media encryption.
    private String mediaNat; // Media NAT traversal.
    private String sipNat;   // SIP NAT traversal.
    private String outbound; // An outbound proxy to use.
    private String outbound2; // Second outbound proxy.
    private String regInt; // Registration interval.
    private String pubInt; // Publish interval.
    private String regQ; // Registration quality weighting.
    private String rtpKeep;  // RTP keepalive.
    private String stunUser;  // The username to be passed to a STUN or TURN server.
    private String stunPass;  // The password to be passed to a STUN or TURN server.
    private String stunServer;  // The STUN or TURN server.

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getDomain() {
        return domain;
    }

    public boolean isDefaultRegister() {
        return defaultRegister;
    }

    public void setDefaultRegister(boolean defaultRegister) {
        this.defaultRegister = defaultRegister;
    }

    public String getTransport() {
        return transport;
    }

    public void setTransport(String transport) {
        this.transport = transport;
    }

    public String getAnswerMode() {
        return answerMode;
    }

    public void setAnswerMode(String answerMode) {
        this.answerMode = answerMode;
    }

    public String getAudioCodes() {
        return audioCodes;
    }

    public void setAudioCodes(String audioCodes) {
        this.audioCodes = audioCodes;
    }

    public String getVideoCodes() {
        return videoCodes;
    }

    public void setVideoCodes(String videoCodes) {
        this.videoCodes = videoCodes;
    }

    public String getpTime() {
        return pTime;
    }

    public void setpTime(String pTime) {
        this.pTime = pTime;
    }

    public String getOutbound() {
        return outbound;
    }

    public void setOutbound(String outbound) {
        this.outbound = outbound;
    }

    public String getOutbound2() {
        return outbound2;
    }

    public void setOutbound2(String outbound2) {
        this.outbound2 = outbound2;
    }

    public String getMediaEnc() {
        return mediaEnc;
    }

    public void setMediaEnc(String mediaEnc) {
        this.mediaEnc = mediaEnc;
    }

    public String getMediaNat() {
        return mediaNat;
    }

    public void setMediaNat(String mediaNat) {
        this.mediaNat = mediaNat;
    }

    public String getRegInt() {
        return regInt;
    }

    public void setRegInt(String regInt) {
        this.regInt = regInt;
    }

    public String getPubInt() {
        return pubInt;
    }

    public void setPubInt(String pubInt) {
        this.pubInt = pubInt;
    }

    public String getRegQ() {
        return regQ;
    }

    public void setRegQ(String regQ) {
        this.regQ = regQ;
    }

    public String getRtpKeep() {
        return rtpKeep;
    }

    public void setRtpKeep(String rtpKeep) {
        this.rtpKeep = rtpKeep;
    }

    public String getSipNat() {
        return sipNat;
    }

    public void setSipNat(String sipNat) {
        this.sipNat = sipNat;
    }

    public String getStunUser() {
        return stunUser;
    }

    public void setStunUser(String stunUser) {
        this.stunUser = stunUser;
    }

    public String getStunPass() {
        return stunPass;
    }

    public void setStunPass(String stunPass) {
        this.stunPass = stunPass;
    }

    public String getStunServer() {
        return stunServer;
    }

    public void setStunServer(String stunServer) {
        this.stunServer = stunServer;
    }

    /**
     * Example: username u, domain host, transport udp, password p and pTime 20, with all else
     * unset, gives <sip:u@host;transport=udp>;auth_user=u;auth_pass=p;ptime=20.
     */
    public String generateBareSIPAor() {
        StringBuilder builder = new StringBuilder();
        builder.append("<sip:");
        // Username, domain and password are appended without a check. A null one therefore appears
        // as the text null, which is what StringBuilder.append does with a null String.
        builder.append(username);
        builder.append("@");
        builder.append(domain);

        // An empty transport is treated like null, leaving the URI as just user@domain.
        if (null != transport && !transport.isEmpty()) {
            builder.append(";transport=");
            builder.append(transport);
        }

        builder.append(">");
        // The same username doubles as the authentication user; there is no separate auth name
        // field.
        builder.append(";auth_user=");
        builder.append(username);
        builder.append(";auth_pass=");
        builder.append(password);

        // From here on, each setting is skipped when null or empty, so an empty string and an
        // unset field give the same line.
        if (null != audioCodes && !audioCodes.isEmpty()) {
            builder.append(";audio_codecs=");
            builder.append(audioCodes);
        }

        if (null != videoCodes && !videoCodes.isEmpty()) {
            builder.append(";video_codecs=");
            builder.append(videoCodes);
        }

        if (null != pTime && !pTime.isEmpty()) {
            builder.append(";ptime=");
            builder.append(pTime);
        }

        if (null != answerMode && !answerMode.isEmpty()) {
            builder.append(";answermode=");
            builder.append(answerMode);
        }

        if (null != mediaEnc && !mediaEnc.isEmpty()) {
            builder.append(";mediaenc=");
            builder.append(mediaEnc);
        }

        if (null != mediaNat && !mediaNat.isEmpty()) {
            builder.append(";medianat=");
            builder.append(mediaNat);
        }

        // Outbound proxies are always written in the order outbound, then outbound2, and either
        // may appear without the other.
        if (null != outbound && !outbound.isEmpty()) {
            builder.append(";outbound=");
            builder.append(outbound);
        }

        if (null != outbound2 && !outbound2.isEmpty()) {
            builder.append(";outbound2=");
            builder.append(outbound2);
        }

        // Intervals and weights are copied as text, so any unit or number format is the caller's
        // choice.
        if (null != regInt && !regInt.isEmpty()) {
            builder.append(";regint=");
            builder.append(regInt);
        }

        if (null != pubInt && !pubInt.isEmpty()) {
            builder.append(";pubint=");
            builder.append(pubInt);
        }

        if (null != regQ && !regQ.isEmpty()) {
            builder.append(";regq=");
            builder.append(regQ);
        }

        if (null != rtpKeep && !rtpKeep.isEmpty()) {
            builder.append(";rtpkeep=");
            builder.append(rtpKeep);
        }

        if (null != sipNat && !sipNat.isEmpty()) {
            builder.append(";sipnat=");
            builder.append(sipNat);
        }

        // The STUN/TURN user, password and server are independent: each is written if set, even
        // when the others are not.
        if (null != stunUser && !stunUser.isEmpty()) {
            builder.append(";stunuser=");
            builder.append(stunUser);
        }

        if (null != stunPass && !stunPass.isEmpty()) {
            builder.append(";stunpass=");
            builder.append(stunPass);
        }

        if (null != stunServer && !stunServer.isEmpty()) {
            builder.append(";stunserver=");
            builder.append(stunServer);
        }

        return builder.toString();
    }
}
