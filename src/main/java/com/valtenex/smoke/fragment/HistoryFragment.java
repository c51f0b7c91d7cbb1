/*
 * Shows the stored history list, loading it on a worker thread and handing the result back through
 * the Handler supplied by setHandler. setView runs when the view is created and again each time
 * the fragment becomes visible. When there is no history yet, a sample entry and an explanation
 * are shown instead. setHandler must be called before setView runs, or the loaded list is never
 * displayed.
 */
package com.valtenex.smoke.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.valtenex.smoke.R;
import com.valtenex.smoke.adapter.HistoryAdapter;
import com.valtenex.smoke.lib.DateUtil;
import com.valtenex.smoke.storage.HistoryDao;
import com.valtenex.smoke.storage.HistoryDto;
import com.valtenex.smoke.storage.HistoryMigration;

import java.util.Date;
import java.util.List;

public class HistoryFragment extends Fragment {
    private static HistoryFragment historyFragment;
    private HistoryDao historyDao;
    private View view;
    private Handler handler;
    private ListView listView;

    /**
     * The adapter is built on this handler's thread, so the handler must belong to the main looper
     * for the view calls to work.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public static HistoryFragment getInstance() {
        if (historyFragment == null) {
            historyFragment = new HistoryFragment();
        }
        return historyFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_history, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.view = view;
        listView = (ListView) view.findViewById(R.id.historyList);
        historyDao = HistoryDao.getInstance(getActivity(), new HistoryMigration());
        setView();
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        if (isAdded() && visible) {
            setView();
        }
    }

    private void setView() {
        // Looked up before the worker starts and captured, so the background thread never searches
        // the view tree.
        final View explainText = view.findViewById(R.id.no_data_explain);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The database read runs off the calling thread; the returned list is added to
                // below, so it must be mutable.
                final List<HistoryDto> historyList = historyDao.findAll();
                boolean isHistoryEmpty = false;

                // Without any history, show a sample entry together with an explanation
                if (historyList.size() == 0) {
                    isHistoryEmpty = true;
                    long end = new Date().getTime();
                    // The sample ends now, starts 10 DateUtil steps earlier and has a goal of 30.
                    long start = DateUtil.advanceNum(end, -10);
                    int goal = 30;
                    historyList.add(new HistoryDto(start, end, goal));
                }
                // A final copy is needed so the posted Runnable can capture the flag.
                final boolean isEmptyFinal = isHistoryEmpty;
                // Without a handler, the loaded list is dropped and the screen is not updated.
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isEmptyFinal) {
                                explainText.setVisibility(View.VISIBLE);
                            } else {
                                explainText.setVisibility(View.GONE);
                            }
                            HistoryAdapter adapter = new HistoryAdapter(getActivity(), R.layout.list_row_history, historyList);
                            listView.setAdapter(adapter);
                        }
                    });
                }
            }
        }).start();
    }
}
