package com.valnevio.widget;

import com.valnevio.lifegamesandapps.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

/** Loads a specific URL into the widget view. */
class UrlImageCallback implements Callback {
    final ServiceDynamicWidget widget;
    final String url;

    UrlImageCallback(ServiceDynamicWidget owner, String imageUrl) {
        widget = owner;
        url = imageUrl;
    }

    @Override public void onSuccess() {
        // Only the shown item's picture goes into the view; the others stay fetched for later.
        if (DynamicWidget.cursor >= DynamicWidget.imageUrls.length || !url.equals(DynamicWidget.imageUrls[DynamicWidget.cursor])) return;
        // Null ids become {0}, so the image is pushed to widget id 0.
        if (widget.appWidgetIds == null) widget.appWidgetIds = new int[]{0};
        Picasso.with(ServiceDynamicWidget.serviceContext)
            .load(url).into(ServiceDynamicWidget.views, R.id.iv_1, widget.appWidgetIds);
    }

    /**
     * Only the shared views get the launcher icon. Nothing here pushes them to a widget.
     */
    @Override public void onError() {
        ServiceDynamicWidget.views.setImageViewResource(R.id.iv_1, R.drawable.ic_launcher);
    }
}
