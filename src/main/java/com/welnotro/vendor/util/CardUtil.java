/*
 * Builds an NDEF well-known text record with an empty id: a single status byte, then the locale's
 * language code in ASCII, then the text in the chosen encoding.
 */
package com.welnotro.vendor.util;

import android.nfc.NdefRecord;

import java.nio.charset.Charset;
import java.util.Locale;

public class CardUtil {

    /**
     * NFC Forum RTD_TEXT record: a status byte (bit 7 set for UTF-16, low bits the length of the
     * language code), the language code of the locale, then the text.
     */
    public static NdefRecord newTextRecord(String text, Locale locale, boolean encodeInUtf8) {
        byte[] langBytes = locale.getLanguage().getBytes(Charset.forName("US-ASCII"));
        Charset utfEncoding = encodeInUtf8 ? Charset.forName("UTF-8") : Charset.forName("UTF-16");
        byte[] textBytes = text.getBytes(utfEncoding);
        int utfBit = encodeInUtf8 ? 0 : (1 << 7);
        byte[] data = new byte[1 + langBytes.length + textBytes.length];
        // Example: English in UTF-8 gives langBytes "en", so the status byte is 0 + 2 = 2; in
        // UTF-16 it is 128 + 2 = 130, which the byte cast stores as -126.
        data[0] = (byte) (utfBit + langBytes.length);
        System.arraycopy(langBytes, 0, data, 1, langBytes.length);
        System.arraycopy(textBytes, 0, data, 1 + langBytes.length, textBytes.length);
        return new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_TEXT, new byte[0], data);
    }
}
