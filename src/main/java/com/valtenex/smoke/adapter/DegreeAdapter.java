/*
 * Lists degree names with a numbered, coloured badge for each position. Names beyond the highest
 * degree stored under "max_degree" in StoicPref are shown as "?", while the number and badge
 * always appear.
 */
package com.valtenex.smoke.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valtenex.smoke.R;
import com.valtenex.smoke.lib.StoicPref;

import java.util.List;

public class DegreeAdapter extends ArrayAdapter<String> {
	private LayoutInflater inflater;
    private StoicPref stoicPref;

    /**
     * One background per position. getView indexes this by position, so the list must hold at most
     * ten items.
     */
    private final int[] levelBackgrounds = {
            R.drawable.round_text0,
            R.drawable.round_text1,
            R.drawable.round_text2,
            R.drawable.round_text3,
            R.drawable.round_text4,
            R.drawable.round_text5,
            R.drawable.round_text6,
            R.drawable.round_text7,
            R.drawable.round_text8,
            R.drawable.round_text9
    };


    public DegreeAdapter(Context context, int resource, List<String> objects) {
        super(context, resource, objects);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        stoicPref = new StoicPref(context);
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_row_degree,null);
        }

        // set values
        String degreeName = "?";

        // Both values are 0-based and the preference is read for every row. With max_degree 2,
        // positions 0 to 2 show their names and position 3 onward shows "?".
        if(stoicPref.get("max_degree", 0L) >= position) {
            degreeName = getItem(position);
        }

        TextView degreeText = (TextView) convertView.findViewById(R.id.degree_name);
        degreeText.setText(degreeName);

        TextView degreeLevelText = (TextView) convertView.findViewById(R.id.degree_level);
        degreeLevelText.setBackgroundResource(levelBackgrounds[position]);
        // Position 0 is shown as "1".
        degreeLevelText.setText(String.valueOf(position + 1));

        return convertView;
    }
}
