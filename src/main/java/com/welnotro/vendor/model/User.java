/*
 * Gson-filled user record read from the login reply; every field has a getter and none can be set
 * in code.
 */
package com.welnotro.vendor.model;

import com.google.gson.annotations.SerializedName;

/**
 * The logged-in vendor user. The login reply carries the token and location as well, which the
 * login screen keeps in preferences.
 */
public class User {

    @SerializedName("id")
    long id;

    @SerializedName("name")
    String name;

    @SerializedName("email")
    String email;

    /**
     * Null when the reply has no token.
     */
    @SerializedName("auth_token")
    String authToken;

    /**
     * 0 when the key is missing.
     */
    @SerializedName("location_id")
    long locationId;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getAuthToken() {
        return authToken;
    }

    public long getLocationId() {
        return locationId;
    }
}
