/*
 * Checks the shared client's transaction calls: plain commits, many threads at once, a watched key
 * changed by another client, and keys that span nodes. Keys in one transaction share a hash tag
 * such as {tx}, because the cluster runs a transaction only on keys of one node. The trailing
 * arguments are the watched keys, as changeToWatchedKeyDiscards shows.
 */
package com.obratix.ec.nedis.bootstrap;

import com.lambdaworks.redis.RedisFuture;
import com.obratix.ec.nedis.conf.ConfigHolder;
import com.obratix.ec.nedis.exception.NedisException;
import com.obratix.ec.nedis.util.EncodeUtil;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class NedisTransactionTest extends NedisTestSupport {

    private static byte[] bytes(String name) {
        return EncodeUtil.toBytes(key(name));
    }

    @Test
    void commitAnswersTrue() {
        byte[] a = bytes("{tx}a"), b = bytes("{tx}b"), c = bytes("{tx}c");
        assertTrue(nedis.addBytesWithTransaction(a, new byte[]{1}, a, b));
        assertTrue(nedis.addBytesWithTransactionWithTTL(b, new byte[]{2}, 100, a));
        assertTrue(nedis.addStringWithTransaction(key("{tx}s"), "v", key("{tx}s")));
        NedisVN.MultiExec<RedisFuture<String>> setC = redis -> redis.set(c, new byte[]{3});
        assertTrue(nedis.updateByteWithTransaction(setC, a));
        // This update runs last and sets a to 4, which is why a reads 4 rather than 1.
        assertTrue(nedis.updateWithTransaction(redis -> redis.set(a, new byte[]{4}), key("{tx}c")));

        assertArrayEquals(new byte[]{4}, nedis.getBytes(a));
        assertArrayEquals(new byte[]{2}, nedis.getBytes(b));
        assertArrayEquals(new byte[]{3}, nedis.getBytes(c));
        assertEquals("v", nedis.getString(key("{tx}s")));
    }

    @Test
    void transactionsFromMoreThreadsThanPooledConnections() throws Exception {
        // Twenty threads each run twenty transactions on their own key, so no watch conflicts
        // arise and every transaction must commit. Each result waits up to 30 seconds.
        ExecutorService threads = Executors.newFixedThreadPool(20);
        List<Future<Boolean>> results = new ArrayList<>();
        for (int t = 0; t < 20; t++) {
            byte[] k = bytes("{tt}" + t);
            results.add(threads.submit(() -> {
                for (int i = 0; i < 20; i++) {
                    if (!nedis.addBytesWithTransaction(k, new byte[]{(byte) i}, k)) {
                        return false;
                    }
                }
                return true;
            }));
        }
        for (Future<Boolean> result : results) {
            assertTrue(result.get(30, TimeUnit.SECONDS));
        }
        threads.shutdownNow();
    }

    @Test
    void changeToWatchedKeyDiscards() {
        byte[] watched = bytes("{tw}watched"), value = bytes("{tw}value");
        // The key is watched first and then changed through a second client, so the next
        // transaction here must be discarded and write nothing.
        nedis.watchKeys(watched);
        Nedis other = new Nedis("nedis-other", ConfigHolder.getNedisConfig("nedis-cluster.xml"));
        try {
            other.addBytes(watched, new byte[]{9});
        } finally {
            other.shutdown("nedis-other");
        }

        assertFalse(nedis.addBytesWithTransaction(value, new byte[]{1}, watched));
        assertNull(nedis.getBytes(value));
        // The repeat succeeds because EXEC ends the earlier watch and nothing has changed since.
        assertTrue(nedis.addBytesWithTransaction(value, new byte[]{1}, watched));
    }

    @Test
    void keysOnDifferentNodes() {
        String a = key("{n1}a"), b = key("{n2}b");
        // Keys sharing {tag} pass both single-node checks, while {n1} and {n2} are expected to
        // fall on different nodes.
        assertTrue(nedis.oneWathedNodeCheck(key("{tag}a"), key("{tag}b")));
        assertTrue(nedis.oneTransactionNodeCheck(key("{tag}a"), key("{tag}b")));
        assertFalse(nedis.oneWathedNodeCheck(a, b));
        assertFalse(nedis.oneTransactionNodeCheck(a, b));

        // A transaction over keys on two nodes throws NedisException and must leave a unset.
        assertThrows(NedisException.class, () -> nedis.addStringWithTransaction(a, "v", b));
        assertNull(nedis.getString(a));
    }
}
