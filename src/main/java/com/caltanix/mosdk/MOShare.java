/*
 * Declares what a sharing integration provides: setup from an attribute map that reports success,
 * share and invite actions on an Activity, several views that take the current MOUser and
 * MOGameUser plus a Bundle of arguments, and calls that check and close the social view.
 */
package com.caltanix.mosdk;

import android.app.Activity;
import android.os.Bundle;

import java.util.Map;

public interface MOShare {

    public boolean init(Map<String, Object> attrs);

    void share(Activity activity, Bundle args);
    void invite(Activity activity, Bundle args);
    public void showActivityMode1View(
            Activity activity,
            MOUser user,
            MOGameUser gameUser,
            Bundle args);

    public void showModel2View(
            Activity activity,
            MOUser user,
            MOGameUser gameUser,
            Bundle args);
    void showModel3View(Activity activity, MOUser user ,MOGameUser gameUser, Bundle args);


    public void showSnsView(
            Activity activity,
            MOUser user,
            MOGameUser gameUser,
            Bundle args);

    /**
     * These two take no Activity, so they can only act on state an implementation keeps from
     * showSnsView.
     */
    public boolean checkSnsView();
    public void closeSnsView();
    public boolean havRedDot(Activity activity);
}
