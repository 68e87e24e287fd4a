/*
 * Stand-in for the maker's se.pureit.util.PureUtil, which no registry serves: class name helpers.
 */
package se.pureit.util;

public final class PureUtil {

    private PureUtil() {
    }

    /** "a.b.C" gives "C"; null gives null. */
    public static String getClassName(String classPath) {
        return classPath == null ? null : classPath.substring(classPath.lastIndexOf('.') + 1);
    }

    /** The simple name of a class, arrays as "String[]". */
    public static String getClassName(Class<?> cls) {
        return cls == null ? null : cls.getSimpleName();
    }

    /** "a.b.C" gives "a.b"; a name without package gives "". */
    public static String getClassPackage(String classPath) {
        int i = classPath == null ? -1 : classPath.lastIndexOf('.');
        return i < 0 ? "" : classPath.substring(0, i);
    }
}
