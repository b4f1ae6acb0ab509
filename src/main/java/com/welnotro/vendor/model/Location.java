/*
 * Describes a location that Gson reads from JSON and ORMLite stores in the c_location table, keyed
 * by id.
 */
package com.welnotro.vendor.model;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "c_location")
public class Location implements Serializable {

    static final long serialVersionUID = 1L;

    @DatabaseField(id = true)
    public long id;

    @DatabaseField
    public long companyId;

    @DatabaseField
    public String name;

    @DatabaseField
    public String label;

    @DatabaseField
    public int active;


    @SerializedName("address1")
    public String Address;

    @SerializedName("building_name")
    public String BuildingName;

    public String toString() {
        // A null name is replaced by an empty string in the field itself, not only in the returned
        // value.
        if (name == null) name = "";
        return name;
    }

}
