/*
 * Describes one occasion as Gson reads it, with start and end times kept as strings; toString
 * turns them into a two-line label for display. The vendors field is transient, so under Gson's
 * default settings it is neither read nor written, and Java serialization skips it too.
 */
package com.welnotro.vendor.model;

import android.text.format.DateFormat;

import com.google.gson.annotations.SerializedName;
import com.welnotro.vendor.util.DateTimeUtil;

import java.io.Serializable;

public class Ocassion implements Cloneable, Serializable {

    @SerializedName("occasion_id")
    public long id;
    @SerializedName("display_start_time")
    public String displayStartTime;
    public int active;
    public String name;

    @SerializedName("end_time")
    public String endTime;

    @SerializedName("start_time")
    public String startTime;

    public String type;

    public String label;

    @SerializedName("pre_order")
    public boolean isPreOrder;

    @SerializedName("vendor")
    public transient VendorsResponse vendors;

    public boolean isCurrentOccasion = false;


    @Override
    public String toString() {

        // Times print on a 12-hour clock with AM or PM, for example 01:30 PM.
        String startTimeString = DateFormat.format("hh:mm a", DateTimeUtil.getTodaysCalenderFromString(startTime).getTime()).toString();
        String endTimeString = DateFormat.format("hh:mm a", DateTimeUtil.getTodaysCalenderFromString(endTime).getTime()).toString();

        // A current occasion reads "Lunch (Current)\n01:30 PM - 03:00 PM"; otherwise a space
        // follows the name before the newline.
        return isCurrentOccasion ? name + " (Current)\n" + startTimeString + " - " + endTimeString :
                name + " " + "" + "\n" + startTimeString + " - " + endTimeString;

    }

    public boolean isPreorder() {
        return isPreOrder;
    }

    public Object clone() throws CloneNotSupportedException {
        // The copy gets id, name, both times, type, display start time and the pre-order flag;
        // active, label, vendors and isCurrentOccasion stay at their defaults.
        Ocassion ccasion = new Ocassion();

        ccasion.id = id;
        ccasion.name = name;
        ccasion.endTime = endTime;
        ccasion.type = type;
        ccasion.startTime = startTime;
        ccasion.startTime = startTime;
        ccasion.displayStartTime = displayStartTime;
        ccasion.isPreOrder = isPreOrder;
        return ccasion;
    }
}
