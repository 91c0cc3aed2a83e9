/*
 * Stand-in for the MPAndroidChart library, which no registry serves: only what the app calls, drawing
 * plain lines. Not the library's code.
 */
package com.github.mikephil.charting.components;

/** The horizontal axis, drawn at the top or the bottom. */
public class XAxis extends ComponentBase {
    public enum XAxisPosition { TOP, BOTTOM }

    private XAxisPosition position = XAxisPosition.TOP;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public XAxisPosition getPosition() {
        return position;
    }
}
