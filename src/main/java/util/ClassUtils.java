package util;

/** Checks on a class given by name, as in an Intent's component. */
public final class ClassUtils {
    private ClassUtils() {
    }

    /** Whether the named class is base or extends it; false when it cannot be loaded. */
    public static boolean isSubclassOf(String className, Class<?> base) {
        try {
            return base.isAssignableFrom(Class.forName(className));
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public static boolean isSameClass(String className, Class<?> type) {
        return type.getName().equals(className);
    }
}
