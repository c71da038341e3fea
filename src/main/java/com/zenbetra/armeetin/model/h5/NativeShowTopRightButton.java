package com.zenbetra.armeetin.model.h5;

/**
 * An H5 page's request to show the share button in the title bar, with what it shares.
 */
public class NativeShowTopRightButton {

    /**
     * False when the page leaves it out, and items may then be null.
     */
    private boolean show;
    private NativeShareItems items;

    public boolean isShow() {
        return show;
    }

    public NativeShareItems getItems() {
        return items;
    }
}
