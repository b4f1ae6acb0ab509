/*
 * Holds two version numbers, a cancelable flag and a text payload as plain public fields.
 */
package com.welnotro.vendor.model;

public class VersionManagementModel {
    public int versionSupported;
    public int newestVersion;
    public boolean isCancelable;
    public String data;
}
