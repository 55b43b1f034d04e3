/*
 * The generated key puts the type and a digit in braces, so its cluster slot equals the slot of
 * the braced tag alone.
 */
package com.obratix.ec.nedis.util;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class NedisClusterHashKeyTest {

    @Test
    void tagIsTypeAndHashCodeModTen() {
        assertEquals("{user4}abc", NedisClusterHashKey.generateTheKeyIn10Slot("user", "abc"));
        assertEquals(RedisClusterSlotCRC16.getSlot("{user4}"), RedisClusterSlotCRC16.getSlot(NedisClusterHashKey.generateTheKeyIn10Slot("user", "abc")));
    }
}
