package com.valtenex.smoke;

import static android.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.NumberPicker;

import com.valtenex.smoke.activity.TopActivity;
import com.valtenex.smoke.activity.TwitterAuthActivity;
import com.valtenex.smoke.lib.StoicPref;
import com.valtenex.smoke.lib.TwitterPref;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import twitter4j.auth.AccessToken;

public class TwitterTest extends AppTestBase {
    private static final long DAY = 24L * 60 * 60 * 1000;

    private final Context context = RuntimeEnvironment.getApplication();
    private final TwitterPref twitter = new TwitterPref(context);

    private void link() {
        // Stores a fixed token pair with no network step; the linked-state tests need nothing
        // more.
        twitter.setAccessToken(new AccessToken("1-x", "y"));
    }

    private TwitterAuthActivity authActivity() {
        return Robolectric.buildActivity(TwitterAuthActivity.class).setup().get();
    }

    private static CheckBox checkBox(Activity activity) {
        return (CheckBox) activity.findViewById(R.id.twitter_check);
    }

    private static String message() {
        return shadowOf((AlertDialog) latestDialog()).getMessage().toString();
    }

    private static Intent nextStarted(Activity activity) throws Exception {
        // The one-element array carries the intent out of the lambda, which can only capture
        // effectively final locals; each check pops one started intent off the activity's queue.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /** How often the stand-in has this exact status; it keeps every run's statuses. */
    private static int count(String text) throws Exception {
        JSONArray statuses = StandIn.statuses();
        int n = 0;
        for (int i = 0; i < statuses.length(); i++) {
            n += text.equals(statuses.getString(i)) ? 1 : 0;
        }
        return n;
    }

    /** First run: OK on the welcome, then OK on the goal picker; returns the start tweet's text. */
    private String firstRunWithGoal(int goal) {
        startApp();
        clickDialogButton(BUTTON_POSITIVE);
        ((NumberPicker) latestDialog().findViewById(R.id.numberPicker)).setValue(goal);
        clickDialogButton(BUTTON_POSITIVE);
        return context.getString(R.string.twitter_start, (long) goal);
    }

    @Test
    public void linkingStoresTheTokenShowsAutoTweetOnAndRelinksAfterAsking() throws Exception {
        ActivityController<TwitterAuthActivity> controller =
                Robolectric.buildActivity(TwitterAuthActivity.class).setup();
        TwitterAuthActivity activity = controller.get();
        activity.onTwitterAuthButtonClicked(null);
        Intent browse = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        String location = StandIn.get(browse.getDataString());
        assertTrue(location, location.startsWith("stoicnosmoke://callback?oauth_token="));

        // Unchecked first, so the isChecked assert after linking shows that linking turned
        // auto-tweet back on.
        checkBox(activity).setChecked(false);
        // The callback reaches the running activity as a new intent, as a browser redirect would
        // deliver it.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(location)));
        // The toast is the sign that the token exchange has finished.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertTrue(twitter.hasAccessToken());
        // The stored token is digits, a dash, then word characters, the same form as the 1-x used
        // by link().
        assertTrue(twitter.getAccessToken().getToken().matches("\\d+-\\w+"));
        assertEquals(context.getString(R.string.twitter_auth_success), ShadowToast.getTextOfLatestToast());
        assertTrue(checkBox(activity).isChecked());

        // Relinking asks first, then starts again on the same screen.
        activity.onTwitterAuthButtonClicked(null);
        idle();
        assertEquals(context.getString(R.string.twitter_auth_already), message());
        // Nothing is started until the confirmation is answered.
        assertNull(shadowOf(activity).getNextStartedActivity());
        clickDialogButton(BUTTON_POSITIVE);
        assertEquals(Intent.ACTION_VIEW, nextStarted(activity).getAction());
    }

    @Test
    public void unlinkedTapOffersLinkingAndLeavesAutoTweetUnset() {
        TwitterAuthActivity activity = authActivity();
        activity.findViewById(R.id.setting_twitter_area).performClick();
        idle();
        // While unlinked, a tap shows this dialog instead of flipping the box; the box keeps its
        // checked default and no is_auto_tweet key is written.
        assertEquals(context.getString(R.string.twitter_not_connect), message());
        assertTrue(checkBox(activity).isChecked());
        assertFalse(context.getSharedPreferences("twitter", Context.MODE_PRIVATE).contains("is_auto_tweet"));
    }

    @Test
    public void linkedTapFlipsAutoTweet() {
        link();
        TwitterAuthActivity activity = authActivity();
        activity.findViewById(R.id.setting_twitter_area).performClick();
        assertFalse(checkBox(activity).isChecked());
        // The read defaults to true, so false proves the tap wrote false.
        assertFalse(twitter.getBool("is_auto_tweet", true));
        // No dialog appears while linked.
        assertNull(latestDialog());
    }

    @Test
    public void settingAGoalTweetsItWhenLinked() throws Exception {
        link();
        String text = context.getString(R.string.twitter_start, 123L);
        int before = count(text);
        assertEquals(text, firstRunWithGoal(123));
        waitFor(() -> count(text) > before);
        waitFor(() -> ShadowToast.showedToast(context.getString(R.string.tweeted)));
    }

    @Test
    public void aLevelUpCheckInTweetsTheNewDegree() throws Exception {
        link();
        StoicPref stoic = new StoicPref(context);
        // The last check-in sits at day 0, level 0; eight days on, the check-in reaches day 8,
        // whose degree StorageTest shows to be One Week Clear, so the expected tweet names it.
        long start = System.currentTimeMillis() - 8 * DAY;
        stoic.put("goal", 30);
        stoic.put("start", start);
        stoic.put("current", start);
        String text = context.getString(R.string.twitter_levelup, "One Week Clear");
        int before = count(text);
        TopActivity activity = startApp();
        animate();
        activity.findViewById(R.id.btn_continue).performClick();
        animate();
        waitFor(() -> count(text) > before);
    }

    @Test
    public void nothingIsTweetedWithAutoTweetOff() throws Exception {
        link();
        twitter.putBool("is_auto_tweet", false);
        String text = context.getString(R.string.twitter_start, 299L);
        int before = count(text);
        firstRunWithGoal(299);
        assertEquals(context.getString(R.string.installed_soon_play_warn), message());
        // Nothing signals that no tweet was sent, so for 1.5 s the loop keeps running main-thread
        // work every 50 ms, giving any stray tweet time to land before the counts are compared.
        for (long end = System.currentTimeMillis() + 1500; System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(before, count(text));
        assertFalse(ShadowToast.showedToast(context.getString(R.string.tweeted)));
    }

    @Test
    public void startingTheAuthScreenSendsItsAppView() {
        authActivity();
        // The Tracker stub logs each hit under tag GAV3; the screen-name field and the appview hit
        // type must both be in one message.
        assertTrue(ShadowLog.getLogsForTag("GAV3").stream().anyMatch(log ->
                log.msg.contains("&cd=TwitterAuthActivity") && log.msg.contains("&t=appview")));
    }
}
