// Stand-in for the Ping++ payment SDK (billing; not served by any registry): the payment screen answers at once
// that the charge was not paid ("cancel"); only a test setting nextResult makes it answer that value once.
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PaymentActivity extends Activity {
    public static String nextResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent();
        if (nextResult != null) {
            data.putExtra("pay_result", nextResult);
            data.putExtra("error_msg", "");
            nextResult = null;
        } else {
            data.putExtra("pay_result", "cancel");
            data.putExtra("error_msg", "payment not completed");
        }
        data.putExtra("extra_msg", "");
        setResult(RESULT_OK, data);
        finish();
    }
}
