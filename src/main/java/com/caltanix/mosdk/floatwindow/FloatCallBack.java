/*
 * Declares callbacks to show, hide, guide by a state, and set or increment a count.
 */
package com.caltanix.mosdk.floatwindow;

public interface FloatCallBack {
        void show();

        void hide();

        void guideUser(int guideState);

        void setObtainNumber(int num);

        void addObtainNumer();
    }
