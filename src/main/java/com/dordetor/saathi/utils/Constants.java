package com.dordetor.saathi.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Server addresses and the app's stored values (one SharedPreferences file).
 */
public class Constants {

    /**
     * The one server setting; the REST base, the chat socket and the image view derive from it.
     */
    public static String SERVER_ADDRESS = "http://127.0.0.1:8080/";
    public static String BASE_URL = SERVER_ADDRESS + "api/";
    /**
     * App appends the URL-encoded user name, then "&mobile=" and the number.
     */
    public static String CHAT_SERVER_URL = SERVER_ADDRESS + "?username=";
    /**
     * Callers append "type=...&f=<server file name>".
     */
    public static String VIEW_IMAGE = BASE_URL + "img/view?";

    private static final String PREFERENCES = "saathiPreferences";

    public static void storeSharedPreference(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Returns the text "false" when nothing is stored under the key.
     */
    public static String retrieveSharedPreference(Context context, String key) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(key, "false");
    }

    public static void removeSharedPreference(Context context, String key) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().remove(key).apply();
    }
}
