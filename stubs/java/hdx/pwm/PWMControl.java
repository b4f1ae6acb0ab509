/*
 * Stand-in for hdx.pwm.PWMControl of HDX POS devices, which is not served. It switches no hardware;
 * it logs the printer power state it is given.
 */
package hdx.pwm;

import android.util.Log;

public class PWMControl {

    /** on: 1 powers the printer on, 0 off. */
    public static void PrinterEnable(int on) {
        Log.d("PWMControl", "printer power " + on);
    }
}
