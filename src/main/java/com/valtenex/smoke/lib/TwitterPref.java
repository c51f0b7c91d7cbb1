/*
 * Stores the linked account's OAuth token pair, and boolean settings such as is_auto_tweet, in the
 * private "twitter" preferences file.
 */
package com.valtenex.smoke.lib;

import android.content.Context;
import android.content.SharedPreferences;

import twitter4j.auth.AccessToken;

/**
 * The linked Twitter account's access token and the auto-tweet setting.
 */
public class TwitterPref {
    private SharedPreferences pref;

    public TwitterPref(Context context) {
        pref = context.getSharedPreferences("twitter", Context.MODE_PRIVATE);
    }

    public boolean hasAccessToken() {
        // Only the token key is checked; setAccessToken writes it together with token_secret in
        // one commit.
        return pref.contains("token");
    }

    public void setAccessToken(AccessToken accessToken) {
        pref.edit()
                .putString("token", accessToken.getToken())
                .putString("token_secret", accessToken.getTokenSecret())
                .commit();
    }

    public AccessToken getAccessToken() {
        // Rebuilds the AccessToken from the two stored strings; a missing key gives null for that
        // part.
        return new AccessToken(pref.getString("token", null), pref.getString("token_secret", null));
    }

    public boolean getBool(String key, boolean defValue) {
        return pref.getBoolean(key, defValue);
    }

    public void putBool(String key, boolean value) {
        pref.edit().putBoolean(key, value).commit();
    }

    /**
     * Auto-tweet is on until the user turns it off.
     */
    public boolean getDefaultAutoTweetCheck() {
        return true;
    }
}
