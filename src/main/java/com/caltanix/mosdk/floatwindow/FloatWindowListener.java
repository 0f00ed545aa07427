/*
 * Callbacks around a float window appearing and disappearing, plus item selection by index and
 * name.
 */
package com.caltanix.mosdk.floatwindow;

public interface FloatWindowListener {
    void floatWindowWillAppear();

    void floatWindowDidAppear();

    void floatWindowWillDisappear();

    void floatWindowDidDisappear();

    void didSelectItem(int index, String name);
}
