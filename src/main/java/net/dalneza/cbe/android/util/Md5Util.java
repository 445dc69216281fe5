/*
 * Hashes text with MD5 into a 32-character hex string.
 */
package net.dalneza.cbe.android.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class Md5Util
{
    /**
     * Lowercase hex MD5 of the text's UTF-8 bytes.
     */
    public static String Hash(String text)
    {
        try
        {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest)
                sb.append(String.format("%02x", b));

            return sb.toString();
        }
        catch (Exception e)
        {
            // Every Java platform must provide MD5, so this mostly catches a null text, whose
            // NullPointerException is wrapped here.
            throw new RuntimeException(e);
        }
    }
}
