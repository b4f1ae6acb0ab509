/*
 * Stand-in for com.crashlytics.android.answers.CustomEvent (Fabric Answers analytics), which is not
 * served: a named event handed to Answers.logCustom.
 */
package com.crashlytics.android.answers;

public class CustomEvent {

    final String eventName;

    public CustomEvent(String eventName) {
        this.eventName = eventName;
    }
}
