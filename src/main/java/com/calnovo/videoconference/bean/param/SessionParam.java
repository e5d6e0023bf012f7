/*
 * Plain holder with a getter and setter for each of the two request fields. Nothing is checked, so
 * either field may be null when sent.
 */
package com.calnovo.videoconference.bean.param;

/**
 * Body of POST /api/sessions: {"login": ..., "password": ...}.
 */
public class SessionParam {
    private String login;
    private String password;

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
