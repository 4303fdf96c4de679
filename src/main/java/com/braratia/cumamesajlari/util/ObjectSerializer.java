/*
 * Converts Serializable objects to and from text that fits in SharedPreferences: each byte of Java
 * serialization output is written as two letters from 'a' to 'p', and read back the same way.
 */
package com.braratia.cumamesajlari.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ObjectSerializer implements Serializable {

    private static String toHex(byte[] ba) {
        StringBuilder str = new StringBuilder();
        for (byte b : ba) {
            //bu kod, her byte'i a'dan p'ye kadar iki harfle metne dönüştürür.
            str.append((char) ('a' + ((b >> 4) & 0xf))).append((char) ('a' + (b & 0xf)));
        }
        return str.toString();
    }

    /**
     * Null or empty input returns null instead of throwing; any other input must be the letter
     * pairs produced by serialize.
     */
    public static Object deserialize(String str) throws IOException, ClassNotFoundException {
        if (str != null && str.length() != 0) {
            try {
                ByteArrayInputStream byteStream = new ByteArrayInputStream(fromHex(str));
                return new ObjectInputStream(byteStream).readObject();
            } catch (final Exception e) {
                throw e;
            }
        }
        return null;
    }

    public static String serialize(Serializable obj) throws IOException {
            // A null object becomes the empty string, which deserialize turns back into null.
            if (obj == null) {
                return "";
            }
            try {
                ByteArrayOutputStream serialObj = new ByteArrayOutputStream();
                ObjectOutputStream objStream = new ObjectOutputStream(serialObj);
                objStream.writeObject(obj);
                objStream.close();
                return toHex(serialObj.toByteArray());
            } catch (final Exception e) {
                throw e;
            }
    }

    private static byte[] fromHex(String str) {
        byte[] bytes = new byte[str.length() / 2];
        for (int i = 0; i < str.length(); i += 2) {
            // Worked example: byte -1 (0xFF) is written as "pp"; here ('p' - 'a') << 4 = 240 casts
            // to -16, and adding 15 gives -1 again. Likewise "dm" gives 48 + 12 = 60.
            bytes[i / 2] = (byte) (((str.charAt(i) - 'a') << 4));
            bytes[i / 2] += (str.charAt(i + 1) - 'a');
        }
        return bytes;
    }
}
