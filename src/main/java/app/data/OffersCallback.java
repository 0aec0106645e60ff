/*
 * Told on the main thread whether an offers load produced any apps.
 */
package app.data;

public interface OffersCallback {
    void onOffersAvailable();

    void onOffersUnavailable(boolean hasError);
}
