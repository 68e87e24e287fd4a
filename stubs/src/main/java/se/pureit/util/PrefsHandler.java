/*
 * Stand-in for the maker's se.pureit.util.PrefsHandler, which no registry serves: reads the
 * properties file named after a class, beside it on the class path.
 */
package se.pureit.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class PrefsHandler {

    private PrefsHandler() {
    }

    /** The properties of <Class>.properties beside cls; empty when there is no such file. */
    public static Properties getProperties(Class<?> cls) {
        Properties props = new Properties();
        try (InputStream in = cls.getResourceAsStream(cls.getSimpleName() + ".properties")) {
            if (in != null) {
                props.load(in);
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read properties of " + cls.getName(), e);
        }
        return props;
    }
}
