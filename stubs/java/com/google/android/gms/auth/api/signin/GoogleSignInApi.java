/*
 * Stand-in for Google Play services' GoogleSignInApi: the sign-in intent opens the stand-in
 * account chooser (StandInSignInActivity), whose result intent is read back here.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class GoogleSignInApi {
    public Intent getSignInIntent(GoogleApiClient client) {
        GoogleSignInOptions options = client.getApiOptions(Auth.GOOGLE_SIGN_IN_API);
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN")
                .setClassName("com.google.android.gms", StandInSignInActivity.class.getName())
                .putExtra("email", options != null && options.mEmail).putExtra("id", options != null && options.mId);
    }

    /** As in Play services, null when there is no result intent (the screen closed without one). */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null) return null;
        if (!data.hasExtra("account")) {
            int code = data.getIntExtra("status", 12501); // 12501: sign-in cancelled
            return new GoogleSignInResult(new Status(code, "Sign-in failed"), null);
        }
        return new GoogleSignInResult(new Status(0, "Success"), new GoogleSignInAccount(
                data.getStringExtra("id"), data.getStringExtra("email"), data.getStringExtra("idToken")));
    }

    public PendingResult<Status> signOut(GoogleApiClient client) {
        // Only reports a status in this stub; Play services also signs the account out.
        return new PendingResult<>(client.isConnected() ? new Status(0, "Signed out") : new Status(4, "Not connected"));
    }
}
