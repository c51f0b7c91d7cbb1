/*
 * Shows one StoicDegreeDetail in an AlertDialog: the title in the title bar, the description and
 * explanation in the dialog_degree layout, and a close button with no handler.
 */
package com.valtenex.smoke.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.valtenex.smoke.R;
import com.valtenex.smoke.lib.StoicDegreeDetail;

/**
 * A degree's title, description and explanation.
 */
public class DegreeDetailDialog {
    private Context context;

    public DegreeDetailDialog(Context context) {
        this.context = context;
    }

    public void show(int level) {
        // level is an ordinal as returned by StoicDegreeDetail.getLevel, 0 to 9; any other value
        // throws ArrayIndexOutOfBoundsException.
        StoicDegreeDetail detail = StoicDegreeDetail.values()[level];
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_degree, null);
        ((TextView) view.findViewById(R.id.degree_desc)).setText(detail.getDesc());
        ((TextView) view.findViewById(R.id.degree_exp)).setText(detail.getExp());

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(detail.getTitle());
        builder.setView(view);
        builder.setPositiveButton(R.string.close, null);
        builder.show();
    }
}
