// Stand-in for the crash reporter's event, which no registry serves: a named event for Answers.
package com.crashlytics.android.answers;

public class CustomEvent {

    final String name;

    public CustomEvent(String name) {
        this.name = name;
    }
}
