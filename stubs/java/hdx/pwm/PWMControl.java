/*
 * Stand-in for hdx.pwm.PWMControl of HDX POS devices, which is not served. It switches no hardware;
 * it records and logs the printer power state it is given.
 */
package hdx.pwm;

import android.util.Log;

public class PWMControl {

    /** Last requested printer power: 1 on, 0 off. */
    private static volatile int printerPower;

    public static void PrinterEnable(int on) {
        printerPower = on;
        Log.d("PWMControl", "printer power " + printerPower);
    }
}
