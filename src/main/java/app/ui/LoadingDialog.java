/*
 * Wraps an indeterminate ProgressDialog in a DialogFragment that the user cannot dismiss. The back
 * key is swallowed and, if a listener is set, reported to it instead. The text can be set with
 * init() before the dialog is shown, or with updateMessage() at any time.
 */
package app.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.DialogFragment;

public class LoadingDialog extends DialogFragment {
	public interface LoadingDialogListener {
		public void onCancel(DialogFragment dialog);
	}

	public LoadingDialogListener cancelListener;
	public ProgressDialog progressDialog;
	public String message = "Loading...";

	public static LoadingDialog newInstance() {
		return new LoadingDialog();
	}

	public void init(String message) {
		this.message = message;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		progressDialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
		progressDialog.setMessage(message);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		// Both the dialog and the fragment are made non-cancelable, so neither a touch outside nor
		// back closes it on its own.
		setCancelable(false);

		// Handle BACK PRESS
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_BACK)) {
					// Back produces a DOWN and an UP event, and reporting only on UP calls the
					// listener once per press.
					if (cancelListener != null && event.getAction() == KeyEvent.ACTION_UP) {
						cancelListener.onCancel(LoadingDialog.this);
					}

					return true; // DO NOT pass through back button
				}

				return false;
			}
		});

		return progressDialog;
	}

	public void setListener(LoadingDialogListener cancelListener) {
		this.cancelListener = cancelListener;
	}

	public void updateMessage(String message) {
		// The message is stored as well, so a dialog built later by onCreateDialog shows the
		// latest text.
		this.message = message;

		if (this.progressDialog != null) {
			progressDialog.setMessage(message);
		}
	}
}
