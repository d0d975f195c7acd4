/*
 * Null-tolerant equality helpers: two nulls are equal, and a null and a non-null are not.
 */
package com.mivorio.dev220552.app305530;

public final class Equality {

    public static boolean longsEqual(long l1, long l2) {
        return l1 == l2;
    }

    public static boolean objectsEqual(Object o1, Object o2) {
        return o1 == null ? o2 == null : o1.equals(o2);
    }

}
