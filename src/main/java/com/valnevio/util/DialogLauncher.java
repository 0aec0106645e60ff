/*
 * Shows a fixed help dialog as a DialogFragment, so the fragment manager recreates it along with
 * its activity; isShowing reports whether it is on screen.
 */
package com.valnevio.util;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.valnevio.lifegamesandapps.R;

/**
 * The help dialog of the landing and search screens.
 */
public class DialogLauncher extends DialogFragment {

    public boolean isShowing() {
        // getDialog is null before onCreateDialog runs and after the fragment is torn down, so
        // that case counts as not showing.
        return getDialog() != null && getDialog().isShowing();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.help_title)
                .setMessage(R.string.help_text)
                .setPositiveButton(R.string.okay, null)
                .create();
    }
}
