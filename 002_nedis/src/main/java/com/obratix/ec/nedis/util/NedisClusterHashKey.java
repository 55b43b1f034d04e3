package com.obratix.ec.nedis.util;

public class NedisClusterHashKey {

    /**
     * Prefixes the key with a hash tag built from the type and |key.hashCode() % 10|,
     * so keys of the same type are spread over a small fixed set of cluster slots.
     */
    public static String generateTheKeyIn10Slot(String type, String key) {
        // The remainder lies in -9..9 before abs, so tags end in 0..9, even for MIN_VALUE.
        return "{" + type + Math.abs(key.hashCode() % 10) + "}" + key;
    }


}
