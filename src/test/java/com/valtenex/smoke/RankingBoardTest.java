/*
 * Tests the ranking and board pages against the server the app talks to, whose stored state the
 * tests read back through StandIn. Before each test, progress is set to day 8 and the default
 * locale gets a fresh variant, so the per-language board starts empty; the locale is restored
 * afterwards. Each run's posts carry a unique mark so contents can be compared exactly. Network
 * failure is forced by swapping the default TLS socket factory for one that trusts nothing.
 */
package com.valtenex.smoke;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.*;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.valtenex.smoke.activity.EndureApplication;
import com.valtenex.smoke.activity.TopActivity;
import com.valtenex.smoke.adapter.BoardAdapter;
import com.valtenex.smoke.fragment.*;
import com.valtenex.smoke.lib.*;
import com.valtenex.smoke.lib.board.*;
import com.valtenex.smoke.lib.rank.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.*;
import javax.net.ssl.*;

import org.json.*;
import org.junit.*;
import org.junit.function.ThrowingRunnable;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

public class RankingBoardTest extends AppTestBase {
    private static final String RECORDS = "http://board.example/records";
    private static final int[] RANK_TEXTS = {R.id.rank, R.id.total, R.id.topText, R.id.date};
    private final android.content.Context context = RuntimeEnvironment.getApplication();
    private final Locale locale = Locale.getDefault();
    /**
     * Suffix unique to this run, appended to every post so rows can be matched to this test's
     * posts only.
     */
    private final String mark = " m" + System.nanoTime();

    @Before
    public void onDay8InALanguageOfItsOwn() {
        onDay(8);   // degree index 2, posted as level 3
        Locale.setDefault(new Locale("en", "US", "T" + System.nanoTime()));   // the board has only this test's posts
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // measures text as drawn, at the default 320 dp
    public void rankingShowsRankTotalAndTopFromTheServersRecords() throws Exception {
        TopActivity activity = startApp();
        // Posts this device's level first and waits for the server's count to grow, so the records
        // include it.
        int before = StandIn.recordCount(3);
        RankApi.post(3);
        waitFor(() -> StandIn.recordCount(3) > before);
        JSONArray records = openRanking(activity);
        // Recomputes the expected figures from the raw records: rank is one plus everyone above
        // level 3, and Top is rank over total as a percentage with two decimals. For example, 4
        // above out of 20 gives Rank 5, of 20, Top 25.00%; the date comes from the last record.
        int total = 0, above = 0;
        for (int i = 0; i < records.length(); i++) {
            int count = records.getJSONObject(i).getInt("count");
            total += count;
            above += records.getJSONObject(i).getInt("level") > 3 ? count : 0;
        }
        assertEquals(List.of("Rank " + (above + 1), "of " + total,
                "Top " + String.format("%.2f", (float) (above + 1) / total * 100) + "%",
                records.getJSONObject(records.length() - 1).getString("date")), rankTexts());
        for (int id : RANK_TEXTS) {   // each reads on one line
            assertEquals(1, ((TextView) rankingPage().findViewById(id)).getLineCount());
        }
        List<String> rows = rankRows();
        for (int i = 0; i < records.length(); i++) {   // row i is the degree of level i + 1
            JSONObject record = records.getJSONObject(i);
            assertEquals(record.getInt("count") + " people", rows.get(record.getInt("level") - 1));
        }
    }

    @Test
    public void rankingFallsBackToAllZeroWhenTheServerCannotBeReached() throws Throwable {
        // While every handshake fails, the page still appears with all-zero figures: Rank 1 of 1,
        // 100.00%, today's date, and ten rows of 0 people.
        unreachable(() -> {
            showPage(startApp(), 3);
            waitFor(() -> rankingPage().findViewById(R.id.rankTextArea).isShown());
        });
        assertEquals(List.of("Rank 1", "of 1", "Top 100.00%", DateUtil.getFormattedDate(context, new Date())),
                rankTexts());
        assertEquals(Collections.nCopies(10, "0 people"), rankRows());
    }

    @Test
    public void parseJsonRanksByHigherLevelsAndWithinLevelOneByDays() throws Exception {
        Method parse = RankApi.class.getDeclaredMethod("parseJSON", JSONArray.class);
        parse.setAccessible(true);
        // Levels 2 and 4 are missing from the input; they appear as zeros in the ten-entry count
        // list, which is indexed by level minus one.
        JSONArray counts = new JSONArray("[{level:5,count:4,date:a},{level:3,count:6,date:b},{level:1,count:30,date:c}]");
        RankDtoWrapper rank = (RankDtoWrapper) parse.invoke(null, counts);
        // At day 8 (level 3), only the 4 people at level 5 are above, giving rank 5. The total is
        // 4 + 6 + 30 = 40, and the date comes from the last record.
        assertEquals(List.of(5, 40, "c"), List.of(rank.getRank(), rank.getTotal(), rank.getDate()));
        assertEquals(List.of(30, 0, 6, 0, 4, 0, 0, 0, 0, 0), rank.getCountList());
        int[] ranks = {41, 31, 21};   // 10 above, plus the 30 at level 1 times dayRate 1, 2/3, 1/3
        for (int day = 0; day < 3; day++) {
            // Each onDay call rewrites the progress, so the same counts yield a different rank for
            // each day.
            onDay(day);
            assertEquals(ranks[day], ((RankDtoWrapper) parse.invoke(null, counts)).getRank());
        }
    }

    @Test
    public void boardListsNewestFirstThenMostLikedFirst() throws Exception {
        TopActivity activity = startApp();
        // Posts two entries directly through ApiRequest, checks the default newest-first order,
        // then likes the older one so the most-liked order puts it first.
        post("older" + mark);
        post("newer" + mark);
        ListView list = openBoard(activity);
        assertEquals(List.of("newer" + mark, "older" + mark), contents(list));
        // Position 2 holds the older post because position 0 is the pull-to-refresh header.
        BoardDto older = (BoardDto) list.getItemAtPosition(2);
        boolean[] done = {false};
        ApiRequest.postInc(older, "http://board.example/posts/" + older.getId() + "/like", listener(done));
        waitFor(() -> done[0]);
        activity.findViewById(R.id.order_high).performClick();
        waitFor(() -> list.isShown());
        assertEquals(List.of("older" + mark, "newer" + mark), contents(list));
    }

    @Test
    public void aSentPostAppearsAndAnEmptyOneIsRefused() throws Exception {
        TopActivity activity = startApp();
        ListView list = openBoard(activity);
        // An empty post shows the toast for the 140-character limit and leaves the dialog open.
        // With text, the dialog closes and the list reloads to the header plus one row.
        activity.findViewById(R.id.temp_edit_text).performClick();
        AlertDialog dialog = (AlertDialog) latestDialog();
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(context.getString(R.string.validate_post_length, 140), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.post_text)).setText("hello" + mark);
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());
        waitFor(() -> list.isShown() && list.getCount() == 2);
        assertEquals(List.of("hello" + mark), contents(list));
    }

    @Test
    public void aLikeCountsOncePerPost() throws Exception {
        TopActivity activity = startApp();
        post("like me" + mark);
        ListView list = openBoard(activity);
        // A like is recorded in BoardPref under the post's id once the server replies. The page
        // fetched for this locale in new order then shows liked 1, and a second like is refused
        // with a toast and leaves the count at 1.
        String id = ((BoardDto) list.getItemAtPosition(1)).getId();
        like(list);
        assertEquals("1", row(list, 1, R.id.like_num));
        waitFor(() -> new BoardPref(context).getBool(id, false));   // the server's reply has landed
        String page = StandIn.get("http://board.example/posts/lang?lang=" + Locale.getDefault() + "&order=new");
        assertEquals(1, new JSONObject(page).getJSONArray("posts").getJSONObject(0).getInt("liked"));

        like(list);
        assertEquals(context.getString(R.string.validate_inc), ShadowToast.getTextOfLatestToast());
        assertEquals("1", row(list, 1, R.id.like_num));
    }

    @Test
    public void boardStopsWaitingAndAnInquiryFailsWhenTheServerCannotBeReached() throws Throwable {
        boolean[] failed = {false};
        // Inside the failing TLS window, the board stops waiting with only its header, and an
        // inquiry reports failure rather than success.
        unreachable(() -> {
            assertEquals(1, openBoard(startApp()).getCount());   // the pull-to-refresh header alone
            ApiRequest.inquirePost("lost" + mark, new ApiRequest.PostListener() {
                public void onSuccess() { fail("reported as sent"); }
                public void onFailed() { failed[0] = true; }
            });
            waitFor(() -> failed[0]);
        });
    }

    @Test
    public void aPostAnsweredAfterTheAppHasGoneIsDroppedQuietly() throws Exception {
        ActivityController<TopActivity> app = Robolectric.buildActivity(TopActivity.class).setup();
        openBoard(app.get());
        app.get().findViewById(R.id.temp_edit_text).performClick();
        AlertDialog dialog = (AlertDialog) latestDialog();
        ((EditText) dialog.findViewById(R.id.post_text)).setText("late" + mark);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();   // the reply waits for the main looper
        // Hooks the application's private request queue to observe when the POST finishes. The
        // reply can only arrive after the activity is destroyed, and the test passes if it
        // completes without an exception.
        Field queue = EndureApplication.class.getDeclaredField("requestQueue");
        queue.setAccessible(true);
        boolean[] answered = {false};
        ((RequestQueue) queue.get(EndureApplication.getInstance()))
                .addRequestFinishedListener(request -> answered[0] |= request.getMethod() == Request.Method.POST);
        app.pause().stop().destroy();
        waitFor(() -> answered[0]);
    }

    @Test
    public void updateDataReplacesTheAdaptersRows() {
        // updateData must replace the rows rather than append: one old row goes in, one new row
        // comes out, and the stored item is the same instance that was passed.
        BoardDto fresh = new BoardDto("b", "new", 0, 0);
        BoardAdapter adapter = new BoardAdapter(context, R.layout.list_row_board,
                new ArrayList<>(List.of(new BoardDto("a", "old", 0, 0))));
        adapter.updateData(List.of(fresh));
        assertEquals(1, adapter.getCount());
        assertSame(fresh, adapter.getItem(0));
    }

    @Test
    public void formatIdKeepsShortIdsReadsHexCharsOfLongOnesAndKeepsNonHex() {
        // A short id and a long non-hex id come back unchanged; the long hex id is expected to
        // format as 42.
        assertEquals("abc", new BoardDto("abc", "", 0, 0).getFormatId());
        assertEquals("42", new BoardDto("5f1c2a3b0123456700002aff", "", 0, 0).getFormatId());
        assertEquals("not-a-hex-object-id-at-all", new BoardDto("not-a-hex-object-id-at-all", "", 0, 0).getFormatId());
    }

    @Test
    public void anInquiryReachesTheServer() throws Exception {
        // The listener's flag is never read here; the test waits until the server's inquiries
        // contain the quoted text.
        ApiRequest.inquirePost("inquiry" + mark, listener(new boolean[1]));
        waitFor(() -> StandIn.get("http://board.example/inquires").contains("\"inquiry" + mark + "\""));
    }

    /**
     * A goal of 400 keeps every tested day below the goal. start is set the given days plus one
     * second before current.
     */
    private void onDay(int day) {
        StoicPref pref = new StoicPref(context);
        pref.put("goal", 400);
        pref.put("current", System.currentTimeMillis());
        pref.put("start", pref.get("current", 0) - day * 86400000L - 1000);
    }

    /**
     * Snapshots the records, opens the page, and compares again once the page has loaded. If the
     * records changed meanwhile, it refreshes and retries, so the returned records are exactly the
     * ones the page loaded.
     */
    private static JSONArray openRanking(TopActivity activity) throws Exception {
        String before = StandIn.get(RECORDS), after;
        showPage(activity, 3);
        while (true) {   // reloads until the server's records held still around a load
            waitFor(() -> rankingPage().findViewById(R.id.rankTextArea).isShown());
            if ((after = StandIn.get(RECORDS)).equals(before)) {
                return new JSONArray(after);
            }
            before = after;
            rankingPage().findViewById(R.id.refreshArea).performClick();
        }
    }

    /** Runs the steps with every TLS handshake failing: no trust manager. */
    private static void unreachable(ThrowingRunnable steps) throws Throwable {
        // An empty trust-manager array rejects every server certificate. The saved factory is
        // restored in finally, so later tests connect normally even when the steps throw.
        SSLContext untrusting = SSLContext.getInstance("TLS");
        untrusting.init(null, new TrustManager[0], null);
        SSLSocketFactory saved = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(untrusting.getSocketFactory());
        try {
            steps.run();
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(saved);
        }
    }

    /**
     * Goes through the fragment's singleton, which AppTestBase clears before each test, so it
     * always refers to the running app.
     */
    private static View rankingPage() {
        return RankingFragment.getInstance().getView();
    }

    private static List<String> rankTexts() {
        List<String> out = new ArrayList<>();
        for (int id : RANK_TEXTS) {
            out.add(((TextView) rankingPage().findViewById(id)).getText().toString());
        }
        return out;
    }

    private static List<String> rankRows() {
        return texts((ListView) rankingPage().findViewById(R.id.rankingList), 0, R.id.count);
    }

    private static String row(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    private static void post(String content) throws Exception {
        boolean[] done = {false};
        ApiRequest.postsPost(content, listener(done));
        waitFor(() -> done[0]);
    }

    /**
     * Any failure callback fails the test, so this listener fits only calls made while the server
     * is reachable.
     */
    private static ApiRequest.PostListener listener(boolean[] done) {
        return new ApiRequest.PostListener() {
            public void onSuccess() { done[0] = true; }
            public void onFailed() { fail("request failed"); }
        };
    }

    private static ListView openBoard(TopActivity activity) throws Exception {
        showPage(activity, 4);
        ListView list = (ListView) BoardFragment.getInstance().getView().findViewById(R.id.board_list);
        waitFor(() -> list.isShown());
        return list;
    }

    private static List<String> contents(ListView list) {
        return texts(list, 1, R.id.board_content);   // row 0 is the pull-to-refresh header
    }

    /**
     * Begins at first so callers can skip a header row; each row view is built fresh from the
     * adapter.
     */
    private static List<String> texts(ListView list, int first, int id) {
        List<String> out = new ArrayList<>();
        for (int i = first; i < list.getAdapter().getCount(); i++) {
            out.add(row(list, i, id));
        }
        return out;
    }

    private static void like(ListView list) {
        // Clicking row 1 opens an options dialog, and choosing item 1 sends the like.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        idle();
        shadowOf((AlertDialog) latestDialog()).clickOnItem(1);   // "good"
        idle();
    }
}
