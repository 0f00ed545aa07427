/*
 * Stand-in for AppsFlyer's conversion listener (attribution callbacks of the AppsFlyer SDK).
 */
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {
    void onInstallConversionDataLoaded(Map<String, String> conversionData);
    void onInstallConversionFailure(String errorMessage);
    void onAppOpenAttribution(Map<String, String> attributionData);
    void onAttributionFailure(String errorMessage);
}
