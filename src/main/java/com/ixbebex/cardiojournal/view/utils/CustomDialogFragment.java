/*
 * Wraps an already built AlertDialog in a DialogFragment, so the fragment manager shows and
 * dismisses it.
 */
package com.ixbebex.cardiojournal.view.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/** Shows a ready-made dialog as a dialog fragment. */
public class CustomDialogFragment extends DialogFragment {
    private AlertDialog dialog;

    /**
     * The dialog is kept in a plain field, not in the fragment's arguments.
     */
    public static CustomDialogFragment newInstance(AlertDialog dialog) {
        CustomDialogFragment fragment = new CustomDialogFragment();
        fragment.dialog = dialog;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // When no dialog was handed in, the default dialog of DialogFragment is built.
        return dialog != null ? dialog : super.onCreateDialog(savedInstanceState);
    }
}
