/*
 * Collects a goal of 1 to 365 days with a NumberPicker that defaults to 30. On OK it writes goal,
 * start and current to StoicPref and then calls OnGoalSetListener.onSet, so the listener finds the
 * new attempt already stored.
 */
package com.valtenex.smoke.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import com.valtenex.smoke.R;
import com.valtenex.smoke.lib.StoicPref;

/**
 * Asks for the goal in days. OK stores it and begins a new attempt now.
 */
public class GoalDialog {
    private Context context;
    private OnGoalSetListener listener;

    public interface OnGoalSetListener {
        public void onSet();
    }

    public GoalDialog(Context context, OnGoalSetListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void show() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_goal_picker, null);
        final NumberPicker picker = (NumberPicker) view.findViewById(R.id.numberPicker);
        picker.setMinValue(1);
        picker.setMaxValue(365);
        picker.setValue(30);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.dialog_goal);
        builder.setView(view);
        // The dialog is not cancelable, so it only ends through OK and a goal is always stored.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                StoicPref stoicPref = new StoicPref(context);
                long now = System.currentTimeMillis();
                // Each put commits on its own, so the three writes are separate and not one
                // transaction.
                stoicPref.put("goal", picker.getValue());
                // start and current get the same now, so StoicPref.getCurrentDay reads 0 until the
                // next check-in.
                stoicPref.put("start", now);
                stoicPref.put("current", now);
                listener.onSet();
            }
        });
        builder.show();
    }
}
