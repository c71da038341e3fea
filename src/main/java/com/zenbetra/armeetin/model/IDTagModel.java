package com.zenbetra.armeetin.model;

/**
 * A tag from the config (user or post tags): id and display text; selected is UI state.
 */
public class IDTagModel {

    private String id;
    private String tag;
    /**
     * Neither constructor sets it, so it starts false.
     */
    private boolean selected;

    public IDTagModel() {
    }

    public IDTagModel(String id, String tag) {
        this.id = id;
        this.tag = tag;
    }

    public String getId() {
        return id;
    }

    public String getTag() {
        return tag;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
