/*
 * Item view types; the factory builds one layout for each.
 */
package com.valnevio.widget;

public enum ViewType {
    VIEW_TYPE_NORMAL,
    VIEW_TYPE_LANDSCAPE,
    VIEW_TYPE_PORTRAIT,
    VIEW_TYPE_GETMORE
}
