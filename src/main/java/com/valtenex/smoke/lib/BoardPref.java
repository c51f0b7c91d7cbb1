/*
 * Reads and writes boolean flags in the private "board" preferences file. Each put commits
 * synchronously, so the flag is on disk when putBool returns.
 */
package com.valtenex.smoke.lib;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Flags of the board, such as the posts already liked or reported.
 */
public class BoardPref {
    private SharedPreferences pref;

    public BoardPref(Context context) {
        pref = context.getSharedPreferences("board", Context.MODE_PRIVATE);
    }

    public boolean getBool(String key, boolean defValue) {
        return pref.getBoolean(key, defValue);
    }

    public void putBool(String key, boolean value) {
        pref.edit().putBoolean(key, value).commit();
    }
}
