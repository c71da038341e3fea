/*
 * Converts a fixed set of density-independent sizes into physical pixels once, using the display
 * density of the given Resources, so callers read ready-made pixel values instead of multiplying
 * each time.
 */
package com.zenbetra.armeetin.ui;

import android.content.res.Resources;

public class CommonDip {

    public final float density;

    public final float $2;
    public final float $3;
    public final float $4;
    public final float $5;
    public final float $6;
    public final float $8;
    public final float $10;
    public final float $15;
    public final float $20;
    public final float $25;
    public final float $30;
    public final float $45;
    public final float $50;
    public final float $70;
    public final float $100;

    public CommonDip(Resources res) {
        this.density = res.getDisplayMetrics().density;

        // Each field is density times the number in its name and is not rounded; at density 1.5
        // this one is 3.0 pixels, $3 is 4.5 and $100 is 150.0.
        this.$2 = this.density * 2;
        this.$3 = this.density * 3;
        this.$4 = this.density * 4;
        this.$5 = this.density * 5;
        this.$6 = this.density * 6;
        this.$8 = this.density * 8;
        this.$10 = this.density * 10;
        this.$15 = this.density * 15;
        this.$20 = this.density * 20;
        this.$25 = this.density * 25;
        this.$30 = this.density * 30;
        this.$45 = this.density * 45;
        this.$50 = this.density * 50;
        this.$70 = this.density * 70;
        this.$100 = this.density * 100;
    }
}
