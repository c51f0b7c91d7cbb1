/*
 * Helpers that issue one plain GET and hand back either the whole body as a single string or, when
 * the answer is a 302, the redirect target; recordCount and statuses parse that body as JSON
 * arrays from two fixed endpoints.
 */
package com.valtenex.smoke;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONArray;

/**
 * Reads back what the stand-in server (stubs/server) kept.
 */
public final class StandIn {

    static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setInstanceFollowRedirects(false);
        // A redirect is reported rather than followed, so a caller can read where the server
        // pointed, such as an app callback URL.
        if (connection.getResponseCode() == 302) {
            return connection.getHeaderField("Location");
        }
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            // The \A delimiter makes the whole stream one token; an empty body has no token and
            // gives "".
            return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
        }
    }

    static int recordCount(int level) throws Exception {
        JSONArray records = new JSONArray(get("http://board.example/records"));
        for (int i = 0; i < records.length(); i++) {
            if (records.getJSONObject(i).getInt("level") == level) {
                return records.getJSONObject(i).getInt("count");
            }
        }
        // Only the first record with a matching level counts; no match gives 0.
        return 0;
    }

    static JSONArray statuses() throws Exception {
        return new JSONArray(get("http://localhost/stand-in/statuses"));
    }
}
