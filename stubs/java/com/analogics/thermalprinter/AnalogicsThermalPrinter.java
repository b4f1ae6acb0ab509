/*
 * Stand-in for com.analogics.thermalprinter.AnalogicsThermalPrinter, the Bluetooth connection class
 * of the Analogics thermal printer SDK, which is not served. It talks to no Bluetooth device: a
 * well-formed MAC address "connects" to the file bluetooth.txt in the folder named by the system
 * property welnotro.printer.dir (default "printer-output", relative to the working directory), and
 * everything printed is appended to that file.
 */
package com.analogics.thermalprinter;

import android.bluetooth.BluetoothAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class AnalogicsThermalPrinter {

    /**
     * The connection's output stream, null until openBT succeeds. PrinterUtils reads it by
     * reflection under this name.
     */
    private OutputStream mmOutputStream;

    /**
     * Fails for a null, empty or malformed address, as opening an unknown device would.
     */
    public synchronized void openBT(String mac) throws IOException {
        if (mac == null || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            throw new IOException("Invalid Bluetooth address: " + mac);
        }
        if (mmOutputStream == null) {
            File dir = new File(System.getProperty("welnotro.printer.dir", "printer-output"));
            dir.mkdirs();
            mmOutputStream = new FileOutputStream(new File(dir, "bluetooth.txt"), true);
        }
    }

    /**
     * Returns true only when the text was written over an open connection.
     */
    public synchronized boolean printData(String text) {
        if (mmOutputStream == null) {
            return false;
        }
        try {
            mmOutputStream.write(text.getBytes());
            mmOutputStream.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public synchronized void closeBT() throws IOException {
        if (mmOutputStream != null) {
            OutputStream outputStream = mmOutputStream;
            mmOutputStream = null;
            outputStream.close();
        }
    }
}
