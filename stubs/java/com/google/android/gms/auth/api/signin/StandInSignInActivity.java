/*
 * Stand-in for Google Play services' sign-in screen: signs in the device's first Google account
 * (AccountManager, type "com.google") and returns the fields the options asked for; with no such
 * account the sign-in is cancelled. The account id is a stable decimal number made from its name.
 */
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class StandInSignInActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
        if (accounts.length == 0) {
            setResult(RESULT_CANCELED, new Intent().putExtra("status", 12501));
        } else {
            String name = accounts[0].name;
            long id = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)).getMostSignificantBits() & Long.MAX_VALUE;
            Intent data = new Intent().putExtra("account", name);
            if (getIntent().getBooleanExtra("id", false)) data.putExtra("id", Long.toString(id));
            if (getIntent().getBooleanExtra("email", false)) data.putExtra("email", name);
            setResult(RESULT_OK, data);
        }
        finish();
    }
}
