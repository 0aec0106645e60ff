package landing;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.valnevio.util.AppLogger;
import com.valnevio.util.PermissionPrefs;
import com.valnevio.lifegamesandapps.R;

import app.data.AppStore;
import app.data.OffersCallback;
import update.receiver.UpdateReceiver;

/**
 * Receives the offers load result for LandingActivity.
 */
class UpdateCallback implements OffersCallback {

    final LandingActivity activity;

    UpdateCallback(LandingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onOffersAvailable() {
        activity.stickyBar.setVisibility(View.VISIBLE);
        activity.populateLists(true);

        // A stored flag makes sure the update alarm is scheduled only once.
        if (!PermissionPrefs.isUpdateScheduled()) {

            Intent intent = new Intent(activity.context, UpdateReceiver.class); //broadcast receive intent
            PendingIntent pendingIntent = PendingIntent.getBroadcast(activity.context, 0, intent, 0); //pending intent called on broadcast
            AlarmManager alarmManager = (AlarmManager) activity.context.getSystemService(Context.ALARM_SERVICE);
            // Repeats roughly every 15 minutes. ELAPSED_REALTIME counts the first
            // trigger from boot, so on a device up longer than that it is due at once. It does not
            // wake the device.
            alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
                    AlarmManager.INTERVAL_FIFTEEN_MINUTES, AlarmManager.INTERVAL_FIFTEEN_MINUTES, pendingIntent);
            PermissionPrefs.markUpdateScheduled();
            AppLogger.log("UpdateService", "UpdateService has been created");
        } else {
            AppLogger.log("UpdateService", "UpdateService is already created");
        }
    }

    @Override
    public void onOffersUnavailable(boolean categoryEnabled) {
        // The error appears only if nothing is cached. categoryEnabled chooses the no-apps message
        // over the no-data one.
        if (AppStore.loadAllApps().size() == 0) {
            activity.showError(categoryEnabled ? R.string.no_apps : R.string.no_data_received);
        }
    }
}
