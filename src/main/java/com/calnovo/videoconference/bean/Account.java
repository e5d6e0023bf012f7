/*
 * Holds one SIP account: credentials, a display alias, a default-registration flag and a set of
 * optional advanced settings, all kept as strings. getName picks a label to show, and
 * generateBareSIPAor flattens the fields into one address-of-record line. In that line the
 * transport sits inside the angle brackets, and each other non-empty setting follows them as a
 * ;key=value parameter. Serializable lets instances travel whole through Java serialization.
 */
package com.calnovo.videoconference.bean;

import java.io.Serializable;

/**
 * 用户信息
 *
 */
public class Account implements Serializable{
    /**
     * Fixed serialization version; changing it stops earlier serialized instances from
     * deserializing.
     */
    private static final long serialVersionUID = 903326388307902354L;
    /**
     * Boxed Long, so it may be null, as it is after the no-argument constructor.
     */
    private Long id;
    private String username;
    private String password;
    private String domain;
    private String alias;
    /**
     * Primitive, so it is false after the no-argument constructor.
     */
    private boolean defaultRegister;

	//以下为高级设置字段
    private String transport;//Transport 网络和传输协议
    private String answerMode;//Answer Mode 接听模式
    private String audioCodes;//Audio Codecs 音频编码格式
    private String videoCodes;//Video Codecs 视频编码格式
    private String pTime;//Audio ptime 音频包的时间间隔
    private String outbound;//Outbound Proxy
    private String outbound2;
    private String mediaEnc;//Media Encryption 音/视频加密
    private String mediaNat;//Media NAT Traversal 穿越NAT方式
    private String regInt;//Register Interval 注册间隔
    private String pubInt;//Publication Interval 发布间隔
    private String regQ;//Registration Quality
    private String rtpKeep;//使用RTP来保活NAT
    private String sipNat;//使用SIP方法来保活NAT
    private String stunUser;//STUN & TURN认证信息
    private String stunPass;
    private String stunServer; //STUN & TURN服务器地址

    /**
     * Parameters follow a different order from the field declarations: alias is second, before
     * username, and defaultRegister is last, so positional calls must follow this signature, not
     * the field list.
     */
    public Account(Long id, String alias, String username, String password, String domain,
                   String transport, String answerMode, String audioCodes,
                   String videoCodes, String pTime, String outbound, String outbound2,
                   String mediaEnc, String mediaNat, String regInt, String pubInt, String regQ,
                   String rtpKeep, String sipNat, String stunUser, String stunPass, String stunServer,
                   boolean defaultRegister) {
        this.id = id;
        this.alias = alias;
        this.username = username;
        this.password = password;
        this.domain = domain;
        this.transport = transport;
        this.answerMode = answerMode;
        this.audioCodes = audioCodes;
        this.videoCodes = videoCodes;
        this.pTime = pTime;
        this.outbound = outbound;
        this.outbound2 = outbound2;
        this.mediaEnc = mediaEnc;
        this.mediaNat = mediaNat;
        this.regInt = regInt;
        this.pubInt = pubInt;
        this.regQ = regQ;
        this.rtpKeep = rtpKeep;
        this.sipNat = sipNat;
        this.stunUser = stunUser;
        this.stunPass = stunPass;
        this.stunServer = stunServer;
        this.defaultRegister = defaultRegister;
    }

    /**
     * Leaves every reference field null and defaultRegister false; set username and domain before
     * calling generateBareSIPAor, which otherwise writes the text "null" for each, as
     * StringBuilder does for a null String.
     */
    public Account() {
    }

    public Long getId() {
        return id;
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

    public void setId(Long id) {
        this.id = id;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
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

    /**
     * The accessor pair is spelled PTime with a capital P while the field is pTime.
     */
    public String getPTime() {
        return pTime;
    }

    public void setPTime(String pTime) {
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

    public boolean getDefaultRegister() {
        return defaultRegister;
    }

    public void setDefaultRegister(boolean defaultRegister) {
        this.defaultRegister = defaultRegister;
    }

    /**
     * 获取账号名称，优先返回别名
     */
    public String getName() {
        // Uses the alias only when it is non-null and non-empty; for example alias "" with
        // username "1001" yields "1001". With no alias and a null username, it returns null.
        return getAlias()!=null && !getAlias().isEmpty()? getAlias() : getUsername();
    }

    /**
     * Output order is fixed: the bracketed sip URI, then audio and video codecs, ptime, answer
     * mode, media encryption, media NAT, both outbound proxies, the intervals, registration
     * quality, keep-alive and STUN settings. Any optional field that is null or empty is skipped.
     * Example: username 1001, domain d, transport udp, pTime 20 and the rest empty give
     * "<sip:1001@d;transport=udp>;ptime=20".
     */
    public String generateBareSIPAor() {
        StringBuilder builder = new StringBuilder();
        builder.append("<sip:");
        builder.append(username);
        builder.append("@");
        builder.append(domain);

        // Transport is the only optional setting placed inside the angle brackets, as a URI
        // parameter.
        if (transport != null && !transport.isEmpty()) {
            builder.append(";transport=");
            builder.append(transport);
        }

        // Closing the bracket here separates the URI from the account parameters that follow.
        builder.append(">");

        // Codec lists are appended exactly as stored, with no reformatting, so their own
        // separators pass straight through.
        if (audioCodes != null && !audioCodes.isEmpty()) {
            builder.append(";audio_codecs=");
            builder.append(audioCodes);
        }

        if (videoCodes != null && !videoCodes.isEmpty()) {
            builder.append(";video_codecs=");
            builder.append(videoCodes);
        }

        if (pTime != null && !pTime.isEmpty()) {
            builder.append(";ptime=");
            builder.append(pTime);
        }

        if (answerMode != null && !answerMode.isEmpty()) {
            builder.append(";answermode=");
            builder.append(answerMode);
        }

        if (mediaEnc != null && !mediaEnc.isEmpty()) {
            builder.append(";mediaenc=");
            builder.append(mediaEnc);
        }

        if (mediaNat != null && !mediaNat.isEmpty()) {
            builder.append(";medianat=");
            builder.append(mediaNat);
        }

        // The two outbound proxies are checked independently; outbound2 appears even when outbound
        // is empty.
        if (outbound != null && !outbound.isEmpty()) {
            builder.append(";outbound=");
            builder.append(outbound);
        }

        if (outbound2 != null && !outbound2.isEmpty()) {
            builder.append(";outbound2=");
            builder.append(outbound2);
        }

        // Interval values are strings, so no numeric range is checked here; whatever text is
        // stored is emitted.
        if (regInt != null && !regInt.isEmpty()) {
            builder.append(";regint=");
            builder.append(regInt);
        }

        if (pubInt != null && !pubInt.isEmpty()) {
            builder.append(";pubint=");
            builder.append(pubInt);
        }

        if (regQ != null && !regQ.isEmpty()) {
            builder.append(";regq=");
            builder.append(regQ);
        }

        // rtpKeep and sipNat are independent checks, so both keep-alive parameters may appear
        // together.
        if (rtpKeep != null && !rtpKeep.isEmpty()) {
            builder.append(";rtpkeep=");
            builder.append(rtpKeep);
        }

        if (sipNat != null && !sipNat.isEmpty()) {
            builder.append(";sipnat=");
            builder.append(sipNat);
        }

        if (stunUser != null && !stunUser.isEmpty()) {
            builder.append(";stunuser=");
            builder.append(stunUser);
        }

        // Each STUN value is its own parameter, so a user set without a password produces only
        // ;stunuser=.
        if (stunPass != null && !stunPass.isEmpty()) {
            builder.append(";stunpass=");
            builder.append(stunPass);
        }

        if (stunServer != null && !stunServer.isEmpty()) {
            builder.append(";stunserver=");
            builder.append(stunServer);
        }

        // Nothing follows the last parameter, and an account with no optional settings yields just
        // "<sip:user@domain>".
        return builder.toString();
    }
}
