package me.nereo.multi_image_selector.bean;

import java.io.Serializable;

/**
 * A picture of the device listed by the selector, with whether it is chosen.
 */
public class MISImageBean implements Serializable {

    /**
     * Fixed, as the beans travel between activities as Serializable intent extras.
     */
    private static final long serialVersionUID = 1L;

    public String path;
    public boolean isChecked;

    public MISImageBean(String path, boolean isChecked) {
        this.path = path;
        this.isChecked = isChecked;
    }
}
