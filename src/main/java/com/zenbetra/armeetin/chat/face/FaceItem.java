package com.zenbetra.armeetin.chat.face;

/**
 * One face of the panel: type "a" static faces, "b" gif faces; index is its number in the set.
 */
public class FaceItem {
    private int index;
    private String type;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Drawable name of the face, type then index, e.g. "a12".
     */
    public String getDrawableString() {
        // A null type gives "null" followed by the index, e.g. "null3". getString builds the same
        // text.
        return type + index;
    }

    /**
     * Message body of a gif face, e.g. "b3" (the gif's resource and download name).
     */
    public String getString() {
        return type + index;
    }
}
