package com.zenbetra.armeetin.model.h5;

/**
 * An H5 page's request to open another page in a new H5 screen.
 */
public class NativeGotoURL {

    /**
     * Both null when the page's JSON leaves them out.
     */
    private String title;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
