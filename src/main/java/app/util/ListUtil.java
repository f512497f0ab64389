package app.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/** Small list helpers; a null list counts as empty. */
public final class ListUtil {
    private ListUtil() {
    }

    public interface Filter<T> {
        boolean accept(T item);
    }

    public interface Mapper<T, R> {
        R map(T item);
    }

    public static int getSize(List<?> list) {
        return list == null ? 0 : list.size();
    }

    /** Removes, in place, every item the filter accepts. */
    public static <T> void removeIf(List<T> list, Filter<? super T> filter) {
        if (list == null) {
            return;
        }
        for (Iterator<T> it = list.iterator(); it.hasNext(); ) {
            if (filter.accept(it.next())) {
                it.remove();
            }
        }
    }

    /** The first item the filter accepts, or null. */
    public static <T> T find(List<T> list, Filter<? super T> filter) {
        int index = indexOf(list, filter);
        return index < 0 ? null : list.get(index);
    }

    /** The index of the first item the filter accepts, or -1. */
    public static <T> int indexOf(List<T> list, Filter<? super T> filter) {
        for (int i = 0; i < getSize(list); i++) {
            if (filter.accept(list.get(i))) {
                return i;
            }
        }
        return -1;
    }

    public static <T, R> List<R> map(List<T> list, Mapper<? super T, ? extends R> mapper) {
        List<R> result = new ArrayList<>();
        for (int i = 0; i < getSize(list); i++) {
            result.add(mapper.map(list.get(i)));
        }
        return result;
    }

    @SafeVarargs
    public static <T> List<T> listOf(T... items) {
        return new ArrayList<>(Arrays.asList(items));
    }
}
