/*
 * Stand-in for com.hdx.lib.printer.SerialPrinter, the built-in serial printer of HDX POS devices,
 * which is not served. It opens no serial port: OpenPrinter opens the file pos.txt in the folder
 * named by the system property welnotro.printer.dir (default "printer-output", relative to the
 * working directory), and everything printed while open is appended to it. printString writes the
 * text without ending the line, sendLineFeed writes "\n", and walkPaper writes one "\n" per started
 * 24-dot text line fed (at least one, as the feed prints the pending line).
 */
package com.hdx.lib.printer;

import android.os.Handler;
import android.util.Log;

import com.hdx.lib.serial.SerialParam;
import com.hdx.lib.serial.SerialPortOperaion;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class SerialPrinter {

    private static SerialPrinter serialPrinter;

    private OutputStream outputStream;

    private SerialPrinter() {
    }

    public static synchronized SerialPrinter GetSerialPrinter() {
        if (serialPrinter == null) {
            serialPrinter = new SerialPrinter();
        }
        return serialPrinter;
    }

    /**
     * When a handler is given, it receives the printer status as Message what=1 with a
     * SerialReadData whose first byte is 0: paper present, buffer not full.
     */
    public synchronized void OpenPrinter(SerialParam param, Handler handler) throws IOException {
        if (outputStream == null) {
            File dir = new File(System.getProperty("welnotro.printer.dir", "printer-output"));
            dir.mkdirs();
            outputStream = new FileOutputStream(new File(dir, "pos.txt"), true);
        }
        Log.d("SerialPrinter", "open " + param.device + " at " + param.baudRate);
        if (handler != null) {
            SerialPortOperaion.SerialReadData status = new SerialPortOperaion.SerialReadData();
            status.data = new byte[]{0};
            status.size = status.data.length;
            handler.obtainMessage(1, status).sendToTarget();
        }
    }

    public void printString(String text) {
        write(text);
    }

    public void sendLineFeed() {
        write("\n");
    }

    public void walkPaper(int dots) {
        StringBuilder feed = new StringBuilder("\n");
        for (int fed = 24; fed < dots; fed += 24) {
            feed.append('\n');
        }
        write(feed.toString());
    }

    public synchronized void ClosePrinter() {
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            outputStream = null;
        }
    }

    /**
     * Data sent while the port is closed is lost, as on the device.
     */
    private synchronized void write(String text) {
        if (outputStream == null) {
            return;
        }
        try {
            outputStream.write(text.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
