/*
 * Gives each adapter binding a new StackRemoteViewsFactory on the application context and the
 * binding intent.
 */
package com.valnevio.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class StackWidgetService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new StackRemoteViewsFactory(this.getApplicationContext(), intent);
    }
}
