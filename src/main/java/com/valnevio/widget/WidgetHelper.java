/*
 * Empty package-private class with no members.
 */
package com.valnevio.widget;

class WidgetHelper {}
