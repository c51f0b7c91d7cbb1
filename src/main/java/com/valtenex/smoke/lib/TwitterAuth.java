/*
 * Runs the two OAuth steps that link a Twitter account through twitter4j.
 * getOauthRequestIntentAsync gets a request token for the callback URI and returns a browser
 * intent. After the user authorizes, the callback Uri goes to signin, which trades the verifier
 * for an access token. Both steps share the twitter and requestToken fields, so they must be
 * called in that order on the same instance. Listeners are called on the worker thread, not the UI
 * thread.
 */
package com.valtenex.smoke.lib;

import android.content.Intent;
import android.net.Uri;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Links a Twitter account by OAuth. The consumer key and Twitter's endpoints come from twitter4j's
 * own configuration.
 */
public class TwitterAuth {
    public static final String CALLBACK = "stoicnosmoke://callback";

    private Twitter twitter;
    /**
     * Written by the first step's thread and read by signin, which must present the same token the
     * user authorized.
     */
    private RequestToken requestToken;

    public interface OnGetRequestTokenFinished {
        public void onSuccess(Intent intent);

        public void onFailure(String errorMsg);
    }

    public interface OnGetAccessTokenFinished {
        public void onSuccess(AccessToken accessToken);

        public void onFailure(String errorMsg);
    }

    /**
     * Off the UI thread; hands on an ACTION_VIEW intent of the authorization URL, or null when no
     * request token came. Each linking starts on a new Twitter instance, so relinking works too.
     */
    public void getOauthRequestIntentAsync(final OnGetRequestTokenFinished listener) {
        twitter = new TwitterFactory().getInstance();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    requestToken = twitter.getOAuthRequestToken(CALLBACK);
                    Intent intent = null;
                    if (requestToken != null) {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(requestToken.getAuthorizationURL()));
                    }
                    listener.onSuccess(intent);
                } catch (TwitterException e) {
                    listener.onFailure(e.getMessage());
                }
            }
        }).start();
    }

    /**
     * Exchanges the callback's oauth_verifier for an access token, off the UI thread.
     */
    public void signin(final Uri uri, final OnGetAccessTokenFinished listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // oauth_verifier is the query parameter Twitter adds to the callback URI once
                    // the user has authorized.
                    AccessToken accessToken = twitter.getOAuthAccessToken(
                            requestToken, uri.getQueryParameter("oauth_verifier"));
                    listener.onSuccess(accessToken);
                } catch (TwitterException e) {
                    listener.onFailure(e.getMessage());
                }
            }
        }).start();
    }
}
