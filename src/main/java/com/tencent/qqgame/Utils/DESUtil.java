package com.tencent.qqgame.Utils;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DESUtil {

    /**
     * Encrypts the UTF-8 bytes of data in ECB mode with PKCS5 padding. The key's first 8 bytes
     * are the DES key; a shorter or missing key, or any other failure, gives null.
     */
    public static byte[] encodeUsingModeECB(String key, String data, String algorithm) {
        try {
            SecretKey secretKey = SecretKeyFactory.getInstance(algorithm)
                    .generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8)));
            Cipher cipher = Cipher.getInstance(algorithm + "/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            return cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
