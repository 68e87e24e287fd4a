/*
 * Stand-in for the maker's com.ideit.util.CivicRegNumberSE, which no registry serves: a Swedish
 * personal identity number (personnummer) YYMMDD-NNNC, where NNN is the birth number and C the
 * Luhn check digit over the nine digits before it.
 */
package com.ideit.util;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Random;

public final class CivicRegNumberSE {

    private static final Random random = new Random();

    private final String digits;

    private CivicRegNumberSE(String nineDigits) {
        digits = nineDigits + checkDigit(nineDigits);
    }

    /** A valid number for a random person born within the last 99 years. */
    public static CivicRegNumberSE random() {
        LocalDate today = LocalDate.now();
        int days = (int) (today.toEpochDay() - today.minusYears(99).toEpochDay());
        LocalDate birth = today.minusDays(random.nextInt(days));
        return new CivicRegNumberSE(birth.format(DateTimeFormatter.ofPattern("yyMMdd"))
                + String.format("%03d", 1 + random.nextInt(999)));
    }

    /** The Luhn check digit: weights 2,1,2,1,... from the left, digit sums of the products. */
    static int checkDigit(String digits) {
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int p = (digits.charAt(i) - '0') * (i % 2 == 0 ? 2 : 1);
            sum += p / 10 + p % 10;
        }
        return (10 - sum % 10) % 10;
    }

    /** YYMMDD-NNNC */
    @Override
    public String toString() {
        return digits.substring(0, 6) + '-' + digits.substring(6);
    }

    /** YYMMDDNNNC */
    public String toStringNoDash() {
        return digits;
    }
}
