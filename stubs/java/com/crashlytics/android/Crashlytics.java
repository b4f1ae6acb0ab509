/*
 * Stand-in for com.crashlytics.android.Crashlytics (Fabric Crashlytics), which is not served. It
 * reports nothing; it logs the user it is given.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    public static void setUserIdentifier(String identifier) {
        Log.d("Crashlytics", "user id " + identifier);
    }

    public static void setUserName(String name) {
        Log.d("Crashlytics", "user name " + name);
    }

    public static void setUserEmail(String email) {
        Log.d("Crashlytics", "user email " + email);
    }
}
