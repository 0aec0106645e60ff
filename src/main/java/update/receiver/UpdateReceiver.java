/*
 * Broadcast receiver for the scheduled update. It points AppOffersApi at the application context
 * and starts an offers load. On success it broadcasts ACTION_UPDATE_ALL to StackWidgetProvider; on
 * failure it only logs.
 */
package update.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valnevio.util.AppLogger;
import com.valnevio.widget.StackWidgetProvider;
import com.valnevio.widget.WidgetActions;

import app.data.AppOffersApi;
import app.data.OffersCallback;

/**
 * Receives the update alarm that landing.UpdateCallback schedules: reloads the offers and, when
 * some are available, has the stack widgets re-read the store.
 */
public class UpdateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The receiver's own context is only valid during onReceive, while the load callback may
        // run after onReceive has returned, so the longer-lived application context is used.
        final Context appContext = context.getApplicationContext();
        AppLogger.log("UpdateReceiver", "Update alarm received");
        // Set before loadOffers, as the tests also do before every load.
        AppOffersApi.appContext = appContext;
        AppOffersApi.loadOffers(new OffersCallback() {
            @Override
            public void onOffersAvailable() {
                // An explicit intent, so only StackWidgetProvider receives the update action.
                Intent update = new Intent(appContext, StackWidgetProvider.class);
                update.setAction(WidgetActions.ACTION_UPDATE_ALL);
                appContext.sendBroadcast(update);
            }

            @Override
            public void onOffersUnavailable(boolean hasError) {
                AppLogger.log("UpdateReceiver", "No offers received");
            }
        });
    }
}
