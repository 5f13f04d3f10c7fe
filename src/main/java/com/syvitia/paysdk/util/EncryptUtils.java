/*
 * Computes MD5 digests and renders them as uppercase hexadecimal. Strings are turned into bytes,
 * hashed through MessageDigest and then formatted two hex characters per byte. Each empty or
 * failed step turns into an empty string at the hex stage, so the string methods return "" rather
 * than null.
 */
package com.syvitia.paysdk.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 加密工具类
 */
public final class EncryptUtils {

    /**
     * The hex alphabet is uppercase, so every hex result is uppercase.
     */
    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};


    /**
     * Null or empty input returns "" without hashing, so it cannot be told apart from a failed
     * digest.
     */
    public static String md5Hex(String srcUrl) {
        if (srcUrl != null && srcUrl.length() != 0) {
            // getBytes() uses the platform default charset, so non-ASCII input hashes according to
            // that charset.
            return md5String(srcUrl.getBytes());
        }
        return "";
    }

    /**
     * md5加密
     *
     * @param data
     * @return
     */
    public static byte[] md5(byte[] data) {
        return digest(data, "MD5");
    }

    /**
     * md5加密
     *
     * @param data
     * @return
     */
    public static String md5String(byte[] data) {
        return toHexString(md5(data));
    }


    /**
     * 消息摘要
     *
     * @param data      要计算摘要的data
     * @param algorithm 摘要算法
     */
    private static byte[] digest(byte[] data, String algorithm) {
        // Empty or null data gives null, which toHexString then maps to "".
        if (data == null || data.length <= 0) {
            return null;
        }
        try {
            MessageDigest md5 = MessageDigest.getInstance(algorithm);
            md5.update(data);
            return md5.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * 将字节数组转化为十六进制字符串
     *
     * @param bytes 需要转换的字节数组
     * @return 16进制字符串
     */
    private static String toHexString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }

        final int len = bytes.length;
        if (len <= 0) {
            return "";
        }

        // Two characters per byte, so an MD5 digest of 16 bytes becomes 32 characters.
        char[] chars = new char[len << 1];

        int i = 0;
        for (int j = 0; j < len; j++) {
            // Shifting a negative byte sign-extends it, so the & 0xf mask is needed. For 0xAB
            // (-85), >> 4 gives -6, and masking leaves 0xA, which maps to 'A'. The low nibble then
            // gives 'B'.
            chars[i++] = HEX_DIGITS[(bytes[j] >> 4) & 0xf];
            chars[i++] = HEX_DIGITS[bytes[j] & 0xf];
        }

        return new String(chars);
    }
}
