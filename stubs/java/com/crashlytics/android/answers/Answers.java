/*
 * Stand-in for com.crashlytics.android.answers.Answers (Fabric Answers analytics), which is not
 * served. It sends nothing; custom events are written to the log.
 */
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {

    private static Answers instance;

    public static synchronized Answers getInstance() {
        if (instance == null) {
            instance = new Answers();
        }
        return instance;
    }

    public void logCustom(CustomEvent customEvent) {
        Log.d("Answers", "custom event " + customEvent.eventName);
    }
}
