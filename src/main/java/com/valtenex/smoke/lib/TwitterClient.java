/*
 * Posts a status update with the stored access token on a background thread, then shows a toast
 * through the given Handler. The Handler must be bound to the UI thread, because the toast is
 * created inside its posted Runnable. Each call builds its own Twitter instance from the token.
 */
package com.valtenex.smoke.lib;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.valtenex.smoke.R;

import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

/**
 * Posts the app's tweets for a linked account with auto-tweet on.
 */
public class TwitterClient {
    private Context context;
    private Handler handler;
    private TwitterPref twitterPref;

    public TwitterClient(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        this.twitterPref = new TwitterPref(context);
    }

    /**
     * Without a stored token, or with auto-tweet off, nothing is posted.
     */
    public void autoTweet(final String text) {
        // is_auto_tweet falls back to getDefaultAutoTweetCheck, which is true, so an unset
        // preference counts as on.
        if (!twitterPref.hasAccessToken()
                || !twitterPref.getBool("is_auto_tweet", twitterPref.getDefaultAutoTweetCheck())) {
            return;
        }
        final AccessToken accessToken = twitterPref.getAccessToken();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    new TwitterFactory().getInstance(accessToken).updateStatus(text);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, context.getString(R.string.tweeted), Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (TwitterException e) {
                    // A failed post is only logged, and no toast appears.
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
