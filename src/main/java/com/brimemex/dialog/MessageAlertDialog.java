/*
 * Dialog fragment holding a message and two callbacks; onCreateDialog builds an AlertDialog whose
 * positive and negative buttons run them. The button texts come from the setters and are read only
 * when the dialog is built, so they must be set before show. show adds the fragment to the
 * caller's transaction and commits it.
 */
package com.brimemex.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;

/**
 * Shows a message with a positive and a negative button, each running its callback.
 */
public class MessageAlertDialog extends DialogFragment {

    private final String message;
    private final Callback positiveCallback;
    private final Callback negativeCallback;
    private String positiveButtonText;
    private String negativeButtonText;

    public MessageAlertDialog(String message, Callback positiveCallback, Callback negativeCallback) {
        this.message = message;
        this.positiveCallback = positiveCallback;
        this.negativeCallback = negativeCallback;
    }

    public void setPositiveButtonText(String positiveButtonText) {
        this.positiveButtonText = positiveButtonText;
    }

    public void setNegativeButtonText(String negativeButtonText) {
        this.negativeButtonText = negativeButtonText;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Called with no arguments and its result is dropped; the AlertDialog
                        // dismisses itself after the click.
                        positiveCallback.callback();
                    }
                })
                .setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        negativeCallback.callback();
                    }
                })
                .create();
    }

    public void show(FragmentTransaction transaction, String tag, boolean allowStateLoss) {
        transaction.add(this, tag);
        // commitAllowingStateLoss lets a caller show the dialog after the activity has saved its
        // state, where commit would throw IllegalStateException.
        if (allowStateLoss)
            transaction.commitAllowingStateLoss();
        else
            transaction.commit();
    }
}
