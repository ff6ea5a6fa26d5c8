/*
 * Builds random strings by drawing each character uniformly from an alphabet, using one shared
 * SecureRandom.
 */
package com.melravo.sdk.common;

import java.security.SecureRandom;

/**
 * Random strings from an alphabet.
 */
public final class StringGenerator {

    /**
     * The characters a random string is made of.
     */
    public enum AlphaBet {
        ALPHANUMERIC("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789");

        private final String chars;

        AlphaBet(String chars) {
            this.chars = chars;
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * A random string of the given length made of the alphabet's characters.
     */
    public static String random(AlphaBet alphaBet, int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // For ALPHANUMERIC, nextInt(62) gives an index from 0 to 61. A length of 0 returns "",
            // and a negative length throws from the StringBuilder constructor.
            sb.append(alphaBet.chars.charAt(RANDOM.nextInt(alphaBet.chars.length())));
        }
        return sb.toString();
    }
}
