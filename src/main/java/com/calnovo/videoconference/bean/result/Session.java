package com.calnovo.videoconference.bean.result;

/**
 * Answer of POST /api/sessions: {"token": ...}.
 */
public class Session {
    private String token;

    public String getToken() {
        return token;
    }
}
