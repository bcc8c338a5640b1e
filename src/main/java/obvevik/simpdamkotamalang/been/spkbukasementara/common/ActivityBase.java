/*
 * Gives each screen one non-cancelable ProgressDialog created in onCreate; subclasses set its text
 * with initpDialog and toggle it with showpDialog and hidepDialog, all of which need
 * super.onCreate to have run first.
 */
package obvevik.simpdamkotamalang.been.spkbukasementara.common;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of every screen: one progress dialog, whose message initpDialog sets.
 */
public class ActivityBase extends AppCompatActivity {
    private ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pDialog = new ProgressDialog(this);
        pDialog.setCancelable(false);
        initpDialog("Loading...");
    }

    protected void initpDialog(String message) {
        pDialog.setMessage(message);
    }

    protected void showpDialog() {
        if (!pDialog.isShowing()) pDialog.show();
    }

    protected void hidepDialog() {
        if (pDialog.isShowing()) pDialog.dismiss();
    }
}
