/*
 * Wraps a non-cancelable ProgressDialog in a DialogFragment that shows the message given to the
 * constructor; with the no-argument constructor the message is null.
 */
package obvevik.simpdamkotamalang.been.spkbukasementara.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class ProgressDialogFragment extends DialogFragment {
    private String message;

    public ProgressDialogFragment() {
    }

    public ProgressDialogFragment(String message) {
        this.message = message;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(message);
        // Set on the fragment, so back presses and outside touches cannot dismiss the dialog.
        setCancelable(false);
        return dialog;
    }
}
