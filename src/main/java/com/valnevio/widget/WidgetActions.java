/*
 * Broadcast action strings shared by the widget code and its receivers. A receiver matches an
 * incoming intent by comparing its action with these constants, so sender and receiver must use
 * the same one.
 */
package com.valnevio.widget;

/**
 * Actions of the stack widget's broadcasts. A card's tap sends OPEN_URL_ACTION, for which the
 * event receiver opens the URL.
 */
public class WidgetActions {
    public static final String OPEN_URL_ACTION = "com.valnevio.widget.OPEN_URL";
    public static final String REFRESH_ACTION = "com.valnevio.widget.REFRESH";
    public static final String ACTION_SHOW_RETRY = "com.valnevio.widget.SHOW_RETRY";
    public static final String ACTION_IGNORED = "com.valnevio.widget.IGNORED";
    public static final String ACTION_FETCH_COMPLETE = "com.valnevio.widget.FETCH_COMPLETE";
    public static final String ACTION_RETRY = "com.valnevio.widget.RETRY";
    /**
     * UpdateReceiver sends this to StackWidgetProvider once new offers are available.
     */
    public static final String ACTION_UPDATE_ALL = "com.valnevio.widget.UPDATE_ALL";
}
