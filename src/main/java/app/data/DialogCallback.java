package app.data;

import android.app.Activity;

/*
 * This is the call back can be implemented by any  
 * activity from which one want to show the Dialog.
 */
public interface DialogCallback
{
    /**
     * Both methods receive the activity given to showDialog, not its parent.
     */
    void onPositive(Activity activity);

    void onNegative(Activity activity);
}
