package util;

import java.util.Collection;

/** Collection helpers; a null collection counts as empty. */
public final class CollectionUtils {
    private CollectionUtils() {
    }

    public static int size(Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }

    public static boolean isEmpty(Collection<?> collection) {
        return size(collection) == 0;
    }
}
