/*
 * Forwards a negative-button click to the DialogCallback, if there is one, with the activity given
 * at construction. It then dismisses the dialog and requests a garbage collection; the which
 * argument is not used.
 */
package app.data;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * handle Negative click
 */
final class NegativeClickListener implements DialogInterface.OnClickListener
{
    final DialogCallback callback;
    final Activity activity;

    NegativeClickListener(DialogCallback callback, Activity activity)
    {
        this.callback = callback;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        if (callback != null)
        {
            callback.onNegative(activity);
        }
        // dismiss the dialog    
        dialog.dismiss();

        Runtime.getRuntime().gc();
    }
}
