package com.zenbetra.armeetin.tcp.model;

/**
 * Event telling the screens which local data changed.
 */
public class UINotifyCommand {

    public enum Type {
        Friends, Session, Profile
    }

    /**
     * Set once in the constructor; there is no setter.
     */
    private Type type;

    public UINotifyCommand(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }
}
