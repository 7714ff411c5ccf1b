/*
 * Shows short toasts from either ready text or a string resource id.
 */
package com.ixbebex.cardiojournal.view.utils;

import android.content.Context;
import android.widget.Toast;

public final class ToastHelper {
    private ToastHelper() {
    }

    public static void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Takes a string resource id; an id with no string behind it fails when the toast looks up its
     * text.
     */
    public static void showToast(Context context, int textResId) {
        Toast.makeText(context, textResId, Toast.LENGTH_SHORT).show();
    }
}
