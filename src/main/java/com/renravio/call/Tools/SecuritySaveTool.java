/*
 * Stores a session token in a properties file under the app's root directory, AES-encrypting it
 * with a fixed key and writing the ciphertext as uppercase hex; reading reverses each step. The
 * public encrypt and decrypt work on strings and wrap the byte-level cipher calls. toHex and
 * toByte convert between ciphertext bytes and text.
 */
package com.renravio.call.Tools;

import android.util.Log;

import com.renravio.call.NumberService.Constant;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class SecuritySaveTool {

    private static final String	PASSWORD = "AES_KEY_16_BYTES";

    public static  String encrypt(String cleartext) throws Exception {
        byte[] rawKey = getRawKey();
        // Uses the platform default charset, as does new String in decrypt, so both must run under
        // the same charset for the text to round-trip.
        byte[] result = encrypt(rawKey, cleartext.getBytes());
        return toHex(result);
    }

    private static byte[] encrypt(byte[] raw, byte[] clear) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        byte[] encrypted = cipher.doFinal(clear);
        return encrypted;
    }

    private static String toHex(byte[] buf) {
        if (buf != null) {
            StringBuffer result = new StringBuffer(2 * buf.length);
            for (int i = 0; i < buf.length; i++) {
                // High nibble first, masked after the shift so negative bytes stay in range: byte
                // -89 (0xA7) gives 'A' then '7'.
                result.append("0123456789ABCDEF".charAt((buf[i] >> 4) & 0x0f));
                result.append("0123456789ABCDEF".charAt(buf[i] & 0x0f));
            }
            return result.toString();
        } else {
            return "";
        }
    }

    public static  String decrypt(String encrypted) throws Exception {
        byte[] rawKey = getRawKey();
        byte[] enc = toByte(encrypted);
        byte[] result = decrypt(rawKey, enc);
        return new String(result);
    }

    private  static byte[] decrypt(byte[] raw, byte[] encrypted) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        byte[] decrypted = cipher.doFinal(encrypted);
        return decrypted;
    }

    private static byte[] toByte(String hexString) {
        // Each pair of characters becomes one byte, and an odd trailing character is ignored: "A7"
        // parses to 167, whose byteValue is -89.
        int len = hexString.length() / 2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++) {
            result[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2),
                    16).byteValue();
        }
        return result;
    }

    /**
     * 获取密钥
     */
    private static byte[] getRawKey() throws Exception {
        // getEncoded hands back the bytes given here, so the algorithm name passed does not change
        // the key. The 16 bytes make an AES-128 key.
        SecretKeySpec key = new SecretKeySpec(PASSWORD.getBytes(),
                "AES/CBC/PKCS5PADDING");
        return key.getEncoded();
    }


    public static boolean saveUserSessionToken(String sessionToken) {
        try {
            File file = new File(Constant.ROOT_DIR, "info.properties");
            FileOutputStream fos = new FileOutputStream(file);
            Properties localProperties = new Properties();
            // The output stream truncates the file, so only the latest token is kept.
            localProperties.setProperty("sessionToken", encrypt(sessionToken));
            localProperties.store(fos, "info.properties");
            fos.close();
            return true;
        }catch (Exception e) {
            Log.e("SecuritySaveTool", e.getLocalizedMessage());
            return false;
        }
    }

    public static String getLastUserSessionToken() {
        try {
            File file = new File(Constant.ROOT_DIR, "info.properties");
            FileInputStream fInputStream = new FileInputStream(file);
            Properties localProperties = new Properties();
            localProperties.load(fInputStream);
            fInputStream.close();
            // A missing file or property fails inside this block, and the catch turns that into an
            // empty string, the same as a failed decryption.
            return decrypt(localProperties.getProperty("sessionToken"));
        }catch (Exception e) {
            e.printStackTrace();;
            return "";
        }
    }
}
