/*
 * Holds an error flag, code and message plus an id, which Gson matches by field name.
 */
package com.welnotro.vendor.model;

public class OrderReponseProduct {

    public boolean error;

    public long id;

    public int errorCode;

    public String errorMessage;

}
