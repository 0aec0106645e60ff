/*
 * Forwards a positive-button click to the DialogCallback with the activity captured at
 * construction, skipping a null callback. The dialog is then dismissed and a garbage collection
 * requested, in that order.
 */
package app.data;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * handle the Positive click
 */
final class PositiveClickListener implements DialogInterface.OnClickListener
{
    final DialogCallback callback;
    final Activity activity;

    PositiveClickListener(DialogCallback callback, Activity activity)
    {
        this.callback = callback;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        if (callback != null)
        {
            callback.onPositive(activity);
        }			
        // dismiss the dialog    
        dialog.dismiss();

        Runtime.getRuntime().gc();
    }
}
