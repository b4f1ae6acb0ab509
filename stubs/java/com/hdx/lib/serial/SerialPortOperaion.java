/*
 * Stand-in for com.hdx.lib.serial.SerialPortOperaion of the HDX POS serial library, which is not
 * served. Only its data holder is used: the bytes read back from the serial port, which the
 * printer stand-in hands to the caller's Handler as a status report.
 */
package com.hdx.lib.serial;

public class SerialPortOperaion {

    public static class SerialReadData {
        /** Number of valid bytes in data. */
        public int size;
        public byte[] data;
    }
}
