/*
 * Wraps the occasion list from the JSON "data" key; when no list was read, the getter returns a
 * new empty list that it does not store.
 */
package com.welnotro.vendor.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class OcassionReposne {

    @SerializedName("data")
    public ArrayList<Ocassion> ocassions;

    public ArrayList<Ocassion> getOcassions() {
        if (ocassions == null) return new ArrayList<>();

            return ocassions;
    }
}
