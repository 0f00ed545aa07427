/*
 * Stand-in for the Play Store's purchase screen that the buy intent opens: it asks the stand-in
 * billing service for the user's answer and returns it as the activity result (RESULT_OK with the
 * signed purchase data, else RESULT_CANCELED).
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;

public class StandInPurchaseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        Bundle answer;
        try {
            answer = StandInBillingService.current.buy(in.getStringExtra("package"), in.getStringExtra("sku"),
                    in.getStringExtra("payload"));
        } catch (JSONException e) {
            answer = new Bundle();
            answer.putInt("RESPONSE_CODE", 6);
        }
        int code = answer.getInt("RESPONSE_CODE");
        setResult(code == 0 ? RESULT_OK : RESULT_CANCELED, new Intent().putExtras(answer));
        finish();
    }
}
