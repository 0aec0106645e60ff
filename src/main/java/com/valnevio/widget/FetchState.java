/*
 * Holds one process-wide fetch status; isFetching is true only while that status is FETCHING_WAIT.
 */
package com.valnevio.widget;

public class FetchState {
    public static FetchStatus status = FetchStatus.NORMAL;

    public static void setStatus(FetchStatus status) { FetchState.status = status; }
    public static boolean isFetching() { return status == FetchStatus.FETCHING_WAIT; }
    public static void resetStatus() { status = FetchStatus.NORMAL; }
}
