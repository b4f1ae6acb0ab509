/*
 * One object serves as both an ORMLite row and a Gson body. The database fields are read back, and
 * the same object is serialized for upload with its id left out.
 */
package com.welnotro.vendor.model;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An app event kept in the database until it is posted to the server as JSON. Setters return this
 * so calls can be chained.
 */
@DatabaseTable(tableName = "app_event")
public class AppEvent {

    /**
     * Row id on the device only; transient keeps it out of the JSON body.
     */
    @DatabaseField(generatedId = true)
    transient long id;

    @SerializedName("event_name")
    @DatabaseField
    String eventName;

    /**
     * 0 when never set.
     */
    @SerializedName("location_id")
    @DatabaseField
    long locationId;

    /**
     * The event's payload (for example an HbEvent with its time), stored as a serialized blob.
     */
    @SerializedName("event_data")
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    VendorEventRegistrable vendorEventRegistrable;

    /**
     * Chained like new
     * AppEvent().setEventName(name).setLocationId(id).setVendorEventRegistrable(new HbEvent());
     * each call returns the same instance.
     */
    public AppEvent setEventName(String eventName) {
        this.eventName = eventName;
        return this;
    }

    public AppEvent setLocationId(long locationId) {
        this.locationId = locationId;
        return this;
    }

    /**
     * Returns the stored payload object itself, so calling updateTime on it changes what is
     * uploaded.
     */
    public VendorEventRegistrable getVendorEventRegistrable() {
        return vendorEventRegistrable;
    }

    public AppEvent setVendorEventRegistrable(VendorEventRegistrable vendorEventRegistrable) {
        this.vendorEventRegistrable = vendorEventRegistrable;
        return this;
    }
}
