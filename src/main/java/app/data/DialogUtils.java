/*
 * Builds and shows a Holo Light alert dialog whose optional buttons forward clicks to a
 * DialogCallback through the positive and negative listener classes. A null title or message, or a
 * null or empty button label, is simply left out.
 */
package app.data;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;

/**
 * class to handle all popup.
 **/
public class DialogUtils
{
    public static void showDialog(Activity context, String title, String message,
        String btnOne, String btnTwo, DialogCallback clickListener)
    {
        AlertDialog.Builder builder;
        // For an activity embedded in a parent, the dialog is built on the parent's context, but
        // the callback still receives the original activity.
        if (context.getParent() != null)
        {
            builder = new AlertDialog.Builder(new ContextThemeWrapper(context.getParent(),
                    android.R.style.Theme_Holo_Light));
        }
        else
        {
            builder = new AlertDialog.Builder(new ContextThemeWrapper(context,
                    android.R.style.Theme_Holo_Light));
        }

        if (title != null)
        {
            builder.setTitle(title);
        }

        // An icon id of 0 means the dialog shows no icon.
        builder.setIcon(0);

        if (message != null)
        {
            builder.setMessage(message);
        }

        if (!TextUtils.isEmpty(btnOne))
        {
            builder.setPositiveButton(btnOne, new PositiveClickListener(clickListener, context));
        }

        if (!TextUtils.isEmpty(btnTwo))
        {
            builder.setNegativeButton(btnTwo,new NegativeClickListener(clickListener, context));
        }

        AlertDialog oAlert = builder.create();
        oAlert.show();
    }   
}
