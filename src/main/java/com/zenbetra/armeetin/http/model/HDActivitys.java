/*
 * Wraps one list of HDActivity objects; the list is null until it is set.
 */
package com.zenbetra.armeetin.http.model;

import java.util.List;

public class HDActivitys {
    private List<HDActivity> list;

    public List<HDActivity> getList() {
        return list;
    }

    public void setList(List<HDActivity> list) {
        this.list = list;
    }
}
