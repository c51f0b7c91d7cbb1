/*
 * Binds BoardDto posts to list rows, keeping the row views in a ViewHolder on each recycled row.
 * Each row shows the post id, content, like count and violation count, plus a poster-level line.
 * That line hides the poster's degree name unless the viewer's own level is at least the post's
 * level. The viewer's level is derived from StoicPref's current day.
 */
package com.valtenex.smoke.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valtenex.smoke.R;
import com.valtenex.smoke.lib.StoicDegreeDetail;
import com.valtenex.smoke.lib.StoicPref;
import com.valtenex.smoke.lib.board.BoardDto;

import java.util.ArrayList;
import java.util.List;

public class BoardAdapter extends ArrayAdapter<BoardDto> {
    private LayoutInflater inflater;
    private List<BoardDto> boardDtoList;

	public BoardAdapter(Context context, int resource, List<BoardDto> objects) {
		super(context, resource, objects);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		boardDtoList = objects;
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A fresh row gets its holder stored as the view tag, so a recycled row can skip the
        // findViewById lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_row_board,null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // set values
        BoardDto boardDto = getItem(position);

        holder.id.setText(getContext().getString(R.string.board_id,boardDto.getFormatId()));
        holder.content.setText(boardDto.getContent());
        holder.like.setText(String.valueOf(boardDto.getLike()));
        holder.bad.setText(String.valueOf(boardDto.getViolation()));
        // Built for every row, so the viewer's current day is read again on each bind.
        StoicPref stoicPref = new StoicPref(getContext());
        // A level of -1 leaves the level text blank.
        if(boardDto.getLevel() == -1){
            holder.level.setText("");
        }else{
            // Levels are 0-based and shown plus one. For example, a viewer at level 3 sees a
            // level-2 post as "3" with its degree name, but a level-5 post as "6" with "?".
            if (StoicDegreeDetail.getLevel(stoicPref.getCurrentDay()) >= boardDto.getLevel()) {
                holder.level.setText(getContext().getString(R.string.post_by,boardDto.getLevel() + 1, StoicDegreeDetail.getDegreeName(getContext(),boardDto.getLevel())));
            }else {
                holder.level.setText(getContext().getString(R.string.post_by,boardDto.getLevel() + 1, "?"));
            }
        }

        return convertView;
    }

    public void updateData(List<BoardDto> boardDtoList){
        // Copied first: the list given may be the one this adapter holds, which clear() empties.
        this.boardDtoList = new ArrayList<BoardDto>(boardDtoList);
        // clear and addAll on ArrayAdapter notify the list of changes by default, so the rows
        // redraw with the new data.
        clear();
        addAll(this.boardDtoList);
    }

    private static class ViewHolder {
        TextView id;
        TextView content;
        TextView like;
        TextView bad;
        TextView level;

        public ViewHolder(View v) {
            id = (TextView) v.findViewById(R.id.id);
            content = (TextView) v.findViewById(R.id.board_content);
            like = (TextView) v.findViewById(R.id.like_num);
            bad = (TextView) v.findViewById(R.id.violation_num);
            level = (TextView) v.findViewById(R.id.degree);
        }
    }
}
