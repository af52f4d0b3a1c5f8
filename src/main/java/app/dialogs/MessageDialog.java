/*
 * Shows a dialog fragment with a title, a message, an OK-style button and an optional Cancel-style
 * one. The caller fills it through init and setButtonText before showing it. These values are
 * plain fields, so onSaveInstanceState writes them to the bundle and onCreateDialog reads them
 * back, which keeps the dialog's text when the system recreates it. The listener is not saved;
 * after recreation it comes back through onAttach, from a host that implements
 * MessageDialogListener.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * A titled message with a positive button and, when asked for, a negative one. Clicks go to the
 * listener that was set, else to the hosting activity when it is a MessageDialogListener; the
 * listener tells the dialogs apart by their tags.
 */
public class MessageDialog extends DialogFragment {

    public interface MessageDialogListener {
        void onDialogPositiveClick(DialogFragment dialog);

        void onDialogNegativeClick(DialogFragment dialog);
    }

    public String title;
    public String message;
    public boolean hasNegativeButton;
    public int buttonMode;
    public String positiveText;
    public String negativeText;
    public MessageDialogListener listener;

    public void init(String title, String message, boolean hasNegativeButton) {
        // The short form leaves buttonMode at 0.
        init(title, message, hasNegativeButton, 0);
    }

    public void init(String title, String message, boolean hasNegativeButton, int buttonMode) {
        this.title = title;
        this.message = message;
        this.hasNegativeButton = hasNegativeButton;
        this.buttonMode = buttonMode;
    }

    public void setButtonText(String positiveText, String negativeText) {
        this.positiveText = positiveText;
        this.negativeText = negativeText;
    }

    public void setListener(MessageDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("title", title);
        outState.putString("message", message);
        outState.putBoolean("hasNegativeButton", hasNegativeButton);
        outState.putInt("buttonMode", buttonMode);
        outState.putString("positiveText", positiveText);
        outState.putString("negativeText", negativeText);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A listener given through setListener wins, and the host only fills the gap. A recreated
        // dialog starts with empty fields, so this is how it regains a listener.
        if (listener == null && context instanceof MessageDialogListener) {
            listener = (MessageDialogListener) context;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Restores the values that onSaveInstanceState wrote under the same keys; on first
        // creation the values set by init are used as they are.
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("title");
            message = savedInstanceState.getString("message");
            hasNegativeButton = savedInstanceState.getBoolean("hasNegativeButton");
            buttonMode = savedInstanceState.getInt("buttonMode");
            positiveText = savedInstanceState.getString("positiveText");
            negativeText = savedInstanceState.getString("negativeText");
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText != null ? positiveText : getString(android.R.string.ok), (dialog, which) -> {
                    // With no listener, a click only closes the dialog, as AlertDialog buttons do.
                    if (listener != null) {
                        listener.onDialogPositiveClick(this);
                    }
                });
        if (hasNegativeButton) {
            builder.setNegativeButton(negativeText != null ? negativeText : getString(android.R.string.cancel), (dialog, which) -> {
                if (listener != null) {
                    listener.onDialogNegativeClick(this);
                }
            });
        }
        return builder.create();
    }
}
