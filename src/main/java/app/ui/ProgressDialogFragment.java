/*
 * A non-cancellable progress dialog that shows one message. The message is stored in the fragment
 * arguments, so when the framework recreates the fragment through the no-argument constructor,
 * onCreateDialog reads it back from there. When no message was given, the default text in the
 * field is used.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

public class ProgressDialogFragment extends DialogFragment {
    /**
     * Default text, used when the no-argument constructor runs or when null is passed.
     */
    String message = "正在下载，文件较大，预计10秒，请稍候(请勿退出)";

    public ProgressDialogFragment() {
        super();
    }

    /**
     * A null message keeps the default, which is still written to the arguments.
     */
    public ProgressDialogFragment(String message) {
        super();
        if (message != null) {
            this.message = message;
        }
        // Kept in the arguments, so a dialog that the framework recreates shows it again.
        Bundle arguments = new Bundle();
        arguments.putString("message", this.message);
        setArguments(arguments);
    }

    /**
     * Creates a ProgressDialogFragment showing the given message.
     *
     * @return instance of ProgressDialogFragment
     */
    public static ProgressDialogFragment newInstance(String message) {
        return new ProgressDialogFragment(message);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();
        if (activity == null) {
            throw new IllegalStateException("Activity cannot be null");
        }


        // Create a ProgressDialog
        ProgressDialog progressDialog = new ProgressDialog(getActivity());

        if (getArguments() != null) {
            // The stored argument wins; the field serves only as the fallback when the key is
            // missing.
            message = getArguments().getString("message", message);
        }
        progressDialog.setMessage(message);
        // Blocks dismissal by the back button; the next line also blocks taps outside the dialog,
        // so only code can close it.
        progressDialog.setCancelable(false);

        progressDialog.setCanceledOnTouchOutside(false);

        // Return the ProgressDialog
        return progressDialog;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
    }
}
