package com.lb.library;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Null-safe collection helpers. A null collection counts as empty.
 */
public final class CollectionUtil {

    /** A test on one element. */
    public interface Predicate<T> {
        boolean test(T item);
    }

    /** A mapping of one element to a value. */
    public interface Function<T, R> {
        R apply(T item);
    }

    private CollectionUtil() {
    }

    public static int size(Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }

    /**
     * True when index is no valid position of the list (or the list is null).
     */
    public static boolean isOutOfRange(List<?> list, int index) {
        return list == null || index < 0 || index >= list.size();
    }

    /**
     * The first element the predicate accepts, or null.
     */
    public static <T> T find(Collection<T> collection, Predicate<? super T> predicate) {
        if (collection != null) {
            for (T item : collection) {
                if (predicate.test(item)) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * The index of the first element the predicate accepts, or -1.
     */
    public static <T> int indexOf(List<T> list, Predicate<? super T> predicate) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (predicate.test(list.get(i))) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * A new list with the function applied to each element, in order.
     */
    public static <T, R> List<R> map(List<T> list, Function<? super T, ? extends R> function) {
        List<R> result = new ArrayList<>(size(list));
        if (list != null) {
            for (T item : list) {
                result.add(function.apply(item));
            }
        }
        return result;
    }

    /**
     * Removes the elements the predicate accepts and returns how many were removed.
     */
    public static <T> int removeIf(Collection<T> collection, Predicate<? super T> predicate) {
        int removed = 0;
        if (collection != null) {
            Iterator<T> iterator = collection.iterator();
            while (iterator.hasNext()) {
                if (predicate.test(iterator.next())) {
                    iterator.remove();
                    removed++;
                }
            }
        }
        return removed;
    }

    /**
     * True when both lists hold equal elements in the same order; null equals an empty list.
     */
    public static boolean isEqual(List<?> a, List<?> b) {
        if (size(a) != size(b)) {
            return false;
        }
        for (int i = 0; i < size(a); i++) {
            Object x = a.get(i);
            Object y = b.get(i);
            if (x == null ? y != null : !x.equals(y)) {
                return false;
            }
        }
        return true;
    }

    /**
     * A new modifiable list of the items.
     */
    @SafeVarargs
    public static <T> List<T> asList(T... items) {
        return items == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(items));
    }
}
