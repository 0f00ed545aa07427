/*
 * Stand-in for Google Play services' GoogleSignInAccount: the signed-in account's id, email and
 * ID token (null when not requested).
 */
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInAccount {
    private final String mId;
    private final String mEmail;
    private final String mIdToken;

    GoogleSignInAccount(String id, String email, String idToken) {
        mId = id;
        mEmail = email;
        mIdToken = idToken;
    }

    public String getId() {
        return mId;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getIdToken() {
        return mIdToken;
    }
}
