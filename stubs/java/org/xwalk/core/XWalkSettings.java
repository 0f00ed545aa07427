/*
 * Stand-in for Crosswalk's XWalkSettings (a renderer's settings, not rebuilt here): it keeps what
 * it is set to.
 */
package org.xwalk.core;

import java.util.HashMap;
import java.util.Map;

public class XWalkSettings {
    private final Map<String, Object> mValues = new HashMap<>();

    public void setCacheMode(int mode) {
        mValues.put("cacheMode", mode);
    }

    public void setAllowFileAccess(boolean allow) {
        mValues.put("allowFileAccess", allow);
    }

    public void setAllowFileAccessFromFileURLs(boolean allow) {
        mValues.put("allowFileAccessFromFileURLs", allow);
    }

    public void setMediaPlaybackRequiresUserGesture(boolean require) {
        mValues.put("mediaPlaybackRequiresUserGesture", require);
    }

    public void setSupportZoom(boolean support) {
        mValues.put("supportZoom", support);
    }

    public void setJavaScriptEnabled(boolean enabled) {
        mValues.put("javaScriptEnabled", enabled);
    }

    public void setDomStorageEnabled(boolean enabled) {
        mValues.put("domStorageEnabled", enabled);
    }

    public Object get(String name) {
        return mValues.get(name);
    }
}
