/*
 * Gson-mapped login result. Its fields are filled by reflection from the server's JSON and read
 * through getters, and only mLogInType can be set after parsing. Primitive fields default to false
 * or 0 when absent, while the boxed isReg stays null and info keeps its raw JSON tree.
 */
package com.auth.app16.cores.data_clzz;

import com.google.gson.JsonElement;

/** A logged-in user as every login endpoint returns it; info is the signed ticket {userid, time, sign, msg}. */
public class AuthUser {
    private String user;
    private String userid;
    private String token;
    private boolean isRegister;
    private Integer isReg;
    private String mLogInType;
    private String tips;
    private int vipIndex;
    private int mYz;
    private JsonElement info;

    public String getUser() {
        return user;
    }

    public String getUserid() {
        return userid;
    }

    public String getToken() {
        return token;
    }

    public boolean isRegister() {
        return isRegister;
    }

    public Integer isReg() {
        return isReg;
    }

    public String getMLogInType() {
        return mLogInType;
    }

    public void setMLogInType(String mLogInType) {
        this.mLogInType = mLogInType;
    }

    public String getTips() {
        return tips;
    }

    public int getVipIndex() {
        return vipIndex;
    }

    public int getMYz() {
        return mYz;
    }
}
