/*
 * Pairs an HDArea with its HDAreaCounter in one mutable holder. Either field may be null, since
 * the no-argument constructor leaves both unset and the setters accept any value.
 */
package com.zenbetra.armeetin.model;

import com.zenbetra.armeetin.http.model.HDArea;
import com.zenbetra.armeetin.http.model.HDAreaCounter;

/**
 *当前HDArea数据集合*/
public class CurrentArea {
    private HDArea area;
    private HDAreaCounter counter;

    public CurrentArea() {
    }

    public CurrentArea(HDArea area, HDAreaCounter counter) {
        this.area = area;
        this.counter = counter;
    }

    public HDArea getArea() {
        return area;
    }

    public void setArea(HDArea area) {
        this.area = area;
    }

    public HDAreaCounter getCounter() {
        return counter;
    }

    public void setCounter(HDAreaCounter counter) {
        this.counter = counter;
    }
}
