/*
 * Stand-in for com.analogics.thermalAPI.Bluetooth_Printer_2inch_ThermalAPI, the text formatting
 * helper of the Analogics 2-inch Bluetooth thermal printer SDK, which is not served.
 *
 * font_Courier_N(text) returns ESC '!' mode + text + LF: an ESC/POS "select print mode" prefix
 * chosen so a 384-dot (2-inch) head prints about N characters per line, then the text on its own
 * line. The modes avoid NUL so the printed file stays readable text:
 *   font_Courier_19  ESC ! 0x21  font B, double width
 *   font_Courier_32  ESC ! 0x10  font A, double height
 *   font_Courier_34  ESC ! 0x08  font A, emphasized
 *   font_Courier_38  ESC ! 0x01  font B
 * line_Feed() is "\n" and carriage_Return() is "\r".
 */
package com.analogics.thermalAPI;

public class Bluetooth_Printer_2inch_ThermalAPI {

    private static final char ESC = 0x1b;

    public String font_Courier_19(String text) {
        return font((char) 0x21, text);
    }

    public String font_Courier_32(String text) {
        return font((char) 0x10, text);
    }

    public String font_Courier_34(String text) {
        return font((char) 0x08, text);
    }

    public String font_Courier_38(String text) {
        return font((char) 0x01, text);
    }

    public String line_Feed() {
        return "\n";
    }

    public String carriage_Return() {
        return "\r";
    }

    private String font(char mode, String text) {
        return "" + ESC + '!' + mode + text + line_Feed();
    }
}
