/*
 * Starts the app's outgoing screens: a share chooser for plain text, and the Twitter settings
 * activity.
 */
package com.valtenex.smoke.lib;

import android.content.Context;
import android.content.Intent;

import com.valtenex.smoke.R;
import com.valtenex.smoke.activity.TwitterAuthActivity;

public class IntentFactory {

    public static void launchShare(String text, Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // Wrapping the intent in a chooser shows the picker even when a default share target is
        // set; its title is the share_select string.
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_select)));
    }

    /**
     * The Twitter settings are the app's only settings screen.
     */
    public static void launchSetting(Context context) {
        context.startActivity(new Intent(context, TwitterAuthActivity.class));
    }
}
