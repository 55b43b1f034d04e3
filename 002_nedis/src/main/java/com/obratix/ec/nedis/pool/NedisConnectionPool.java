/*
 * thin wrapper over a commons-pool GenericObjectPool. It turns checked borrow failures into
 * NedisException.
 */
package com.obratix.ec.nedis.pool;

import com.obratix.ec.nedis.exception.NedisException;

import org.apache.commons.pool2.PooledObjectFactory;
import org.apache.commons.pool2.impl.GenericObjectPool;
import org.apache.commons.pool2.impl.GenericObjectPoolConfig;

public class NedisConnectionPool<T> {

    private final GenericObjectPool<T> internalPool;

    @SuppressWarnings({"unchecked", "rawtypes"})
    public NedisConnectionPool(GenericObjectPoolConfig poolConfig, PooledObjectFactory factory) {
        // the raw factory makes the generic type unchecked, so T must match what the factory
        // creates.
        this.internalPool = new GenericObjectPool<T>(factory, poolConfig);
    }

    public T getResource() {
        try {
            // borrowObject declares Exception; this includes failures after destroy has closed the
            // pool.
            return internalPool.borrowObject();
        } catch (Exception e) {
            throw new NedisException("Could not get a resource from the pool", e);
        }
    }

    public void returnResource(T resource) {
        // every getResource call needs a matching return here, or the object stays counted as
        // active.
        internalPool.returnObject(resource);
    }

    public void destroy() {
        internalPool.close();
    }
}
