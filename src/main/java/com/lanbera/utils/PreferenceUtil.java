/*
 * Thin typed getters and setters over one private preference file, so every key that any caller
 * uses shares the same store and the same name space.
 */
package com.lanbera.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {
    public static final int STATE_UNKNOW = -1;
    public static final int STATE_NORMAL = 0;
    public static final int STATE_VIP = 1;

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("intro_maker", Context.MODE_PRIVATE);
    }

    public static boolean getBooleanPreference(Context context, String key, boolean defaultValue) {
        return preferences(context).getBoolean(key, defaultValue);
    }

    public static void setBooleanPreference(Context context, String key, boolean value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // following get already sees the new value.
        preferences(context).edit().putBoolean(key, value).apply();
    }

    public static long getLongPreference(Context context, String key, long defaultValue) {
        return preferences(context).getLong(key, defaultValue);
    }

    public static void setLongPreference(Context context, String key, long value) {
        preferences(context).edit().putLong(key, value).apply();
    }

    public static int getIntPreference(Context context, String key, int defaultValue) {
        // Reading a key that was stored with another type, such as a long, throws
        // ClassCastException instead of returning the default.
        return preferences(context).getInt(key, defaultValue);
    }

    public static void setIntPreference(Context context, String key, int value) {
        preferences(context).edit().putInt(key, value).apply();
    }
}
