/*
 * Lets the user link a Twitter account through OAuth and turn an auto-tweet option on or off, with
 * both the token and the option kept in TwitterPref. The auth button and the settings area both
 * lead to startOAuth, which asks TwitterAuth for a request intent and starts it. The provider's
 * redirect comes back through onNewIntent, which trades the callback URI for an access token,
 * saves it and refreshes the checkbox. Toasts and activity starts from TwitterAuth callbacks are
 * posted to the activity's Handler rather than run inside the callback.
 */
package com.valtenex.smoke.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.valtenex.smoke.R;
import com.valtenex.smoke.lib.TwitterAuth;
import com.valtenex.smoke.lib.TwitterPref;

import twitter4j.auth.AccessToken;

public class TwitterAuthActivity extends Activity {
    private TwitterAuth twitterAuth;
    private TwitterPref twitterPref;
    /**
     * Created when the activity is constructed, so posts run on the looper of the thread that
     * built the activity.
     */
    private Handler handler = new Handler();
    private CheckBox checkBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_twitter_auth);
        EndureApplication.getGaTracker().set(Fields.SCREEN_NAME, this.getClass().getSimpleName());

        twitterPref = new TwitterPref(this);
        twitterAuth = new TwitterAuth();
        checkBox = (CheckBox) findViewById(R.id.twitter_check);
        // Must come after checkBox is assigned, because setListeners sets the checkbox's initial
        // state.
        setListeners();
    }

    /**
     * Without a stored token this goes straight to OAuth. With one, the user must confirm before
     * OAuth runs again.
     */
    public void onTwitterAuthButtonClicked(View v) {
        if(!twitterPref.hasAccessToken()) {
            startOAuth();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.twitter_auth_already));
            builder.setPositiveButton(getString(R.string.yes),new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    startOAuth();
                }
            });
            builder.setNegativeButton(R.string.cancel, null);
            builder.show();
        }
    }

    private void startOAuth() {
        twitterAuth.getOauthRequestIntentAsync(new TwitterAuth.OnGetRequestTokenFinished() {
            @Override
            public void onSuccess(final Intent intent) {
                // A null intent is treated as a failure even though it arrives through onSuccess,
                // so nothing is started.
                if(intent == null) {
                    showToast(getString(R.string.twitter_auth_failed),null);
                    return;
                }

                // Posted to the handler so the activity starts on the handler's thread, not on the
                // thread that delivered the callback.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(intent);
                    }
                });
            }

            @Override
            public void onFailure(String errorMsg) {
                showToast(getString(R.string.twitter_auth_failed) + ": " + errorMsg, null);
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Only URIs that begin with TwitterAuth.CALLBACK are handled. Any other new intent, or one
        // with no data, is ignored.
        Uri uri = intent.getData();
        if (uri != null && uri.toString().startsWith(TwitterAuth.CALLBACK)) {
            twitterAuth.signin(uri, new TwitterAuth.OnGetAccessTokenFinished() {
                @Override
                public void onSuccess(AccessToken accessToken) {
                    // The token is saved before the toast is posted. The checkbox refresh runs
                    // right after the toast is shown and reads "is_auto_tweet" with the same
                    // default that setListeners uses.
                    twitterPref.setAccessToken(accessToken);
                    showToast(getString(R.string.twitter_auth_success), new Runnable() {
                        @Override
                        public void run() {
                            boolean isCheck = twitterPref.getBool("is_auto_tweet", twitterPref.getDefaultAutoTweetCheck());
                            checkBox.setChecked(isCheck);
                        }
                    });

                }

                @Override
                public void onFailure(String errorMsg) {
                    showToast(getString(R.string.twitter_auth_failed) + ": " + errorMsg, null);
                }
            });
        }
    }

    /**
     * Shows a long toast on the handler's thread, then runs the optional follow-up there as well.
     * A null runnable is skipped.
     */
    private void showToast(final String msg, final Runnable runnable) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(TwitterAuthActivity.this,msg, Toast.LENGTH_LONG);
                toast.show();
                if(runnable != null) {
                    runnable.run();
                }
            }
        });
    }

    private void setListeners(){
        findViewById(R.id.setting_twitter_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The option can be toggled only while a token exists. The checkbox is flipped
                // first and its new state is then written under "is_auto_tweet". Without a token,
                // the user is offered OAuth instead.
                if(twitterPref.hasAccessToken()) {
                    checkBox.setChecked(!checkBox.isChecked());
                    twitterPref.putBool("is_auto_tweet", checkBox.isChecked());
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(TwitterAuthActivity.this);
                    builder.setMessage(R.string.twitter_not_connect);
                    builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            startOAuth();
                        }
                    });
                    builder.setNegativeButton(getString(R.string.no), null);
                    builder.show();
                }
            }
        });

        // Sets the initial checkbox state from the stored value, or from the preference default
        // when nothing is stored.
        boolean isCheck = twitterPref.getBool("is_auto_tweet", twitterPref.getDefaultAutoTweetCheck());
        checkBox.setChecked(isCheck);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sends an app-view hit that uses the screen name set on the tracker in onCreate.
        EndureApplication.getGaTracker().send(MapBuilder.createAppView().build());
    }
}
