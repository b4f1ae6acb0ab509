/*
 * ORMLite row type. The two public constructors are for the code that queues changes, and the
 * package-private one is for reading rows back. The getters expose every column except the row id.
 */
package com.welnotro.vendor.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A status change waiting to be sent to the server. Each change gets its own row, so several
 * changes of one order are all kept and go out in the order they were queued.
 */
@DatabaseTable(tableName = "queued_order")
public class QueuedOrder {

    /**
     * Assigned by the database on insert, one per row, so repeated changes for one order never
     * overwrite each other.
     */
    @DatabaseField(generatedId = true)
    long queueId;

    /**
     * Id of the order the change is for.
     */
    @DatabaseField
    long id;

    /**
     * How the order was handed over ("nfc", "pin", "qr"); "" for other changes.
     */
    @DatabaseField
    String method;

    /**
     * Stored as given; nothing here limits it to known values.
     */
    @DatabaseField
    String status;

    @DatabaseField
    String message;

    /**
     * Estimated time sent with the change; 0 where the caller gives none.
     */
    @DatabaseField
    long time;

    /**
     * Needed by ORMLite to build rows read from the database.
     */
    QueuedOrder() {
    }

    public QueuedOrder(long orderId, String method, String status, String message) {
        // The order id goes into id, never into queueId.
        this.id = orderId;
        this.method = method;
        this.status = status;
        this.message = message;
    }

    public QueuedOrder(long orderId, String method, String status, String message, long time) {
        // Delegates so the four shared columns are set in one place.
        this(orderId, method, status, message);
        this.time = time;
    }

    /**
     * The order id, not the row id.
     */
    public long getId() {
        return id;
    }

    public String getMethod() {
        return method;
    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public long getTime() {
        return time;
    }
}
