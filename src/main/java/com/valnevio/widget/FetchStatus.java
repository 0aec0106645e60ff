/*
 * Fetch states; the factory moves WAIT to IN_PROGRESS, the provider returns NORMAL.
 */
package com.valnevio.widget;

public enum FetchStatus {
    NORMAL,
    FETCHING_WAIT,
    FETCHING_IN_PROGRESS,
    FETCHING_DONE
}
