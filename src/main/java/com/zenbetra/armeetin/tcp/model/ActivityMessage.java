package com.zenbetra.armeetin.tcp.model;

/**
 * Body of an activity chat message (type 6), as JSON: a card with title, description, picture
 * and the page it opens.
 */
public class ActivityMessage {

    /**
     * The field names are the JSON keys of the message body, so renaming one changes the format.
     */
    private String title;
    private String des;
    private String url;
    private String thumb;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }
}
