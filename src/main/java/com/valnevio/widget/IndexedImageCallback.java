/*
 * Picasso callback that, on success, loads the URL at its fixed index in DynamicWidget.imageUrls
 * into the iv_1 view of the shared ServiceDynamicWidget views for the owner's widget ids; onError
 * does nothing.
 */
package com.valnevio.widget;

import com.valnevio.util.AppLogger;
import com.valnevio.lifegamesandapps.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

/** Loads the image at the given index into the widget view. */
class IndexedImageCallback implements Callback {
    final ServiceDynamicWidget widget;
    final int index;

    IndexedImageCallback(ServiceDynamicWidget owner, int imageIndex) {
        widget = owner;
        index = imageIndex;
    }

    @Override public void onSuccess() {
        // An index past the array's end throws inside this block and is logged, not rethrown.
        try {
            Picasso.with(ServiceDynamicWidget.serviceContext)
                .load(DynamicWidget.imageUrls[index]).into(ServiceDynamicWidget.views, R.id.iv_1, widget.appWidgetIds);
        } catch (Exception e) {
            AppLogger.log(ServiceDynamicWidget.TAG, e.getMessage());
            AppLogger.logException(e);
        }
    }

    @Override public void onError() {}
}
