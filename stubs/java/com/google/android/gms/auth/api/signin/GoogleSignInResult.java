/*
 * Stand-in for Google Play services' GoogleSignInResult: a status and, on success, the account.
 */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Status;

public final class GoogleSignInResult {
    private final Status mStatus;
    private final GoogleSignInAccount mAccount;

    GoogleSignInResult(Status status, GoogleSignInAccount account) {
        mStatus = status;
        mAccount = account;
    }

    public boolean isSuccess() {
        return mStatus.isSuccess();
    }

    public GoogleSignInAccount getSignInAccount() {
        return mAccount;
    }
}
