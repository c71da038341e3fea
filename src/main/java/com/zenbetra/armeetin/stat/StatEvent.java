/*
 * Holds a string event key whose value matches its constant name.
 */
package com.zenbetra.armeetin.stat;

public class StatEvent {
    public static final String EVENT_INTROVIEW_SCROLL  = "EVENT_INTROVIEW_SCROLL";
}
