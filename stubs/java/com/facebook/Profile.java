/* Stand-in for the Facebook SDK's Profile: the profile of the logged-in Facebook user. */
package com.facebook;

public final class Profile {
    private static Profile current;
    /**
     * Neither field can be read here; the SDK's Profile has getId and getName.
     */
    private final String id;
    private final String name;

    public Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    public static void setCurrentProfile(Profile profile) {
        current = profile;
    }
}
