/*
 * Shows the ranking as one row per degree, with the number of people at that degree. As in the
 * degree list, names beyond the viewer's highest degree are masked with "?", but here that limit
 * is read only once, when the adapter is built.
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

public class RankAdapter extends ArrayAdapter<RankAdapter.RankDto> {
    private LayoutInflater inflater;
    private StoicPref stoicPref;
    private int maxDegree;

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


    public RankAdapter(Context context, int resource, List<RankDto> objects) {
        super(context, resource, objects);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        stoicPref = new StoicPref(context);
        // Read once, so rows keep this limit until a new adapter is created. The stored long is
        // cast to int.
        maxDegree = (int) stoicPref.get("max_degree", 0L);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_row_ranking,null);
        }

        // set values
        String degreeName = "?";

        // With maxDegree 1, rows 0 and 1 show names and rows from 2 onward show "?". The people
        // count below is shown on every row either way.
        if(maxDegree >= position) {
            RankDto rankDto = getItem(position);
            degreeName = rankDto.degreeName;
        }

        TextView degreeText = (TextView) convertView.findViewById(R.id.degree_name);
        degreeText.setText(degreeName);

        TextView count = (TextView) convertView.findViewById(R.id.count);
        count.setText(getContext().getString(R.string.people,getItem(position).count));

        TextView degreeLevelText = (TextView) convertView.findViewById(R.id.degree_level);
        // Indexed by position, so the list must hold at most ten rows.
        degreeLevelText.setBackgroundResource(levelBackgrounds[position]);
        degreeLevelText.setText(String.valueOf(position + 1));

        return convertView;
    }

    /**
     * Holds the number of people at a degree and that degree's display name.
     */
    public static class RankDto {
        public RankDto(int count, String degreeName) {
            this.count = count;
            this.degreeName = degreeName;
        }

        public int count;
        public String degreeName;
    }
}
