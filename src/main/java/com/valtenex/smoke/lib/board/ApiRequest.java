/*
 * Builds Volley JSON requests to the board service and hands each one to the application's shared
 * request queue, so every public method returns at once and its outcome arrives later through a
 * listener. postsIndex fetches a page of posts and turns them into BoardDto objects. postsPost,
 * postInc and inquirePost each send a small JSON body and report only success or failure. Each
 * request ends in exactly one listener call, and a failed fetch still answers with an empty list.
 */
package com.valtenex.smoke.lib.board;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.valtenex.smoke.activity.EndureApplication;
import com.valtenex.smoke.lib.StoicDegreeDetail;
import com.valtenex.smoke.lib.StoicPref;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiRequest {


    /**
     * Sort order is "high" unless newFlg is set. The default locale string and the page number go
     * into the query, so page 2 with newFlg true in a US English locale asks for
     * lang=en_US&page=2&order=new.
     */
    public static void postsIndex(int page, boolean newFlg, final PostFetchedListener listener) {
        String order = "high";
        if (newFlg) {
            order = "new";
        }
        final String url = String.format("https://board-api.example/posts/lang?lang=%1$s&page=%2$s&order=%3$s", Locale.getDefault().toString(), String.valueOf(page), order);
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET,
                url, (JSONObject) null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            VolleyLog.v("Response:%n %s", response.toString(4));
                            List<BoardDto> boardDtoList = new ArrayList<BoardDto>();
                            // A missing "posts" key, or any entry that BoardDto can't read, throws
                            // here and turns the whole page into an empty list rather than a
                            // partial one.
                            JSONArray posts = response.getJSONArray("posts");
                            for (int i = 0; i < posts.length(); i++) {
                                BoardDto boardDto = new BoardDto(posts.getJSONObject(i));
                                boardDtoList.add(boardDto);
                            }
                            // Entries reach the listener in the order the server sent them.
                            listener.onFetched(boardDtoList);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onFetched(new ArrayList<BoardDto>());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Error: ", error.getMessage());
                listener.onFetched(new ArrayList<BoardDto>());
            }
        });

        EndureApplication.getInstance().addToRequestQueue(req);

    }

    /**
     * Sends the body {"post": {"lang", "content", "level"}}, where level is derived from the day
     * count kept in StoicPref. The response body is ignored, and only whether the request
     * succeeded is reported.
     */
    public static void postsPost(String content, final PostListener listener) {
        JSONObject param = new JSONObject();
        StoicPref stoicPref = new StoicPref(EndureApplication.getInstance().getApplicationContext());
        try {
            JSONObject postObj = new JSONObject();
            postObj.put("lang", Locale.getDefault().toString());
            postObj.put("content", content);
            postObj.put("level", StoicDegreeDetail.getLevel(stoicPref.getCurrentDay()));
            param.putOpt("post", postObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST,
                "https://board-api.example/posts/", param,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        listener.onSuccess();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Error: ", error.getMessage());
                listener.onFailed();
            }
        });
        EndureApplication.getInstance().addToRequestQueue(req);
    }

    /**
     * Posts only the entry's id, wrapped as {"post": {"id": ...}}, to a URL the caller supplies,
     * so the same body can go to whichever endpoint the caller chooses.
     */
    public static void postInc(BoardDto boardDto, String url, final PostListener listener) {
        JSONObject param = new JSONObject();
        try {
            JSONObject postObj = new JSONObject();
            postObj.put("id", boardDto.getId());
            param.putOpt("post", postObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST,
                url, param,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        listener.onSuccess();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Error: ", error.getMessage());
                listener.onFailed();
            }
        });
        EndureApplication.getInstance().addToRequestQueue(req);
    }

    /**
     * Sends {"inquire": {"content": ...}} to the inquiry endpoint, and like postsPost it reports
     * only success or failure.
     */
    public static void inquirePost(String content, final PostListener listener) {
        JSONObject param = new JSONObject();
        try {
            JSONObject postObj = new JSONObject();
            postObj.put("content", content);
            param.putOpt("inquire", postObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST,
                "https://board-api.example/inquires/", param,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        listener.onSuccess();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Error: ", error.getMessage());
                listener.onFailed();
            }
        });
        EndureApplication.getInstance().addToRequestQueue(req);
    }


    /**
     * Each request from this class calls exactly one of these. onSuccess fires for any successful
     * reply whatever its body, and onFailed fires for a Volley error.
     */
    public interface PostListener {
        public void onSuccess();

        public void onFailed();
    }

    /**
     * When the request fails or the reply can't be parsed, this receives an empty list, never null.
     */
    public interface PostFetchedListener {
        public void onFetched(List<BoardDto> boardDtoList);
    }




}
