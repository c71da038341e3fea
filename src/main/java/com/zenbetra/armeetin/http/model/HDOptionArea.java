/*
 * Holds a list of areas plus their HDAreaCounter values keyed by string. Both are null until set.
 */
package com.zenbetra.armeetin.http.model;

import java.util.List;
import java.util.Map;

public class HDOptionArea {
    private List<HDArea> list;
    private Map<String, HDAreaCounter> counts;

    public List<HDArea> getList() {
        return list;
    }

    public void setList(List<HDArea> list) {
        this.list = list;
    }

    public Map<String, HDAreaCounter> getCounts() {
        return counts;
    }

    public void setCounts(Map<String, HDAreaCounter> counts) {
        this.counts = counts;
    }
}
