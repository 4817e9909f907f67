package com.veltetor.account.model;

/**
 * An account as the account server hands it out after a sign-in: its ids, the session values
 * (token, sec) and the names to show.
 */
public class User {

    private final String uid;
    private final String passid;
    private final String token;
    private final String sec;
    private final String username;
    private final String nickname;

    public User(String uid, String passid, String token, String sec, String username, String nickname) {
        this.uid = uid;
        this.passid = passid;
        this.token = token;
        this.sec = sec;
        this.username = username;
        this.nickname = nickname;
    }

    public String getUid() {
        return uid;
    }

    public String getPassid() {
        return passid;
    }

    public String getToken() {
        return token;
    }

    public String getSec() {
        return sec;
    }

    public String getUsername() {
        return username;
    }

    public String getNickname() {
        return nickname;
    }
}
