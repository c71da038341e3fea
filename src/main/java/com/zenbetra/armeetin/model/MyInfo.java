/*
 * Bundles an MUser with its MUserDetail and reports whether the user's basic profile is filled in.
 */
package com.zenbetra.armeetin.model;

public class MyInfo {

    public static final int NO_DATA4INT = -1;
    public static final String NO_DATA_STR = null;

    private MUser mUser;
    private MUserDetail mDetil;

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

    public MyInfo() {
    }

    public MyInfo(MUser mUser, MUserDetail mDetil) {
        this.mUser = mUser;
        this.mDetil = mDetil;
    }

    /**
     * True only when the user exists, gender is not -1, and both head image URL and nickname are
     * non-null. Because NO_DATA_STR is null, the two string tests are plain null checks, so an
     * empty string counts as present; mDetil is not consulted.
     */
    public boolean isUserInfoComplete() {
        return mUser != null && mUser.getGender() != NO_DATA4INT
                && mUser.getHeadImgURL() != NO_DATA_STR
                && mUser.getNickName() != NO_DATA_STR;
    }
}
