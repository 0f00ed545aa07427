/*
 * Stand-in for Crosswalk's XWalkUIClient (a renderer's UI callbacks, not rebuilt here).
 */
package org.xwalk.core;

public class XWalkUIClient {
    private final XWalkView mView;

    public XWalkUIClient(XWalkView view) {
        mView = view;
    }

    /**
     * Confirms at once, showing no dialog, unlike Crosswalk's default.
     */
    public boolean onJsAlert(XWalkView view, String url, String message, XWalkJavascriptResult result) {
        result.confirm();
        return true;
    }
}
