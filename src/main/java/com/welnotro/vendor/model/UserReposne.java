/*
 * Wraps a single user that Gson reads from the JSON "data" key.
 */
package com.welnotro.vendor.model;

import com.google.gson.annotations.SerializedName;

public class UserReposne {

    @SerializedName("data")
    public User user;
}
