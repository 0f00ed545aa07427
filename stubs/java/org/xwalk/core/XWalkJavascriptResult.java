/*
 * Stand-in for Crosswalk's XWalkJavascriptResult (the answer to a page dialog, not rebuilt here).
 */
package org.xwalk.core;

public class XWalkJavascriptResult {
    private boolean mConfirmed;

    public void confirm() {
        mConfirmed = true;
    }

    public boolean isConfirmed() {
        return mConfirmed;
    }
}
