/*
 * ORMLite row for the printer queue. Each of the two public constructors sets one payload and
 * stamps the current time.
 */
package com.welnotro.vendor.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Calendar;

/**
 * One entry of the print queue: either ready-made text or an order. The queue is read oldest
 * timeStamp first.
 */
@DatabaseTable(tableName = "print_data")
public class PrintData {

    /**
     * Assigned by the database on insert; 0 before that.
     */
    @DatabaseField(generatedId = true)
    long id;

    /**
     * Null for order entries.
     */
    @DatabaseField
    String data;

    /**
     * Stored as a serialized blob; null for text entries.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    Order order;

    /**
     * Milliseconds when the entry was made; DbHandler orders by this column name.
     */
    @DatabaseField
    long timeStamp;

    /**
     * Needed by ORMLite to build rows read from the database.
     */
    PrintData() {
    }

    public PrintData(String data) {
        this.data = data;
        // Uses the same clock as System.currentTimeMillis. Two entries made in the same
        // millisecond share a timeStamp, so their order is not set by it.
        this.timeStamp = Calendar.getInstance().getTimeInMillis();
    }

    public PrintData(Order order) {
        this.order = order;
        this.timeStamp = Calendar.getInstance().getTimeInMillis();
    }

    public Order getOrder() {
        return order;
    }
}
