/*
 * Forwards offer availability to the owning widget's loadItems; when offers are unavailable,
 * connected or not, it does nothing.
 */
package com.valnevio.widget;

import app.data.OffersCallback;

/** Reloads the widget items when offers are available. */
class ServiceWidgetListener implements OffersCallback {
    final ServiceDynamicWidget widget;

    ServiceWidgetListener(ServiceDynamicWidget owner) {
        widget = owner;
    }

    @Override public void onOffersAvailable() { widget.loadItems(); }
    @Override public void onOffersUnavailable(boolean isConnected) {}
}
