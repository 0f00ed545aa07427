/*
 * Stand-in for Google Play services' GoogleSignInOptions: which account fields a sign-in returns.
 */
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInOptions {
    /**
     * Requests no id, unlike Play services, whose default sign-in already includes the user id.
     */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false, false);

    final boolean mEmail;
    final boolean mId;

    private GoogleSignInOptions(boolean email, boolean id) {
        mEmail = email;
        mId = id;
    }

    public static final class Builder {
        private boolean mEmail;
        private boolean mId;

        public Builder(GoogleSignInOptions options) {
            mEmail = options.mEmail;
            mId = options.mId;
        }

        public Builder requestEmail() {
            mEmail = true;
            return this;
        }

        public Builder requestId() {
            mId = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(mEmail, mId);
        }
    }
}
