/*
 * Stand-in for the MPAndroidChart library, which no registry serves: only what the app calls, drawing
 * plain lines. Not the library's code.
 */
package com.github.mikephil.charting.components;

/** A vertical axis. */
public class YAxis extends ComponentBase {
}
