// A small replacement for FastBle's HexUtil, written for this app.
package com.clj.fastble.utils;

public class HexUtil {
    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    private HexUtil() {
    }

    /** Two lower-case hex digits a byte, with a space after each byte when addSpace; null for null. */
    public static String formatHexString(byte[] data, boolean addSpace) {
        if (data == null) return null;
        StringBuilder sb = new StringBuilder(data.length * 3);
        for (byte b : data) {
            sb.append(DIGITS[(b >> 4) & 0xf]).append(DIGITS[b & 0xf]);
            if (addSpace) sb.append(' ');
        }
        return sb.toString().trim();
    }
}
