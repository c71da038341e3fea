package com.zenbetra.armeetin.model;

/**
 * A picture chosen for a new post; a null path is the "add" tile.
 */
public class ImageFile {

    /**
     * A null path marks the add tile, so check it before using it as a file path.
     */
    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
