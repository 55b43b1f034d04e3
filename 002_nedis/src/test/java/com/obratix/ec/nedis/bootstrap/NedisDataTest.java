/*
 * Exercises the shared client's data calls on strings, hashes, sets, lists, sorted sets, key
 * operations and raw byte values, each test using its own run-scoped keys. Calls given a trailing
 * int are paired with eventually checks that the key disappears, so that number acts as an expiry.
 * Keys written without it are read back unchanged.
 */
package com.obratix.ec.nedis.bootstrap;

import com.lambdaworks.redis.ScanArgs;
import com.lambdaworks.redis.ScoredValue;
import com.obratix.ec.nedis.util.EncodeUtil;
import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class NedisDataTest extends NedisTestSupport {

    /**
     * Pairs up alternating keys and values; an odd number of arguments throws
     * ArrayIndexOutOfBoundsException on the last key.
     */
    private static Map<String, String> map(String... keyValues) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    private static Set<String> set(String... values) {
        return new HashSet<>(Arrays.asList(values));
    }

    @Test
    void strings() throws Exception {
        String a = key("s:a"), b = key("s:b"), c = key("s:c"), d = key("s:d"), e = key("s:e"), f = key("s:f");
        assertTrue(nedis.addString(a, "1"));
        assertTrue(nedis.addString(b, "2", 1));
        assertTrue(nedis.addStringBatch(map(c, "3", d, "4")));
        assertTrue(nedis.addStringBatch(map(e, "5"), 1));
        ((com.lambdaworks.redis.RedisFuture<?>) nedis.set(f, "6")).get();

        assertEquals("1", nedis.getString(a));
        // getStringList keeps a null in the place of a missing key, while mget below drops it.
        assertEquals(Arrays.asList("1", null, "3"), nedis.getStringList(a, key("s:none"), c));
        assertEquals(map(a, "1", d, "4"), nedis.getStringBatch(a, d));
        assertEquals(map(c, "3", f, "6"), nedis.getStringBatch(Arrays.asList(c, f)));
        assertEquals(Arrays.asList("1", "3"), nedis.mget(a, key("s:none"), c));
        assertEquals("1", EncodeUtil.toString(nedis.get(a).get()));
        // getByBatch gives one future per key in argument order, so index 1 belongs to d.
        assertEquals("4", EncodeUtil.toString(nedis.getByBatch(c, d).get(1).get()));

        // b and e were written with an expiry of 1 and must vanish, while a, written without one,
        // must stay.
        eventually(() -> nedis.getStringList(b, e), values -> values.equals(Arrays.asList(null, null)));
        assertEquals("1", nedis.getString(a));
    }

    @Test
    void hashes() {
        String h1 = key("h:1"), h2 = key("h:2"), h3 = key("h:3"), h4 = key("h:4"), h5 = key("h:5"), h6 = key("h:6"), h7 = key("h:7"), h8 = key("h:8");
        assertTrue(nedis.addHashMap2Nedis(h1, map("f1", "v1", "f2", "v2"), false));
        // With true the write replaces the hash, so h1 ends up holding only f3.
        assertTrue(nedis.addHashMap2Nedis(h1, map("f3", "v3"), true));
        assertTrue(nedis.addHashMap2Nedis(h2, map("f", "v"), false, 1));
        assertTrue(nedis.addHashMap2Nedis(h3, "f", "v", false));
        assertTrue(nedis.addHashMap2Nedis(h4, "f", "v", false, 1));
        assertTrue(nedis.addHashMap2Nedis(h8, "f", "v", false));
        // Writing an existing field updates it, so v2 is read at once, before the expiry of 2
        // removes h8.
        assertTrue(nedis.addHashMap2Nedis(h8, "f", "v2", false, 2));
        assertEquals("v2", nedis.getHashMapVal(h8, "f"));
        Map<String, Map<String, String>> batch = new HashMap<>();
        batch.put(h5, map("a", "1"));
        batch.put(h6, map("b", "2"));
        assertTrue(nedis.addHashMap2NedisBatch(batch, false));
        assertTrue(nedis.addHashMap2NedisBatch(Collections.singletonMap(h7, map("c", "3")), true, 1));
        // setMapBatch adds field g to h3 without dropping f, as the final check shows.
        assertTrue(nedis.setMapBatch(Collections.singletonMap(h3, map("g", "w"))));

        assertEquals(map("f3", "v3"), nedis.getHashMap(h1));
        assertEquals("w", nedis.getHashMapVal(h3, "g"));
        assertEquals(batch, nedis.getHashMapBatch(batch.keySet()));
        assertEquals(batch, nedis.getHashMapBatch1(batch.keySet()));
        // getHashMapBatch2 is polled until it matches, unlike the two batch reads before it.
        eventually(() -> nedis.getHashMapBatch2(batch.keySet()), batch::equals);
        assertEquals(2, nedis.getHashMapBatch(h5, h6).size());

        // Hashes written with an expiry are polled until every map returned for them is empty.
        eventually(() -> nedis.getHashMapBatch(Arrays.asList(h2, h4, h7, h8)).values(), maps -> maps.stream().allMatch(Map::isEmpty));
        assertEquals(map("f", "v", "g", "w"), nedis.getHashMap(h3));
    }

    @Test
    void setsAndLists() {
        String s1 = key("set:1"), s2 = key("set:2"), s3 = key("set:3"), s4 = key("set:4");
        assertTrue(nedis.addSet2Nedis(s1, set("a", "b"), true));
        assertTrue(nedis.addSet2Nedis(s2, set("a"), false, 1));
        assertTrue(nedis.addSet2NedisBatch(Collections.singletonMap(s3, set("x", "y")), false));
        assertTrue(nedis.addSet2NedisBatch(Collections.singletonMap(s4, set("z")), true, 1));
        assertTrue(nedis.addSetMember2Nedis(s1, "c", false));
        // After c is added and a removed, s1 holds b and c.
        assertTrue(nedis.removeSetMember(s1, "a"));

        assertEquals(set("b", "c"), nedis.getSet(s1));
        assertEquals(set("x", "y"), nedis.getSetBatch(Arrays.asList(s1, s3)).get(s3));
        Map<String, Boolean> members = new HashMap<>();
        members.put("b", true);
        members.put("a", false);
        // isMemberInSetBatch answers for each member, false for the member removed above.
        assertEquals(members, nedis.isMemberInSetBatch(s1, Arrays.asList("b", "a")));
        // A null cursor starts the scan, and with a limit of 10 one call is expected to return
        // both members.
        assertEquals(2, nedis.scanSet(s1, null, ScanArgs.Builder.limit(10)).getValues().size());
        assertEquals(set("b", "c"), nedis.scanKeysInSet(s1));

        String l1 = key("list:1"), l2 = key("list:2"), l3 = key("list:3"), l4 = key("list:4");
        assertTrue(nedis.addList2Nedis(l1, Arrays.asList("a", "b", "c"), true));
        assertTrue(nedis.addList2Nedis(l2, Arrays.asList("x"), false, 1));
        assertTrue(nedis.addList2Nedis(Collections.singletonMap(l3, Arrays.asList("p", "q")), false));
        assertTrue(nedis.addList2Nedis(Collections.singletonMap(l4, Arrays.asList("r")), true, 1));

        assertEquals(Arrays.asList("a", "b", "c"), nedis.getList(l1));
        // List range ends are inclusive, so 1 to 2 gives the second and third elements.
        assertEquals(Arrays.asList("b", "c"), nedis.getListRange(l1, 1, 2));
        assertEquals(Arrays.asList("p", "q"), nedis.getListBatch(Arrays.asList(l1, l3)).get(l3));

        // Sets and lists written with an expiry are polled until every collection returned for
        // them is empty.
        eventually(() -> nedis.getSetBatch(Arrays.asList(s2, s4)).values(), sets -> sets.stream().allMatch(Set::isEmpty));
        eventually(() -> nedis.getListBatch(Arrays.asList(l2, l4)).values(), lists -> lists.stream().allMatch(List::isEmpty));
    }

    @Test
    void sortedSets() {
        String z = key("zset");
        // zadd answers true for a new member and false when it only changes an existing member's
        // score, here a from 1 to 1.5.
        assertTrue(nedis.zadd(z, 1, "a"));
        assertTrue(nedis.zadd(z, 2, "b"));
        assertTrue(nedis.zadd(z, 3, "c"));
        assertFalse(nedis.zadd(z, 1.5, "a"));

        // Score bounds are passed maximum first. The range (2, 1) takes the scores 1.5 and 2,
        // inclusive at both ends, ascending here and descending in the reverse call.
        assertEquals(Arrays.asList("a", "b"), nedis.zrangeByScore(z, 2, 1));
        assertEquals(Arrays.asList("b", "a"), nedis.zrevrangeByScore(z, 2, 1));
        assertEquals(Arrays.asList(new ScoredValue<>(2, "b"), new ScoredValue<>(3, "c")), nedis.zrangeByScoreWithScores(z, 3, 2));
        // Removing scores 1 to 2 deletes a and b and answers 2, leaving only c.
        assertEquals(2L, nedis.zremrangeByScore(z, 2, 1));
        assertEquals(Arrays.asList("c"), nedis.zrangeByScore(z, 10, 0));
    }

    @Test
    void keys() throws Exception {
        String a = key("k:a"), b = key("k:b"), h = key("k:h"), n = key("k:n");
        nedis.addString(a, "1");
        nedis.addString(b, "2");
        assertTrue(nedis.contains(a));
        // remove answers true when it deleted keys and false when none of them existed.
        assertTrue(nedis.remove(a, b));
        assertFalse(nedis.contains(a));
        assertFalse(nedis.remove(a));

        nedis.addString(n, "5");
        assertEquals(4L, nedis.decr(n));
        // decr turns 5 into 4, and a missing key counts as 0, so it gives -1.
        assertEquals(-1L, nedis.decr(key("k:none")));
        nedis.addHashMap2Nedis(h, "f", "v", false);
        assertEquals("hash", nedis.type(EncodeUtil.toBytes(h)));
        assertEquals("string", nedis.type(EncodeUtil.toBytes(n)));

        // setTTLBatch takes the expiry first and then the keys. expire answers false for a key
        // that does not exist.
        assertTrue(nedis.setTTLBatch(1, n));
        assertTrue(nedis.expire(h, 1));
        assertFalse(nedis.expire(key("k:missing"), 1));
        eventually(() -> nedis.contains(EncodeUtil.toBytes(n)) || nedis.contains(h), exists -> !exists);
    }

    @Test
    void bytes() {
        byte[] a = EncodeUtil.toBytes(key("b:a")), b = EncodeUtil.toBytes(key("b:b")), c = EncodeUtil.toBytes(key("b:c"));
        byte[] d = EncodeUtil.toBytes(key("b:d")), e = EncodeUtil.toBytes(key("b:e"));
        byte[] one = {1}, two = {2};
        assertTrue(nedis.addBytes(a, one));
        assertTrue(nedis.addByteBatch(Collections.singletonMap(b, two)));
        assertTrue(nedis.addByteBatch(Collections.singletonMap(c, one), 1));
        assertTrue(nedis.addByteBatchWithTTL(Collections.singletonMap(d, two), 1));

        assertArrayEquals(one, nedis.getBytes(a));
        List<byte[]> keys = Arrays.asList(a, b, e);
        // byte[] keys compare by identity in a map, so lookups must use the same array instances
        // that were passed in. The key e was never written and maps to null.
        Map<byte[], byte[]> values = nedis.getBytesBatch(keys);
        assertArrayEquals(two, values.get(b));
        assertNull(values.get(e));
        assertArrayEquals(one, nedis.getBytesBatch1(keys).get(a));
        // getBytesBatch2 is polled until b's value shows up.
        assertArrayEquals(two, eventually(() -> nedis.getBytesBatch2(keys).get(b), value -> value != null));

        // c and d were written with an expiry of 1 and must disappear.
        eventually(() -> nedis.contains(c) || nedis.contains(d), exists -> !exists);
    }
}
