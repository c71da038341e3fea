/*
 * Holds no data; it is posted on the event bus when the delete cell is tapped.
 */
package com.zenbetra.armeetin.chat.face;

public class FaceDelete {
    public FaceDelete() {
    }
}
