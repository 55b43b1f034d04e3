/*
 * Seeds 30 keys and one hash-tagged key under a scan: prefix, then checks that cluster-wide
 * pattern scans and single-node cursor scans find them. The limit of 5 forces several cursor
 * rounds, so each loop must follow the cursor until isFinished.
 */
package com.obratix.ec.nedis.bootstrap;

import com.lambdaworks.redis.KeyScanCursor;
import com.lambdaworks.redis.ScanArgs;
import com.lambdaworks.redis.cluster.models.partitions.RedisClusterNode;
import com.obratix.ec.nedis.util.EncodeUtil;
import com.obratix.ec.nedis.util.RedisClusterSlotCRC16;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;

class NedisScanTest extends NedisTestSupport {

    private static final Set<String> keys = new HashSet<>();
    /**
     * Only the braced tag is hashed, so this key's slot is fixed and known before the key is
     * written.
     */
    private static final String tagged = key("scan:{node}");
    private static final ScanArgs args = ScanArgs.Builder.matches(key("scan:*")).limit(5);

    @BeforeAll
    static void addKeys() {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < 30; i++) {
            map.put(key("scan:" + i), "v");
        }
        map.put(tagged, "v");
        nedis.addStringBatch(map);
        keys.addAll(map.keySet());
    }

    @Test
    void patternScansWholeCluster() {
        assertEquals(keys, nedis.getKeysByStringWithPattern(key("scan:*")));
        assertEquals(keys, new HashSet<>(nedis.getKeysByStringWithPattern(args)));

        Set<String> found = new HashSet<>();
        // A null cursor starts a cluster-wide scan, and each later call passes back the previous
        // cursor.
        KeyScanCursor<String> cursor = nedis.scans(null, args);
        found.addAll(cursor.getKeys());
        while (!cursor.isFinished()) {
            cursor = nedis.scans(cursor, args);
            found.addAll(cursor.getKeys());
        }
        assertEquals(keys, found);
    }

    @Test
    void scansOneNode() {
        // The owning node is found from the node list by the tagged key's slot, so the single-node
        // scans below must see that key.
        int slot = RedisClusterSlotCRC16.getSlot(tagged);
        String nodeId = nedis.clusterNodeId().stream().filter(node -> node.hasSlot(slot)).findFirst().map(RedisClusterNode::getNodeId).get();

        Set<String> bytes = new HashSet<>();
        KeyScanCursor<byte[]> byteCursor = null;
        do {
            byteCursor = nedis.scan(byteCursor, args, nodeId);
            byteCursor.getKeys().forEach(key -> bytes.add(EncodeUtil.toString(key)));
        } while (!byteCursor.isFinished());
        Set<String> strings = new HashSet<>();
        KeyScanCursor<String> cursor = null;
        do {
            cursor = nedis.scans(cursor, args, nodeId);
            strings.addAll(cursor.getKeys());
        } while (!cursor.isFinished());

        // Scanning the same node as bytes and as strings must give the same keys, including the
        // tagged one.
        assertEquals(bytes, strings);
        assertEquals(true, strings.contains(tagged));
        // getKeysInSlot with the prefix is expected to return only the tagged key.
        assertEquals(new HashSet<>(Arrays.asList(tagged)), nedis.getKeysInSlot(slot, key("scan:")));
    }
}
