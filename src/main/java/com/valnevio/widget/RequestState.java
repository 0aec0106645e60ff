/*
 * Shared request counter starting at 1 plus a pending flag; reset restores both, as on widget
 * enable.
 */
package com.valnevio.widget;

import java.util.concurrent.atomic.AtomicInteger;

public class RequestState {
    public static AtomicInteger requestCounter = new AtomicInteger(1);
    public static boolean pending = false;

    public static void reset() {
        if (requestCounter != null) requestCounter.set(1);
        pending = false;
    }
}
