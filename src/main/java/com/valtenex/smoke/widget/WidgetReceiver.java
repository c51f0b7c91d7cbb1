/*
 * Refreshes every placed instance of the home-screen widget with the streak day count from
 * StoicPref and a tap target that opens TopActivity.
 */
package com.valtenex.smoke.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.valtenex.smoke.R;
import com.valtenex.smoke.activity.TopActivity;
import com.valtenex.smoke.lib.StoicPref;

/**
 * The home-screen widget: the streak in days, and a tap opens the app.
 */
public class WidgetReceiver extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Read once for all widgets. The count is the number of days up to the last check-in, so
        // it changes only after current is written and the widget updates again.
        int currentDay = new StoicPref(context).getCurrentDay();
        // One PendingIntent serves every widget.
        PendingIntent open = PendingIntent.getActivity(context, 0, new Intent(context, TopActivity.class), 0);
        for (int appWidgetId : appWidgetIds) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
            views.setTextViewText(R.id.circleWidget, context.getString(R.string.days_continue, currentDay));
            views.setOnClickPendingIntent(R.id.circleWidget, open);
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }
}
