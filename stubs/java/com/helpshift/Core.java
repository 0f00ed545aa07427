/*
 * Stand-in for Helpshift's Core (the help-desk service, not rebuilt here). install() checks and
 * keeps the app's help-desk credentials; the support screens need them.
 */
package com.helpshift;

import android.app.Application;

import com.helpshift.exceptions.InstallException;

public class Core {
    private static All sProvider;
    private static String sDomain;
    private static String sAppId;

    public static void init(All provider) {
        sProvider = provider;
    }

    public static void install(Application app, String apiKey, String domain, String appId, InstallConfig config)
            throws InstallException {
        if (sProvider == null) throw new IllegalStateException("Core.init was not called");
        if (app == null || apiKey == null || apiKey.isEmpty() || appId == null || appId.isEmpty())
            throw new InstallException("missing api key or app id");
        if (domain == null || !domain.matches("[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)+"))
            throw new InstallException("invalid domain: " + domain);
        sDomain = domain;
        sAppId = appId;
    }

    /** The installed help-desk domain, or null before a successful install. */
    public static String getDomain() {
        return sDomain;
    }

    public static String getAppId() {
        return sAppId;
    }
}
