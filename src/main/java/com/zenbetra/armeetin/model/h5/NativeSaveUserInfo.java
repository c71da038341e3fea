/*
 * Carries a user, the user's detail and a token string. It has only the implicit no-argument
 * constructor, so all three fields start null and are filled through the setters.
 */
package com.zenbetra.armeetin.model.h5;

import com.zenbetra.armeetin.model.MUser;
import com.zenbetra.armeetin.model.MUserDetail;

public class NativeSaveUserInfo {
    private MUser user;
    private MUserDetail userDatail;
    private String token;

    public MUser getUser() {
        return user;
    }

    public void setUser(MUser user) {
        this.user = user;
    }

    public MUserDetail getUserDatail() {
        return userDatail;
    }

    public void setUserDatail(MUserDetail userDatail) {
        this.userDatail = userDatail;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
