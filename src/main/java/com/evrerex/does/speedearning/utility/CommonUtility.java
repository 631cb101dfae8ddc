package com.evrerex.does.speedearning.utility;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * App-wide values kept in their own preferences file, and the centred toast.
 */
public class CommonUtility {
    private static final String PREF_NAME = "global";

    public static String getGlobalString(Context context, String key) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void setGlobalString(Context context, String key, String value) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public static void toastAtCenterOfScreen(Context context, String text) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
