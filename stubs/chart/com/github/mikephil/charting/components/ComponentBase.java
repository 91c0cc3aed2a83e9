/*
 * Stand-in for the MPAndroidChart library, which no registry serves: only what the app calls, drawing
 * plain lines. Not the library's code.
 */
package com.github.mikephil.charting.components;

/** A part of the chart that can be switched off. */
public abstract class ComponentBase {
    protected boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
