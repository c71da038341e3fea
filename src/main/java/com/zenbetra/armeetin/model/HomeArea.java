/*
 * Holds an HDArea and an HDAreaCounter together, in the same shape as CurrentArea. Both fields
 * start null with the empty constructor and can be replaced through the setters.
 */
package com.zenbetra.armeetin.model;

import com.zenbetra.armeetin.http.model.HDArea;
import com.zenbetra.armeetin.http.model.HDAreaCounter;

public class HomeArea {
    private HDArea area;
    private HDAreaCounter counter;

    public HomeArea() {
    }

    public HomeArea(HDArea area, HDAreaCounter counter) {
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
