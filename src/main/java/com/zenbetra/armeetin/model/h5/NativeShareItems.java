/*
 * Holds two NativeShareItem entries, one for each share target, plus an openInBrowser flag that
 * defaults to false.
 */
package com.zenbetra.armeetin.model.h5;

public class NativeShareItems {
    private NativeShareItem wxTimeline;
    private NativeShareItem wxFriend;
    private boolean openInBrowser;
    /**
     * Unlike the other fields, h5URL is public and has no accessor, so it is read and written
     * directly.
     */
    public String h5URL;

    public NativeShareItem getWxTimeline() {
        return wxTimeline;
    }

    public void setWxTimeline(NativeShareItem wxTimeline) {
        this.wxTimeline = wxTimeline;
    }

    public NativeShareItem getWxFriend() {
        return wxFriend;
    }

    public void setWxFriend(NativeShareItem wxFriend) {
        this.wxFriend = wxFriend;
    }

    public boolean isOpenInBrowser() {
        return openInBrowser;
    }

    public void setOpenInBrowser(boolean openInBrowser) {
        this.openInBrowser = openInBrowser;
    }

}
