/*
 * Holds the message and status code that Gson reads from an error body.
 */
package com.welnotro.vendor.model;

import com.google.gson.annotations.SerializedName;

public class ErrorResponse {
    @SerializedName("message")
    public String debugMessage;

    @SerializedName("status_code")
    public int statusCode;
}
