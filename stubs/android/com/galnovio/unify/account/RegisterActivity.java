/*
 * Stand-in for the account registration screen of the sign-in service, which is not rebuilt here.
 * It only says what it is and returns RESULT_CANCELED: no account is created.
 */
package com.galnovio.unify.account;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class RegisterActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("Registration stand-in: the sign-in service is not available here.");
        setContentView(text);
        setResult(RESULT_CANCELED);
    }
}
