/* Stand-in for the DeepSea game SDK (sign-in and billing are not rebuilt here): a login's result. */
package com.deepsea.login;

public class LoginResult {
    private final String uid;
    private final String uname;

    public LoginResult(String uid, String uname) {
        this.uid = uid;
        this.uname = uname;
    }

    public String getUid() {
        return uid;
    }

    public String getUname() {
        return uname;
    }
}
