/*
 * Runs against the shared client and checks cluster health calls, how replicas are listed against
 * their masters, and per-node key listings. It also checks that a client closed with shutdown can
 * be rebuilt under the same name and leaves no lettuce threads behind. The static calls taking
 * FILE reach the cluster through nedis-cluster.xml.
 */
package com.obratix.ec.nedis.bootstrap;

import com.lambdaworks.redis.cluster.models.partitions.RedisClusterNode;
import com.obratix.ec.nedis.conf.ConfigHolder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class NedisClusterTest extends NedisTestSupport {

    private static final String FILE = "nedis-cluster.xml";

    /**
     * Seeds 300 string keys once so the per-node key listings have data. The 600 is the expiry
     * argument that NedisDataTest shows removing keys when set to 1.
     */
    @BeforeAll
    static void addStringKeys() {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < 300; i++) {
            map.put(key("cluster:" + i), "v");
        }
        nedis.addStringBatch(map, 600);
    }

    @Test
    void health() {
        assertEquals("ok", nedis.clusterInfo().get("cluster_state"));
        List<RedisClusterNode> nodes = nedis.clusterNodeId();
        assertEquals(6, nodes.size());
        assertTrue(nedis.getClusterState());
        assertTrue(nedis.isClusterOK());
        assertTrue(nedis.asking(nodes.get(0).getNodeId()));
        // asking is expected to answer false for an id that belongs to no node.
        assertFalse(nedis.asking("0000000000000000000000000000000000000000"));
        assertTrue(nedis.warmUp());
        assertTrue(nedis.info().contains("cluster_enabled:1"));
        assertTrue(nedis.info("server").contains("redis_version"));

        assertEquals("ok", NedisCluster.getClusterInfo(FILE).get("cluster_state"));
        assertTrue(NedisCluster.isClusterOK(FILE));
        assertTrue(NedisCluster.clusterStatus(FILE));
        // getClusterState reads info lines of the form name:value, giving true for
        // cluster_state:ok and false for cluster_state:fail.
        assertTrue(NedisCluster.getClusterState(new String[]{"cluster_state:ok", "cluster_slots_ok:16384"}));
        assertFalse(NedisCluster.getClusterState(new String[]{"cluster_state:fail", "cluster_slots_ok:0"}));
    }

    @Test
    void replicasAndTheirKeys() {
        List<String> replicas = nedis.getAllSlaveNodes();
        Map<String, String> masterOf = nedis.clusterNodeId().stream()
                .filter(node -> node.is(RedisClusterNode.NodeFlag.SLAVE))
                .collect(Collectors.toMap(RedisClusterNode::getNodeId, RedisClusterNode::getSlaveOf));
        // The replica ids must be exactly the nodes flagged SLAVE, and their masters must be three
        // distinct nodes. getSlaveOfList must return the same ids in the same order.
        assertEquals(masterOf.keySet(), new HashSet<>(replicas));
        assertEquals(3, new HashSet<>(masterOf.values()).size());
        assertEquals(replicas, nedis.getSlaveOfList());

        String replica = replicas.get(0);
        // These reads go through eventually because the seeded keys may not yet be visible on the
        // replica.
        assertEquals(5, eventually(() -> nedis.getKeysByNode(replica, 5), keys -> keys.size() == 5).size());
        List<String> strings = nedis.getKeysByNode(replica, 3, "string");
        assertFalse(strings.isEmpty());
        strings.forEach(key -> assertEquals("string", nedis.type(key.getBytes())));
        assertEquals(6, eventually(() -> nedis.getKeyList(2), keys -> keys.size() == 6).size());
        assertFalse(nedis.getKeyList(2, "string").isEmpty());
        assertEquals(4, nedis.getKeyListOneNode(4).size());
    }

    @Test
    void shutdownThenOpenAgain() {
        // This snapshot of live threads means only threads started by the two clients below are
        // counted afterwards.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        String name = "nedis-shutdown";
        Nedis first = new Nedis(name, ConfigHolder.getNedisConfig(FILE));
        assertTrue(first.addString(key("shutdown"), "v"));
        first.shutdown(name);

        // A new client under the name just shut down must start and read the value the first
        // client wrote.
        Nedis second = new Nedis(name, ConfigHolder.getNedisConfig(FILE));
        assertEquals("v", second.getString(key("shutdown")));
        second.shutdown(name);
        // Lettuce threads may take a moment to stop, so the count of new ones is polled until it
        // reaches zero.
        eventually(() -> Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> !before.contains(thread) && thread.getName().startsWith("lettuce")).count(), n -> n == 0);
    }
}
