package com.galravio.bysk.utils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Byte forms of gateway commands.
 */
public class FormatUtil {

    /** The hex digits (upper case) of the string's UTF-8 bytes. */
    public static String str2HexStr(String str) {
        StringBuilder sb = new StringBuilder();
        for (byte b : str.getBytes(StandardCharsets.UTF_8)) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    /**
     * A packet around a command body: 0x7E, the type and the terminal number as bytes of their hex
     * (BCD) digits (an odd count gets a leading 0), the body length (2 bytes, big-endian), the body,
     * the XOR of these bytes, 0x7E. Between the flags 0x7E goes as 7D 02 and 0x7D as 7D 01.
     */
    public static byte[] generalPackage(byte[] body, String terminal, String type) {
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        bcd(content, type);
        bcd(content, terminal);
        content.write(body.length >> 8);
        content.write(body.length);
        content.write(body, 0, body.length);
        byte[] c = content.toByteArray();
        int check = 0;
        for (byte b : c) {
            check ^= b;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x7E);
        for (int i = 0; i <= c.length; i++) {
            int b = (i < c.length ? c[i] : check) & 0xFF;
            if (b == 0x7E || b == 0x7D) {
                out.write(0x7D);
                out.write(b == 0x7E ? 2 : 1);
            } else {
                out.write(b);
            }
        }
        out.write(0x7E);
        return out.toByteArray();
    }

    private static void bcd(ByteArrayOutputStream out, String digits) {
        if (digits.length() % 2 != 0) {
            digits = "0" + digits;
        }
        for (int i = 0; i < digits.length(); i += 2) {
            out.write((Character.digit(digits.charAt(i), 16) & 0xF) << 4 | (Character.digit(digits.charAt(i + 1), 16) & 0xF));
        }
    }
}
