/*
 * Lists the titles of every StoicDegreeDetail value in order and opens a detail dialog for a
 * tapped row. A row opens only if its position is no greater than the stored max_degree. Each time
 * the fragment becomes visible, the adapter is rebuilt so the rows are drawn again with the latest
 * state.
 */
package com.valtenex.smoke.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valtenex.smoke.R;
import com.valtenex.smoke.adapter.DegreeAdapter;
import com.valtenex.smoke.lib.StoicDegreeDetail;
import com.valtenex.smoke.lib.StoicPref;
import com.valtenex.smoke.view.DegreeDetailDialog;

import java.util.ArrayList;
import java.util.List;

public class DegreeFragment extends Fragment {
    private static DegreeFragment degreeFragment;
    private ListView listView;
    private List<String> degreeNames;

    public static DegreeFragment getInstance() {
        if (degreeFragment == null) {
            degreeFragment = new DegreeFragment();
        }
        return degreeFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_degree, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(R.id.degree_list);
        degreeNames = new ArrayList<>();
        // A row's position equals the value's index in values(), and the click handler relies on
        // this both to compare with max_degree and to pick the dialog's content.
        for (int i = 0; i < StoicDegreeDetail.values().length; i++) {
            degreeNames.add(getActivity().getString(StoicDegreeDetail.values()[i].getTitle()));
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Only degrees already reached can be opened
                if (new StoicPref(getActivity()).get("max_degree", 0L) >= position) {
                    // Example: with max_degree 2, rows 0 to 2 open and row 3 does nothing; with no
                    // stored value, the default 0 opens only the first row.
                    DegreeDetailDialog dialog = new DegreeDetailDialog(getActivity());
                    dialog.show(position);
                }
            }
        });
        DegreeAdapter adapter = new DegreeAdapter(getActivity(), R.layout.list_row_degree, degreeNames);
        listView.setAdapter(adapter);
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        // degreeNames and listView exist only after onViewCreated, which is why isAdded is checked
        // before reuse.
        if (visible && isAdded()) {
            DegreeAdapter adapter = new DegreeAdapter(getActivity(), R.layout.list_row_degree, degreeNames);
            listView.setAdapter(adapter);
        }
    }
}
