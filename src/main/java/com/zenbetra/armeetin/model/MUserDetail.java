/*
 * Plain holder of a user's extra profile fields, with a getter and setter for each. Nothing is
 * checked, so whatever a setter or the parsed server data puts in is kept as is.
 */
package com.zenbetra.armeetin.model;

/**
 * The rest of a user's profile. Unset values: birthday 0, constellation and height -1, strings
 * null.
 */
public class MUserDetail {

    private String id;
    /**
     * Left at the long default of 0 when the value is absent, which is the unset marker.
     */
    private long birthday;
    private String city;
    /**
     * Starts at -1 so a profile without this value reads as unset rather than as 0.
     */
    private int constellation = -1;
    private int height = -1;
    private String province;
    private String schwork;
    private String mobile;
    private String openId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getBirthday() {
        return birthday;
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public int getConstellation() {
        return constellation;
    }

    public void setConstellation(int constellation) {
        this.constellation = constellation;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        // Passing -1 sets the height back to unset.
        this.height = height;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getSchwork() {
        return schwork;
    }

    public void setSchwork(String schwork) {
        this.schwork = schwork;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }
}
