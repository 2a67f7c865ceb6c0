/*
 * Stand-in for the charge (top-up) screen of the billing service, which is not rebuilt here.
 * It only says what it is and returns RESULT_CANCELED: nothing is charged.
 */
package com.galnovio.unify.charge;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class ChargeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("Charge stand-in: the billing service is not available here, nothing is charged.");
        setContentView(text);
        setResult(RESULT_CANCELED);
    }
}
