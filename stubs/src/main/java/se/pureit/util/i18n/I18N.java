/*
 * Stand-in for the maker's i18n support (se.pureit.util.i18n), which no registry serves.
 * Texts are looked up in a bundle per package: <package>/i18n.properties on the class path.
 */
package se.pureit.util.i18n;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public final class I18N {

    private I18N() {
    }

    /** The text for key in the bundle of cls's package; the key itself when there is none. */
    public static String getString(Class<?> cls, String key) {
        try {
            return ResourceBundle.getBundle(cls.getPackage().getName() + ".i18n").getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }

    /** The text for key with {0}, {1}, ... filled in from args. */
    public static String getString(Class<?> cls, String key, Object[] args) {
        return MessageFormat.format(getString(cls, key), args);
    }
}
