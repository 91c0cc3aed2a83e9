/*
 * Stand-in for the MPAndroidChart library, which no registry serves: only what the app calls, drawing
 * plain lines. Not the library's code.
 */
package com.github.mikephil.charting.data;

/** One point of a data set. */
public class Entry {
    private final float x, y;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
