/*
 * Stand-in for the AppsFlyer SDK 4.x (an ad attribution service that is not here): would receive
 * attribution data; no attribution service is here, so it is kept but never called.
 */
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {
    void onInstallConversionDataLoaded(Map<String, String> conversionData);

    void onInstallConversionFailure(String errorMessage);

    void onAppOpenAttribution(Map<String, String> attributionData);

    void onAttributionFailure(String errorMessage);
}
