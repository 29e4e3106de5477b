/*
 * Stateless string helpers: toMd5 hashes the UTF-8 bytes and formats them with toHexStringNew, and
 * urlEncode form-encodes with UTF-8.
 */
package com.tencent.qqgame.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringUtil {

    /**
     * Lower-case hex of the MD5 of the string's UTF-8 bytes.
     */
    public static String toMd5(String str) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            return toHexStringNew(md5.digest(str.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // An empty string stands for a failed hash.
            return "";
        }
    }

    public static String urlEncode(String str) throws UnsupportedEncodingException {
        return URLEncoder.encode(str, "UTF-8");
    }

    /**
     * Two lower-case hex digits per byte.
     */
    public static String toHexStringNew(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // The high nibble goes first, then the low one. The mask stops a negative byte from
            // sign-extending, e.g. byte -1 (0xff) gives "ff".
            sb.append(Character.forDigit((b >> 4) & 0xf, 16));
            sb.append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
