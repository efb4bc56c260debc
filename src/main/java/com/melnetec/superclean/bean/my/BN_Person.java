package com.melnetec.superclean.bean.my;

/** The user the server made for this install. */
public class BN_Person {

    private String uid;
    private String token;
    private String createTime;

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public String getCreateTime() {
        return createTime;
    }
}
