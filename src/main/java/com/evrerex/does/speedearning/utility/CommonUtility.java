package com.evrerex.does.speedearning.utility;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.widget.Toast;

import java.util.List;

/**
 * App-wide values kept in their own preferences file, the centred toast, and the end of a paged
 * list's failed request.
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

    /**
     * Ends a paged list's request that brought no page: the dialog and the loading row (a null last
     * row) go and the list is refreshed. setLoaded runs after the layout that this change brings,
     * whose scroll callback would else ask for the page again at once, so the next scroll asks.
     * Returns whether the loading row was still there, that is, whether the page never came.
     */
    public static boolean endFailedPage(ProgressDialog dialog, List<?> rows, RecyclerView.Adapter<?> adapter,
                                        RecyclerView list, Runnable setLoaded) {
        dialog.dismiss();
        boolean pageMissing = !rows.isEmpty() && rows.get(rows.size() - 1) == null;
        if (pageMissing) {
            rows.remove(rows.size() - 1);
        }
        adapter.notifyDataSetChanged();
        list.post(setLoaded);
        return pageMissing;
    }
}
