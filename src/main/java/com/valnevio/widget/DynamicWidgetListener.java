/*
 * Offers callback that reloads the owning ServiceDynamicWidget's items once offers are available,
 * and ignores their absence whatever the connection state.
 */
package com.valnevio.widget;

import app.data.OffersCallback;

/** Reloads the widget items when offers are available. */
class DynamicWidgetListener implements OffersCallback {
    final ServiceDynamicWidget widget;

    DynamicWidgetListener(ServiceDynamicWidget owner) {
        widget = owner;
    }

    @Override public void onOffersAvailable() { widget.loadItems(); }
    @Override public void onOffersUnavailable(boolean isConnected) {}
}
