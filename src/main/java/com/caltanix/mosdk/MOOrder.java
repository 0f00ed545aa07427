/*
 * Holds a purchase order, of which only the ID can change after construction, and renders its
 * fields as a form-encoded string for posting.
 */
package com.caltanix.mosdk;

public class MOOrder {
    private String mID;
    private String mUser;
    private String mDevice;
    private String mApp;
    private String mServer;
    private String mRole;
    private MOProduct mProduct;
    private String mExtra1;
    private String mExtra2;
    private String mCallbackURL;

    public MOOrder(String ID, String user, String device,
            String app, String server, String role,
            MOProduct product, String extra1, String extra2,
            String callbackURL)
    {
        mID = ID;
        mUser = user;
        mDevice = device;
        mApp = app;
        mServer = server;
        mRole = role;
        mProduct = product;
        mExtra1 = extra1;
        mExtra2 = extra2;
        mCallbackURL = callbackURL;
    }

    /**
     * server, role, extra1 and extra2 must be non-null because isEmpty is called on them. Only
     * these four pass through MOUtil.encodeURL, and only when non-empty, while device, app, user,
     * the product fields and the callback URL are appended unchanged.
     */
    public String toPostString() {
        String server = mServer;
        String role = mRole;
        String extra1 = mExtra1;
        String extra2 = mExtra2;
        if (!server.isEmpty()) {
            server = MOUtil.encodeURL(server);
        }
        if (!role.isEmpty()) {
            role = MOUtil.encodeURL(role);
        }
        if (!extra1.isEmpty()) {
            extra1 = MOUtil.encodeURL(extra1);
        }
        if (!extra2.isEmpty()) {
            extra2 = MOUtil.encodeURL(extra2);
        }

        MOProduct product = mProduct;
        String channel  = product.getType();
        String identifier = product.getIdentifier();
        String locale = product.getLocale();
        // The ID is not part of the body. Example: device "d1", app "a", user "u", a "gp" product
        // "p1" in "zh-Hant", empty server, role and extras and callback "cb" give
        // device=d1&app=a&user=u&channel=gp&product=p1&locale=zh-Hant&server=&role=&extra1=&extra2=&cburl=cb.
        String orderMessage = "device=" + mDevice
                + "&app=" + mApp
                + "&user=" + mUser
                + "&channel=" + channel
                + "&product=" + identifier
                + "&locale=" + locale
                + "&server=" + server
                + "&role=" + role
                + "&extra1=" + extra1
                + "&extra2=" + extra2
                + "&cburl=" + mCallbackURL;

        return orderMessage;
    }

    public void setID(String ID) {
        mID = ID;
    }

    public String getID() {
        return mID;
    }

    public String getUser() {
        return mUser;
    }

    public String getDevice() {
        return mDevice;
    }

    public String getApp() {
        return mApp;
    }

    public String getServer() {
        return mServer;
    }

    public String getRole() {
        return mRole;
    }

    public MOProduct getProduct() {
        return mProduct;
    }

    public String getExtra1() {
        return mExtra1;
    }

    public String getExtra2() {
        return mExtra2;
    }

    public String getCallbackURL() {
        return mCallbackURL;
    }


}
