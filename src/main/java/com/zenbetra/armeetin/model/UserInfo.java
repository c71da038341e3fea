/*
 * Holds an MUser and its MUserDetail together, with the same fields as MyInfo but no completeness
 * check. The empty constructor leaves both null.
 */
package com.zenbetra.armeetin.model;

public class UserInfo {

    private MUser mUser;
    private MUserDetail mDetil;

    public UserInfo(MUser mUser, MUserDetail mDetil) {
        this.mUser = mUser;
        this.mDetil = mDetil;
    }
    public UserInfo(){

    }

    public MUser getmUser() {
        return mUser;
    }

    public void setmUser(MUser mUser) {
        this.mUser = mUser;
    }

    public MUserDetail getmDetil() {
        return mDetil;
    }

    public void setmDetil(MUserDetail mDetil) {
        this.mDetil = mDetil;
    }

}
