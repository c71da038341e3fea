package com.zenbetra.armeetin.model.h5;

/**
 * One share target sent by an H5 page: title, description, link and icon address.
 */
public class NativeShareItem {

    /**
     * All four stay null when the page omits them; no defaults are filled in here.
     */
    private String title;
    private String desc;
    private String url;
    private String icon;

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getUrl() {
        return url;
    }

    public String getIcon() {
        return icon;
    }
}
