/*
 * Pairs a cluster's config with its pool of byte-array cluster connections, so callers get both
 * from one lookup.
 */
package com.obratix.ec.nedis.bootstrap;

import com.lambdaworks.redis.cluster.api.StatefulRedisClusterConnection;
import com.obratix.ec.nedis.conf.NedisConfig;
import com.obratix.ec.nedis.exception.NedisException;
import com.obratix.ec.nedis.pool.NedisConnectionPool;

public class PoolTuple {

    private NedisConfig nedisConfig;

    private NedisConnectionPool<StatefulRedisClusterConnection<byte[], byte[]>> byteConnectionPool;

    public NedisConfig getNedisConfig() {
        return nedisConfig;
    }

    public void setNedisConfig(NedisConfig nedisConfig) {
        this.nedisConfig = nedisConfig;
    }

    public PoolTuple(NedisConfig nedisConfig,
                     NedisConnectionPool<StatefulRedisClusterConnection<byte[], byte[]>> byteConnectionPool) {
        // A pool is required; the config may be null.
        if (byteConnectionPool == null) {
            throw new NedisException(
                    "param lastPool is null when structure PoolTuple object");
        }
        this.nedisConfig = nedisConfig;
        this.byteConnectionPool = byteConnectionPool;
    }

    public NedisConnectionPool<StatefulRedisClusterConnection<byte[], byte[]>> getByteConnectionPool() {
        return byteConnectionPool;
    }

    /**
     * Destroys the pool and then drops the reference, so getByteConnectionPool returns null
     * afterward.
     */
    public void destoryAll() {
        try {
            byteConnectionPool.destroy();
        } catch (Throwable e) {
            // Any Throwable from destroy is swallowed; the finally block still clears the field.
            return;
        } finally {
            // On a second call the field is already null, so destroy throws a
            // NullPointerException, which the catch swallows, so repeated calls do nothing.
            if (byteConnectionPool != null) {
                byteConnectionPool = null;
            }
        }
    }
}
