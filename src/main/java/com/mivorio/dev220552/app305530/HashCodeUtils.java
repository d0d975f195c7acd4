/*
 * Folds an object into a running hash with multiplier 0x25 and recurses into arrays element by
 * element.
 */
package com.mivorio.dev220552.app305530;

import java.lang.reflect.Array;

public final class HashCodeUtils {

    @SuppressWarnings("boxing")
    public static int combineHash(int hash, Object object) {
        if (object == null) {
            return (hash * 0x25) + 0;
        }

        // Null counts as zero and an array adds its elements in turn, e.g. hash 1 with an array
        // holding one null gives 37; an empty array leaves the hash unchanged.
        if (object.getClass().isArray()) {
            int length = Array.getLength(object);
            for (int i = 0; i < length; i++) {
                hash = combineHash(hash, Array.get(object, i));
            }
        } else {
            hash = ((hash * 0x25) + object.hashCode());
        }

        return hash;
    }

}
