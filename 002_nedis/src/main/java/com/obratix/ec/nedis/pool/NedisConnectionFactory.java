/*
 * Commons Pool factory for cluster connections. makeObject asks the client for a connection with
 * the stored codec and sets its read routing from the configured readFrom value. destroyObject
 * closes the connection, and validateObject accepts a connection only while it is open.
 * activateObject and passivateObject do nothing.
 */
package com.obratix.ec.nedis.pool;

import com.lambdaworks.redis.ReadFrom;
import com.lambdaworks.redis.cluster.StatefulRedisClusterConnectionImpl;
import com.lambdaworks.redis.codec.RedisCodec;
import com.obratix.ec.nedis.client.NedisClusterClient;
import com.obratix.ec.nedis.conf.NedisConfig;

import org.apache.commons.pool2.PooledObject;
import org.apache.commons.pool2.PooledObjectFactory;
import org.apache.commons.pool2.impl.DefaultPooledObject;

public class NedisConnectionFactory implements PooledObjectFactory<StatefulRedisClusterConnectionImpl<?, ?>> {

    private NedisClusterClient client;

    private NedisConfig nedisConfig;

    /**
     * Stays null when the two-argument constructor is used, and is passed unchanged to
     * getClusterConnection.
     */
    private RedisCodec<?, ?> redisCodec;

    public NedisConnectionFactory(NedisClusterClient client, NedisConfig nedisConfig) {
        this.client = client;
        this.nedisConfig = nedisConfig;
    }

    public NedisConnectionFactory(NedisClusterClient client, NedisConfig nedisConfig, RedisCodec<?, ?> redisCodec) {
        this.client = client;
        this.nedisConfig = nedisConfig;
        this.redisCodec = redisCodec;
    }

    @SuppressWarnings("unchecked")
    @Override
    public PooledObject<StatefulRedisClusterConnectionImpl<?, ?>> makeObject() throws Exception {
        StatefulRedisClusterConnectionImpl connection = (StatefulRedisClusterConnectionImpl) client.getClusterConnection(redisCodec);
        // readFrom picks the routing. Exactly 0 gives MASTER. Values strictly between 0 and 1 give
        // NEAREST. All other values, including negatives, 1 and above, and NaN, give SLAVE. For
        // example, 0.5 gives NEAREST, 1.0 gives SLAVE, and -0.2 gives SLAVE.
        double rd = nedisConfig.getClientConfig().getReadFrom();
        if (rd == 0D) {
            connection.setReadFrom(ReadFrom.MASTER);
        } else if (0D < rd && rd < 1D) {
            connection.setReadFrom(ReadFrom.NEAREST);
        } else {
            connection.setReadFrom(ReadFrom.SLAVE);
        }
        return new DefaultPooledObject<>(connection);
    }

    @Override
    public void destroyObject(PooledObject<StatefulRedisClusterConnectionImpl<?, ?>> pooledObject) throws Exception {
        StatefulRedisClusterConnectionImpl connection = pooledObject.getObject();
        // Any exception from close is discarded, so destroying a connection never fails on that
        // step. A null pooled object is skipped.
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public boolean validateObject(PooledObject<StatefulRedisClusterConnectionImpl<?, ?>> pooledObject) {
        StatefulRedisClusterConnectionImpl connection = pooledObject.getObject();
        // An open connection is valid. A closed one, or any exception while checking, makes the
        // pool treat it as invalid.
        try {
            boolean isClosed = connection.isClosed();
            return !isClosed;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void activateObject(PooledObject<StatefulRedisClusterConnectionImpl<?, ?>> pooledObject) throws Exception {

    }

    @Override
    public void passivateObject(PooledObject<StatefulRedisClusterConnectionImpl<?, ?>> pooledObject) throws Exception {

    }
}
