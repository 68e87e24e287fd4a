/*
 * Stand-in for the maker's com.ideit.util.OrgRegNumberSE, which no registry serves: a Swedish
 * organisation number GNXXXX-XXXC. G is the group (legal form: 1 estates, 2 state, county and
 * municipality, 3 foreign companies, 5 limited companies, 6 simple companies, 7 economic
 * associations, 8 non-profit associations and foundations, 9 trading partnerships), the third and
 * fourth digits are at least 20, and C is the Luhn check digit over the nine digits before it.
 */
package com.ideit.util;

import java.util.Random;

public final class OrgRegNumberSE {

    private static final int[] GROUPS = {1, 2, 3, 5, 6, 7, 8, 9};
    private static final Random random = new Random();

    private final String digits;

    private OrgRegNumberSE(String nineDigits) {
        digits = nineDigits + CivicRegNumberSE.checkDigit(nineDigits);
    }

    /** A valid number in a random group. */
    public static OrgRegNumberSE random() {
        return random(GROUPS[random.nextInt(GROUPS.length)]);
    }

    /** A valid number in the given group. */
    public static OrgRegNumberSE random(int group) {
        if (group < 1 || group > 9 || group == 4) {
            throw new IllegalArgumentException("No such organisation group: " + group);
        }
        return new OrgRegNumberSE("" + group + random.nextInt(10) + (2 + random.nextInt(8))
                + String.format("%06d", random.nextInt(1000000)));
    }

    /** GNXXXX-XXXC */
    @Override
    public String toString() {
        return digits.substring(0, 6) + '-' + digits.substring(6);
    }

    /** GNXXXXXXXC */
    public String toStringNoDash() {
        return digits;
    }
}
