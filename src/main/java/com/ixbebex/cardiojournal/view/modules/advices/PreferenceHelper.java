/*
 * Stores a list of strings as one delimiter-joined string in the default shared preferences and
 * splits it back on load. A missing key reads as an empty string, which splits into an empty list.
 */
package com.ixbebex.cardiojournal.view.modules.advices;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;

class PreferenceHelper {
    public static ArrayList loadList(Context context, String key) {
        final String DELIMITER = "\u201A\u2017\u201A";
        String str = PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
        String[] arr = TextUtils.split(str, DELIMITER);
        return new ArrayList<String>(Arrays.asList(arr));
    }

    public static void saveList(Context context, String key, ArrayList list) {
        final String DELIMITER = "\u201A\u2017\u201A";
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        String newString = TextUtils.join(DELIMITER, ((String[])list.toArray(new String[list.size()])));
        editor.putString(key, newString);
        // apply writes asynchronously, so the save does not block the caller.
        editor.apply();
    }
}
