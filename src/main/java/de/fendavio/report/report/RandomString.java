/*
 * Builds strings of a fixed length, drawing each character with equal chance from the 62 letters
 * and digits through a SecureRandom. A length of 0 or less gives an empty string.
 */
package de.fendavio.report.report;

import java.security.SecureRandom;
import java.util.Random;

public class RandomString {

    private static final String SYMBOLS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private final Random random = new SecureRandom();
    private final int length;

    public RandomString(int length) {
        this.length = length;
    }

    public String nextString() {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < length; i++) {
            s.append(SYMBOLS.charAt(random.nextInt(SYMBOLS.length())));
        }
        return s.toString();
    }
}
