/*
 * Every method looks up the default preferences of the given context and reads or writes one typed
 * value under a key. No state is kept in this class.
 */
package com.dornelor.test.sound.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's settings store: one SharedPreferences file for every screen, so a value one screen
 * puts is the value another reads, and it survives a restart.
 */
public class Prefs {

    /**
     * Any Context of the same app yields the same default file, so callers may pass whichever
     * activity they hold.
     */
    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void put(Context context, String key, boolean value) {
        // apply() writes to disk in the background, but a get right after it already sees the new
        // value.
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void put(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void put(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    /**
     * A missing key gives defValue, and a key stored with another type throws ClassCastException.
     */
    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static long getLong(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }
}
