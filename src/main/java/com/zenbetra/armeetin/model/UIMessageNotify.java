/*
 * Wraps one MessageModel fixed at construction; there is no setter, so the reference cannot be
 * swapped.
 */
package com.zenbetra.armeetin.model;

import com.zenbetra.armeetin.database.model.MessageModel;

public class UIMessageNotify {

    private MessageModel messageModel;

    public UIMessageNotify(MessageModel messageModel) {
        this.messageModel = messageModel;
    }

    public MessageModel getMessageModel() {
        return messageModel;
    }

}
