/*
 * Shows the first-run welcome message and calls OnFirstStoicListener.onSet when OK is pressed.
 */
package com.valtenex.smoke.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.valtenex.smoke.R;

/**
 * The first-run welcome.
 */
public class FirstStoicDialog {
    private Context context;
    private OnFirstStoicListener listener;

    public interface OnFirstStoicListener {
        public void onSet();
    }

    public FirstStoicDialog(Context context, OnFirstStoicListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.welcome);
        builder.setMessage(R.string.dialog_first_text);
        // The dialog is not cancelable, so the back key and outside touches do nothing and OK is
        // the only way out; onSet therefore always follows a close.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onSet();
            }
        });
        builder.show();
    }
}
