/*
 * Fetches per-level record counts from the ranking service and posts the user's own level as a
 * record. get parses the reply through parseJSON into a RankDtoWrapper that also places the
 * current user among the levels. A network error or parse failure yields getEmptyResult instead,
 * so RankCallback.onSuccess is the only outcome callers ever see.
 */
package com.valtenex.smoke.lib.rank;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.valtenex.smoke.activity.EndureApplication;
import com.valtenex.smoke.lib.DateUtil;
import com.valtenex.smoke.lib.StoicDegreeDetail;
import com.valtenex.smoke.lib.StoicPref;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankApi {

    public interface RankCallback {
        void onSuccess(RankDtoWrapper result);
    }

    public static void get(final RankCallback callback) {
        JsonArrayRequest req = new JsonArrayRequest("https://board-api.example/records",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            VolleyLog.v("Response:%n %s", response.toString(4));
                            RankDtoWrapper result = parseJSON(response);
                            callback.onSuccess(result);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.onSuccess(getEmptyResult());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors also go to onSuccess, so callers always get one count per level.
                callback.onSuccess(getEmptyResult());
            }
        }
        );

        // Adding request to request queue
        EndureApplication.getInstance().addToRequestQueue(req);
    }

    /**
     * Walks levels from values().length down to 1, putting each count in front, so countList comes
     * in level order like StoicDegreeDetail. The response must be ordered by descending level, and
     * levels absent from it count as 0.
     */
    private static RankDtoWrapper parseJSON(JSONArray response) throws JSONException {
        Context context = EndureApplication.getInstance().getApplicationContext();
        final StoicPref pref = new StoicPref(context);

        List<Integer> countList = new ArrayList<Integer>();

        final int currentDay = pref.getCurrentDay();
        // Adds one to getLevel's result so it can be compared with loopLevel, which counts from
        // values().length down to 1 like the levels in the response.
        final int myLevel = StoicDegreeDetail.getLevel(currentDay) + 1;

        int previousRankingTotal = 0;
        int myPreviousRankingInLevel = 1;

        String date = DateUtil.getFormattedDate(context, new Date());

        int jsonPosition = 0;
        int currentJsonLevel = -1;
        int loopLevel = StoicDegreeDetail.values().length;
        for (int i = 0; i < StoicDegreeDetail.values().length; i++) {
            // Once the response runs out, currentJsonLevel keeps the last level read, and since
            // loopLevel only falls, no later level can match it. date likewise ends as the last
            // entry's date, or today's when the response is empty.
            if (jsonPosition < response.length()) {
                currentJsonLevel = response.getJSONObject(jsonPosition).getInt("level");
                date = response.getJSONObject(jsonPosition).getString("date");
            }
            int count = 0;
            if (loopLevel == currentJsonLevel) {
                count = response.getJSONObject(jsonPosition).getInt("count");
                previousRankingTotal = previousRankingTotal + count;
                jsonPosition++;
            }

            if (myLevel == loopLevel) {
                // previousRankingTotal already includes this level's count, so subtracting it
                // gives one plus everyone in higher levels. For example, with three levels and a
                // reply of level 3 count 2 then level 1 count 5, the total at level 1 is 7, so the
                // rank is 7 + 1 - 5 = 3.
                myPreviousRankingInLevel = previousRankingTotal + 1 - count;
                if (myLevel == 1) {
                    // At level 1 the rank moves further down by a share of that level's count, and
                    // the share shrinks as currentDay grows. On day 0 the example becomes 3 + 5 =
                    // 8. On day 1 it adds 5 × 2/3, giving 6 after truncation.
                    double dayRate = 1 - currentDay / (double) 3;
                    myPreviousRankingInLevel = (int) (myPreviousRankingInLevel + (count * dayRate));
                }
            }
            countList.add(0, count);
            loopLevel--;
        }

        // For that example countList is [5, 0, 2] and the total is 7. If myLevel matches no loop
        // level, the rank stays 1.
        return new RankDtoWrapper(countList, previousRankingTotal, myPreviousRankingInLevel, date);
    }

    /**
     * Returns one zero per level, a total and rank of 1, and today's formatted date, the same
     * shape parseJSON returns.
     */
    private static RankDtoWrapper getEmptyResult() {
        List<Integer> countList = new ArrayList<Integer>();
        for (int j = 0; j < StoicDegreeDetail.values().length; j++) {
            countList.add(0);
        }

        Context context = EndureApplication.getInstance().getApplicationContext();
        String date = DateUtil.getFormattedDate(context, new Date());

        return new RankDtoWrapper(countList, 1, 1, date);
    }

    /**
     * Sends {"records": {"level": level}} and ignores the reply. Failures are only logged, so the
     * caller learns nothing of the outcome.
     */
    public static void post(int level) {
        JSONObject param = new JSONObject();
        try {
            JSONObject record = new JSONObject();
            record.put("level", level);
            param.putOpt("records", record);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST,
                "https://board-api.example/records", param,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Error: ", error.getMessage());
            }
        });
        EndureApplication.getInstance().addToRequestQueue(req);
    }


}
