/*
 * Stand-in for com.crashlytics.android.Crashlytics (Fabric Crashlytics), which is not served. It
 * reports nothing; it keeps and logs the user it is given.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    private static String userIdentifier;
    private static String userName;
    private static String userEmail;

    public static void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
        Log.d("Crashlytics", "user id " + userIdentifier);
    }

    public static void setUserName(String name) {
        userName = name;
        Log.d("Crashlytics", "user name " + userName);
    }

    public static void setUserEmail(String email) {
        userEmail = email;
        Log.d("Crashlytics", "user email " + userEmail);
    }
}
