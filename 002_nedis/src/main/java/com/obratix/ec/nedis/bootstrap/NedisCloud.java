/*
 * Keeps one shared registry of byte-array connection pools for Redis clusters, keyed by cluster
 * name, behind a single instance. Callers ask for a PoolTuple by name. The first request for a
 * name builds a NedisClusterClient, a connection factory using ByteArrayCodec, and a pool, then
 * records the tuple and the client under the same key. Later requests return the stored tuple.
 * removeCluster and cleanUp shut down the clients and destroy the pools, so a later request for
 * that name builds everything again.
 */
package com.obratix.ec.nedis.bootstrap;

import com.lambdaworks.redis.cluster.api.StatefulRedisClusterConnection;
import com.lambdaworks.redis.codec.ByteArrayCodec;
import com.obratix.ec.nedis.client.NedisClusterClient;
import com.obratix.ec.nedis.conf.ConfigHolder;
import com.obratix.ec.nedis.conf.NedisConfig;
import com.obratix.ec.nedis.exception.NedisException;
import com.obratix.ec.nedis.pool.NedisConnectionFactory;
import com.obratix.ec.nedis.pool.NedisConnectionPool;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * only cluster
 */
public class NedisCloud {

    /**
     * Read without locking on the fast path, so it must be a concurrent map; writes happen only
     * under this instance's monitor.
     */
    private static final Map<String, PoolTuple> clusterMap = new ConcurrentHashMap<String, PoolTuple>();
    /**
     * Holds the same keys as clusterMap, so a cluster's client can be shut down when its pool is
     * removed; every access happens inside a synchronized method or block, which is why a plain
     * HashMap is used.
     */
    private static final Map<String, NedisClusterClient> clientMap = new HashMap<String, NedisClusterClient>();
    private static final NedisCloud nedisCloud = new NedisCloud();


    public static final NedisCloud getInstnace() {
        return nedisCloud;
    }

    public PoolTuple getPoolTuple(String cluster) {
        if (cluster == null) {
            throw new NedisException(
                    "param cluster is null when invoke getPoolTuple");
        }
        // Lock-free lookup first; only a miss pays for the synchronized init.
        PoolTuple poolTuple = clusterMap.get(cluster);
        if (poolTuple == null) {
            poolTuple = init(cluster);
        }
        return poolTuple;
    }

    /**
     * The config is used only if no tuple exists yet for this name; if one does, the stored tuple
     * and its original config are returned and nedisConfig is ignored.
     */
    public PoolTuple getPoolTupleWithConfig(String cluster, NedisConfig nedisConfig) {
        if (cluster == null) {
            throw new NedisException(
                    "param cluster is null when invoke getPoolTuple");
        }
        PoolTuple poolTuple = clusterMap.get(cluster);
        if (poolTuple == null) {
            poolTuple = initByConfig(cluster, nedisConfig);
        }
        return poolTuple;
    }

    /**
     * Loads the config from ConfigHolder by cluster name and builds the client, factory and pool.
     */
    private synchronized PoolTuple init(String cluster) {
        // Checks again under the lock because two threads can both miss on the fast path; without
        // this, the second thread would build a duplicate client and pool and overwrite the first.
        PoolTuple poolTuple = clusterMap.get(cluster);
        if (poolTuple == null) {
            NedisConfig nedisConfig = ConfigHolder.getNedisConfig(cluster);
            NedisClusterClient nedisClusterClient = new NedisClusterClient(
                    nedisConfig);
            NedisConnectionFactory byteConnectionFactory = new NedisConnectionFactory(nedisClusterClient, nedisConfig, new ByteArrayCodec());
            NedisConnectionPool<StatefulRedisClusterConnection<byte[], byte[]>> byteConnectionPool = new NedisConnectionPool<StatefulRedisClusterConnection<byte[], byte[]>>(nedisConfig.getGenericBytePoolConfig(), byteConnectionFactory);
            poolTuple = new PoolTuple(nedisConfig, byteConnectionPool);
            clusterMap.put(cluster, poolTuple);
            clientMap.put(cluster, nedisClusterClient);
        }
        return poolTuple;
    }

    /**
     * Same as init, but takes the caller's config instead of looking one up by name.
     */
    private synchronized PoolTuple initByConfig(String cluster, NedisConfig nedisConfig) {
        PoolTuple poolTuple = clusterMap.get(cluster);
        if (poolTuple == null) {
            NedisClusterClient nedisClusterClient = new NedisClusterClient(
                    nedisConfig);
            NedisConnectionFactory byteConnectionFactory = new NedisConnectionFactory(nedisClusterClient, nedisConfig, new ByteArrayCodec());
            NedisConnectionPool<StatefulRedisClusterConnection<byte[], byte[]>> byteConnectionPool = new NedisConnectionPool<StatefulRedisClusterConnection<byte[], byte[]>>(nedisConfig.getGenericBytePoolConfig(), byteConnectionFactory);
            poolTuple = new PoolTuple(nedisConfig, byteConnectionPool);
            clusterMap.put(cluster, poolTuple);
            clientMap.put(cluster, nedisClusterClient);
        }
        return poolTuple;
    }

    /**
     * The unlocked containsKey check skips the monitor when the name is not registered.
     */
    public void removeCluster(String cluster) {
        if (clusterMap.containsKey(cluster)) {
            synchronized (this) {
                // Checks again under the lock, since another thread may have removed the entry
                // after the first check.
                if (clusterMap.containsKey(cluster)) {
                    PoolTuple poolTuple = clusterMap.remove(cluster);
                    NedisClusterClient nedisClusterClient = clientMap.remove(cluster);
                    // Here the client is shut down before the pool is destroyed; cleanUp destroys
                    // pools first.
                    nedisClusterClient.shutdown();
                    if (poolTuple != null) {
                        poolTuple.destoryAll();
                    }
                }
            }

        }
    }

    /**
     * destory所有cluster
     */
    public synchronized void cleanUp() {
        // Destroys every pool, then shuts down every client, then empties both maps so later
        // lookups start from scratch.
        for (Map.Entry<String, PoolTuple> entry : clusterMap.entrySet()) {
            entry.getValue().destoryAll();
        }
        for (Map.Entry<String, NedisClusterClient> entry : clientMap.entrySet()) {
            entry.getValue().shutdown();
        }
        clusterMap.clear();
        clientMap.clear();
    }
}
