/*
 * Stand-in for com.hdx.lib.serial.SerialParam of the HDX POS serial library, which is not served:
 * the settings of the serial port the built-in printer is opened on.
 */
package com.hdx.lib.serial;

public class SerialParam {

    public final int baudRate;
    public final String device;

    public SerialParam(int baudRate, String device, int flags) {
        this.baudRate = baudRate;
        this.device = device;
    }
}
