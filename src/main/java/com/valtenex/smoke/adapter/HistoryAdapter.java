/*
 * Renders HistoryDto records as rows. Each row shows the streak length against its target, the
 * degree that streak earned, the start and end dates, and whether the goal percentage was met.
 * Views are looked up on every bind, because no holder is kept.
 */
package com.valtenex.smoke.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtenex.smoke.R;
import com.valtenex.smoke.lib.DateUtil;
import com.valtenex.smoke.lib.StoicDegreeDetail;
import com.valtenex.smoke.storage.HistoryDto;

import java.util.Date;
import java.util.List;

public class HistoryAdapter extends ArrayAdapter<HistoryDto> {
	private LayoutInflater inflater;
	private Context context;

    public HistoryAdapter(Context context, int resource, List<HistoryDto> objects) {
        super(context, resource, objects);
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_row_history, null);
        }

        // set values
        HistoryDto row = getItem(position);

        TextView continueDays = (TextView) convertView.findViewById(R.id.continue_days);
        // Day counts are stored 0-based. Stored values of 6 and 29 display as 7 and 30.
        continueDays.setText(context.getString(R.string.row_continue, row.getContinueDays().intValue() + 1, row.getTargetDays().intValue() + 1));

        TextView stoicLevel = (TextView) convertView.findViewById(R.id.stoic_level);
        // The degree is computed from the raw 0-based day count, not from the value shown.
        stoicLevel.setText(StoicDegreeDetail.getDegree(context, row.getContinueDays().intValue()));

        TextView continuePeriod = (TextView) convertView.findViewById(R.id.continue_period);
        // Start and end are stored as epoch milliseconds.
        String startFormat = DateUtil.getFormattedDate(context, new Date(row.getStartDate().longValue()));
        String endFormat = DateUtil.getFormattedDate(context, new Date(row.getEndDate().longValue()));
        continuePeriod.setText(context.getString(R.string.row_period, startFormat, endFormat));

        ImageView goalCondImg = (ImageView) convertView.findViewById(R.id.goal_cond_img);
        int imgResId;
        // 100 or more gets the good icon. For example, 100 is good and 99 is bad.
        if(row.getPercentage().intValue() >= 100) {
            imgResId = R.drawable.ic_action_good;
        } else {
            imgResId = R.drawable.ic_action_bad;
        }
        goalCondImg.setImageResource(imgResId);

        TextView goalPercentage = (TextView) convertView.findViewById(R.id.goal_percentage);
        goalPercentage.setText(context.getString(R.string.row_percentage, row.getPercentage()));

        return convertView;
    }
}
