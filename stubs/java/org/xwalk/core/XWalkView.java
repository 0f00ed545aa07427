/*
 * Stand-in for Crosswalk's XWalkView (a renderer, not rebuilt here). It runs no page: it records
 * the URLs and scripts it is asked to load and keeps the JavaScript bridge objects by name.
 */
package org.xwalk.core;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XWalkView extends FrameLayout {
    private final XWalkSettings mSettings = new XWalkSettings();
    private final List<String> mLoaded = new ArrayList<>();
    private final Map<String, Object> mBridges = new HashMap<>();
    private XWalkUIClient mUIClient;

    public XWalkView(Context context) {
        super(context);
    }

    public XWalkSettings getSettings() {
        return mSettings;
    }

    public void setUIClient(XWalkUIClient client) {
        mUIClient = client;
    }

    public XWalkUIClient getUIClient() {
        return mUIClient;
    }

    public void addJavascriptInterface(Object object, String name) {
        mBridges.put(name, object);
    }

    /** The bridge object the page reaches under this name. */
    public Object getJavascriptInterface(String name) {
        return mBridges.get(name);
    }

    /**
     * The content is ignored and only the url is recorded, unlike Crosswalk, which loads non-null
     * content instead of fetching the url.
     */
    public void load(String url, String content) {
        mLoaded.add(url);
    }

    public void loadUrl(String url) {
        mLoaded.add(url);
    }

    /** Every URL and "javascript:" script loaded so far, in order. */
    public List<String> getLoaded() {
        return mLoaded;
    }
}
