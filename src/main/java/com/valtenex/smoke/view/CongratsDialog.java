/*
 * Shows a congratulation AlertDialog with a single close button and reports when it closes through
 * CongratsDialogClosed.
 */
package com.valtenex.smoke.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.valtenex.smoke.R;

/**
 * Congratulates on a reached goal; however it is closed, onClosed follows.
 */
public class CongratsDialog {
    private Context context;
    private CongratsDialogClosed listener;

    public interface CongratsDialogClosed {
        public void onClosed();
    }

    public CongratsDialog(Context context, CongratsDialogClosed listener) {
        this.context = context;
        this.listener = listener;
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.congrats);
        builder.setMessage(R.string.dialog_achive_msg);
        builder.setPositiveButton(R.string.dialog_achive_close, null);
        AlertDialog dialog = builder.show();
        // A dismiss listener is used rather than a button handler, so the button, the back key and
        // a touch outside all lead to onClosed.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                listener.onClosed();
            }
        });
    }
}
