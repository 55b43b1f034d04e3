package com.obratix.ec.nedis.util;

import com.lambdaworks.redis.cluster.SlotHash;

/**
 * cluster slot of a key: CRC16 mod 16384, honouring {hash tags}
 */
public class RedisClusterSlotCRC16 {

    public static int getSlot(String key) {
        return SlotHash.getSlot(key);
    }

    public static int getSlot(byte[] key) {
        return SlotHash.getSlot(key);
    }
}
