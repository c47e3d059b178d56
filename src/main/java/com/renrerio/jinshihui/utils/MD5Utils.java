/*
 * MD5 of the UTF-8 bytes as hex; %032x left-pads with zeros, so digests with leading zero bytes
 * still give 32 characters.
 */
package com.renrerio.jinshihui.utils;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5工具
 */
public class MD5Utils {
    /**
     * 获取文本UTF-8字节的32位小写MD5
     *
     * @param text
     * @return
     */
    public static String get32MD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this only turns the checked exception into
            // an unchecked one.
            throw new IllegalStateException(e);
        }
    }
}
