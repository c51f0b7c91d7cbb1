// A stand-in for the pull-to-refresh ListView, written for this app.
package com.markupartist.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.markupartist.android.widget.pulltorefresh.R;

/** A ListView with one header row; tapping it, or pulling down from the top, asks for a refresh. */
public class PullToRefreshListView extends ListView {
    public interface OnRefreshListener {
        void onRefresh();
    }

    private OnRefreshListener onRefreshListener;
    private View header;
    private TextView headerText;
    private ProgressBar headerProgress;
    private boolean refreshing;
    private float downY = Float.NaN;

    public PullToRefreshListView(Context context) {
        super(context);
        init(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        header = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
        headerText = (TextView) header.findViewById(R.id.pull_to_refresh_text);
        headerProgress = (ProgressBar) header.findViewById(R.id.pull_to_refresh_progress);
        header.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });
        // Not selectable, so item clicks never report the header row.
        addHeaderView(header, null, false);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public void onRefreshComplete() {
        refreshing = false;
        headerText.setText(R.string.pull_to_refresh_tap_label);
        headerProgress.setVisibility(View.GONE);
    }

    private void refresh() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        headerText.setText(R.string.pull_to_refresh_refreshing_label);
        headerProgress.setVisibility(View.VISIBLE);
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        track(ev);
        return super.dispatchTouchEvent(ev);
    }

    private void track(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            boolean atTop = getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
            downY = atTop ? ev.getY() : Float.NaN;
        } else if (!Float.isNaN(downY) && !refreshing) {
            boolean farEnough = ev.getY() - downY >= pullDistance();
            if (action == MotionEvent.ACTION_MOVE) {
                // Only the label changes while pulling; the real list also stretches the header
                // with padding and turns an arrow image as the finger moves.
                headerText.setText(farEnough ? R.string.pull_to_refresh_release_label : R.string.pull_to_refresh_pull_label);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                downY = Float.NaN;
                headerText.setText(R.string.pull_to_refresh_tap_label);
                if (farEnough && action == MotionEvent.ACTION_UP) {
                    refresh();
                }
            }
        }
    }

    private int pullDistance() {
        int height = header.getHeight();
        if (height == 0) {
            header.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            height = header.getMeasuredHeight();
        }
        return Math.max(height, ViewConfiguration.get(getContext()).getScaledTouchSlop());
    }
}
