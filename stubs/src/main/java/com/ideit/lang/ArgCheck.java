/* Stand-in for the maker's com.ideit.lang ArgCheck, which no registry serves: argument checks,
   written from its callers (the LDAP tasks and LDAPClient). */
package com.ideit.lang;

public final class ArgCheck {

    private ArgCheck() {
    }

    /** Throws IllegalArgumentException when the value is null or empty. */
    public static void hasValue(String value, String name) {
        if (value == null || value.length() == 0) {
            throw new IllegalArgumentException(name + " has no value");
        }
    }
}
