package com.valnevio;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.data.OffersCallback;

import java.util.function.BooleanSupplier;

/** Test helpers: runs the main looper while background work goes on, and records offer results. */
public class Waiting {

    public static void until(BooleanSupplier done) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    /** Records the outcome of an offers load; null until it arrives. */
    public static class Offers implements OffersCallback {
        public Boolean available;

        @Override
        public void onOffersAvailable() {
            available = true;
        }

        @Override
        public void onOffersUnavailable(boolean hasError) {
            available = false;
        }

        public boolean await() {
            until(() -> available != null);
            return available;
        }
    }
}
