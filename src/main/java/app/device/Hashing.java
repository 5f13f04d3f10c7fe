/*
 * Produces lowercase hex MD5 digests of byte arrays or UTF-8 strings, plus a helper for a random
 * int in a half-open range.
 */
package app.device;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Hashing {
    public static String md5Hex(byte[] bytes) {
        String hex = "";
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] array = md5.digest(bytes);
            for (int i = 0; i < array.length; i++) {
                // Adding 0x100 forces three hex digits, so dropping the first keeps a leading
                // zero: byte 0x0a becomes 0x10a, "10a", then "0a".
                int b = (0xFF & array[i]) + 0x100;
                hex += Integer.toString(b, 16).substring(1);
            }
        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
        }
        return hex;
    }

    public static String md5Hex(String string) {
        // A null string yields null, while an empty string is still hashed.
        if (string == null) {
            return null;
        }
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
        byte[] strBytes;
        try {
            strBytes = string.getBytes(Charset.forName("UTF-8"));
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
        byte[] array = md.digest(strBytes);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < array.length; i++) {
            int b = array[i] & 0xFF;
            if (b < 0x10) {
                sb.append("0");
            }
            sb.append(Integer.toHexString(b));
        }
        return sb.toString();
    }

    //        随机产生l-->r之间的随机数 包括：l，但是不包括r
    public static int randomInt(int l, int r) {
        double v = Math.random();
        double d = r - l;
        // Truncation toward zero keeps r out: l=3, r=7, v=0.99 gives 3.96, then 3, returning 6.
        int random = (int) (v * d);
        return random + l;

    }
}
