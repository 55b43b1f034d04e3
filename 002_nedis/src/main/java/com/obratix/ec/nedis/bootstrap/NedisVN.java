/*
 * Exposes Redis cluster string, hash, set, list, sorted-set, scan, transaction and topology
 * operations over a pooled Lettuce connection with byte[] keys and values, converting strings
 * through EncodeUtil. Operations run inside byteHandle, which borrows a connection, binds it to
 * the calling thread and returns it only when the outermost call on that thread ends, so checks
 * called from inside a callback reuse it. Most operations queue async commands, then block on each
 * future for optout milliseconds by default. Batch readers can group keys by the node that owns
 * their slot, optionally a replica. Most transaction helpers check that all keys share one node
 * before sending WATCH, MULTI and EXEC there.
 */
package com.obratix.ec.nedis.bootstrap;

import com.google.common.collect.Lists;
import com.lambdaworks.redis.KeyScanCursor;
import com.lambdaworks.redis.RedisConnectionException;
import com.lambdaworks.redis.RedisException;
import com.lambdaworks.redis.RedisFuture;
import com.lambdaworks.redis.ScanArgs;
import com.lambdaworks.redis.ScoredValue;
import com.lambdaworks.redis.ValueScanCursor;
import com.lambdaworks.redis.cluster.StatefulRedisClusterConnectionImpl;
import com.lambdaworks.redis.cluster.api.async.RedisAdvancedClusterAsyncCommands;
import com.lambdaworks.redis.cluster.api.async.RedisClusterAsyncCommands;
import com.lambdaworks.redis.cluster.models.partitions.Partitions;
import com.lambdaworks.redis.cluster.models.partitions.RedisClusterNode;
import com.lambdaworks.redis.models.role.RedisInstance;
import com.obratix.ec.nedis.conf.NedisConfig;
import com.obratix.ec.nedis.exception.NedisException;
import com.obratix.ec.nedis.pool.NedisConnectionPool;
import com.obratix.ec.nedis.util.EncodeUtil;
import com.obratix.ec.nedis.util.RedisClusterSlotCRC16;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.apache.log4j.Logger;

public class NedisVN {

    private static final Logger                                             logger                       = Logger.getLogger(NedisVN.class);
    /**
     * Obtained once per instance from NedisCloud by config file name; it supplies the byte pool
     * and the config whose client optout replaces the default timeout.
     */
    private PoolTuple                                                       poolTuple;
    private NedisConnectionPool                                             byteConnectionPool;
    /**
     * Passed as the count to CLUSTER GETKEYSINSLOT in getKeysInSlot; at 100,000,000 it is large
     * enough that one call is expected to return the whole slot.
     */
    private Integer                                                         MAX_KEYINSLOT                = 100_000_000;
    /**
     * Timeout used with tUnit for every future.get in this class, e.g. 10 with MILLISECONDS allows
     * 10 ms per reply; every constructor replaces this default from the client config.
     */
    private Integer                                                         optout                       = 10;
    private TimeUnit                                                        tUnit                        = TimeUnit.MILLISECONDS;
    /**
     * Status reply Redis gives for a successful SET, SETEX, MSET, HMSET or MULTI; where it is
     * compared as RETURNOK.equals(reply), a null reply counts as failure.
     */
    private String                                                          RETURNOK                     = "OK";
    private ReadWriteLock                                                   lock                         = new ReentrantReadWriteLock();
    /**
     * Class and reflective Field used by ScanCursorConvert to swap the private keys list of a
     * KeyScanCursor; field is reassigned on each conversion and is shared by all threads using
     * this instance.
     */
    private final Class                                                     KeyScanCursorClazz           = KeyScanCursor.class;
    private Field                                                           field                        = null;
    /**
     * Connection bound to the current thread while a byteHandle call is running; nested calls on
     * the same thread find it here and reuse it instead of borrowing a second one.
     */
    private final ThreadLocal<StatefulRedisClusterConnectionImpl<byte[], byte[]>> heldConnection = new ThreadLocal<>();


    /**
     * Uses the default cluster config file name.
     */
    public NedisVN() {
        this("nedis-cluster.xml");
    }

    /**
     * Gets the pool tuple for the named config from the NedisCloud singleton and copies the client
     * optout timeout from its config.
     */
    public NedisVN(String fileName) {
        poolTuple = NedisCloud.getInstnace().getPoolTuple(fileName);
        byteConnectionPool = poolTuple.getByteConnectionPool();
        optout = poolTuple.getNedisConfig().getClientConfig().getOptout();
    }

    /**
     * Same as the file-name constructor but hands an explicit NedisConfig to NedisCloud along with
     * the name.
     */
    public NedisVN(String fileName, NedisConfig nedisConfig) {
        poolTuple = NedisCloud.getInstnace().getPoolTupleWithConfig(fileName, nedisConfig);
        byteConnectionPool = poolTuple.getByteConnectionPool();
        optout = poolTuple.getNedisConfig().getClientConfig().getOptout();
    }

    /**
     * Reports the byte pool's configured max idle count, not the number of connections currently
     * borrowed.
     */
    public int getBytePoolSize() {
        return poolTuple.getNedisConfig().getBytePoolConfig().getMaxIdle();
    }

    /**
     * The ThreadLocal is cleared before the connection goes back to the pool, so the next
     * byteHandle on this thread borrows afresh; with nothing bound the call does nothing.
     */
    public void returnResource() {
        StatefulRedisClusterConnectionImpl<byte[], byte[]> byteConnection = heldConnection.get();
        heldConnection.remove();
        if (byteConnection != null) {
            byteConnectionPool.returnResource(byteConnection);
        }
    }

    public void getByteConnection() {

    }

    /**
     * Lazily borrows from the pool on the first call in a thread and caches the connection in
     * heldConnection; later calls on the same thread get the same connection until returnResource
     * runs.
     */
    private StatefulRedisClusterConnectionImpl<byte[], byte[]> getConnection() {
        StatefulRedisClusterConnectionImpl<byte[], byte[]> byteConnection = heldConnection.get();
        if (byteConnection == null) {
            byteConnection = (StatefulRedisClusterConnectionImpl<byte[], byte[]>) byteConnectionPool.getResource();
            heldConnection.set(byteConnection);
        }
        return byteConnection;
    }

    /**
     * nested must be read before getConnection binds a connection: if the thread already held one,
     * this call is inside another callback and leaves the release to the outer call. E.g.
     * addStringWithTransaction calls oneTransactionNodeCheck from its callback; the inner call
     * sees nested true and keeps the connection, and the outer finally returns it once.
     */
    public <T> T byteHandle(HandlerListener<T> listener) {
        boolean nested = heldConnection.get() != null;
        try {
            return listener.callback(getConnection());
        } catch (Throwable e) {
            // Any throwable from the callback, including a NedisException, a timeout or a runtime
            // error, is rethrown wrapped in a new NedisException, so callers see one exception
            // type.
            throw new NedisException(e);
        } finally {
            if (!nested) {
                returnResource();
            }
        }
    }

    /**
     * Adapts the scan listener to the generic handler, so scans follow the same borrow, nesting
     * and release rules.
     */
    public <T> T scanByteHandle(ScanHandlerListener<T> listener) {
        return byteHandle(listener::callback);
    }

    /**
     * Runs a void callback through byteHandle, returning null as the discarded result.
     */
    public void watchByteHandle(WatchHandlerListener listener) {
        byteHandle((byteConnection) -> {
            listener.callback(byteConnection);
            return null;
        });
    }

    /**
     * get redis cluster push stateless byte[] type data
     *
     * @param key
     */
    public RedisFuture<byte[]> get(String key) {
        // The GET is only queued; byteHandle releases the connection as soon as the future is
        // returned, and the caller waits on the future afterwards.
        RedisFuture<byte[]> future = byteHandle((byteConnection) -> {
            return byteConnection.async().get(EncodeUtil.toBytes(key));
        });
        return future;
    }

    /**
     * set byte[] type to redis cluster
     *
     * @param key
     * @param value
     */
    public Object set(String key, String value) {
        // Returns the raw SET future typed as Object; the caller reads the reply from it once
        // completed.
        Object redisFuture = byteHandle((byteConnection) -> {
            return byteConnection.async().set(EncodeUtil.toBytes(key), EncodeUtil.toBytes(value));
        });
        return redisFuture;
    }

    /**
     * push map<key,map<field,value>> data to redis cluster by batch without waiting for the results
     *
     */
    @SuppressWarnings("unchecked")
    public boolean setMapBatch(Map<String, Map<String, String>> map) {
        // Queues one HMSET per outer key whose inner map is non-null and non-empty; the collected
        // futures are never read, so the method returns true once all commands are queued and
        // server replies do not reach the caller.
        boolean flag = byteHandle((byteConnection -> {
            RedisAdvancedClusterAsyncCommands<byte[], byte[]> redis = byteConnection.async();
            List<RedisFuture<?>> futures = new ArrayList<>(map.size());
            for (Map.Entry<String, Map<String, String>> entry : map.entrySet()) {
                String key = entry.getKey();
                Map<String, String> hashMap = entry.getValue();
                Map<byte[], byte[]> byteMap = new HashMap<>();
                // Null or empty inner maps are skipped because HMSET requires at least one field
                // and value.
                if (hashMap != null && !hashMap.isEmpty()) {
                    hashMap.forEach((bytekey, bytevalue) -> byteMap.put(EncodeUtil.toBytes(bytekey), EncodeUtil.toBytes(bytevalue)));
                    futures.add(redis.hmset(EncodeUtil.toBytes(key), byteMap));
                }
            }
            return true;
        }));
        return flag;
    }

    /**
     * byte system batch get data from redis cluster
     *
     * @param keys
     */
    @SuppressWarnings("unchecked")
    public List<?> mget(String... keys) {
        return byteHandle((byteConnection -> {
            RedisAdvancedClusterAsyncCommands<byte[], byte[]> redis = byteConnection.async();
            // resultList is sized for every key but only receives non-null values.
            List<String> resultList = new ArrayList<>(keys.length);
            List<RedisFuture<byte[]>> futureList = new ArrayList<>(keys.length);
            for (String key : keys) {
                futureList.add(redis.get(EncodeUtil.toBytes(key)));
            }
            // Futures are awaited in key order and only non-null values are kept, so the result
            // can be shorter than keys and loses positions, e.g. keys a, b, c with b missing yield
            // just the values of a and c.
            for (RedisFuture<byte[]> future : futureList) {
                if(future.get(optout, tUnit) != null){
                    byte[] value = future.get(optout, tUnit);
                    if(value != null){
                        resultList.add(EncodeUtil.toString(value));
                    }
                }
            }
            return resultList;
        }));
    }

    /**
     * get redis cluster push stateless byte[] type data
     *
     * @param keys
     */
    @SuppressWarnings("unchecked")
    public List<RedisFuture<byte[]>> getByBatch(String... keys) {
        // Returns the GET futures in the same order as keys without waiting; the connection is
        // released before they complete.
        List<RedisFuture<byte[]>> future = byteHandle((byteConnection -> {
            RedisAdvancedClusterAsyncCommands<byte[], byte[]> redis = byteConnection.async();
            List<RedisFuture<byte[]>> futures = new ArrayList<>(keys.length);
            for (String key : keys) {
                futures.add(redis.get(EncodeUtil.toBytes(key)));
            }
            return futures;
        }));
        return future;
    }

    /**
     * get redis cluster push stateless map<bytes,bytes> type data
     *
     * @param keys
     * @return list of hgetall futures
     */
    @SuppressWarnings("unchecked")
    public List<RedisFuture<Map<byte[], byte[]>>> getHashMapBatch(String... keys) {

        // Returns one HGETALL future per key in key order, unwaited, using Guava's list factory.
        List<RedisFuture<Map<byte[], byte[]>>> futures = byteHandle((byteConnection) -> {
            RedisAdvancedClusterAsyncCommands<byte[], byte[]> redis = byteConnection.async();
            List<RedisFuture<Map<byte[], byte[]>>> futureList = Lists.newArrayList();
            for (String key : keys) {
                futureList.add(redis.hgetall(EncodeUtil.toBytes(key)));
            }
            return futureList;
        });
        return futures;
    }

    /**
     * push string-type data to redis cluster [no ttl]
     *
     * @Param [key, value]
     * @return boolean
     */
    @SuppressWarnings("unchecked")
    public boolean addString(String key, String value) {
        // Waits for the SET reply but ignores its content, so the method returns true unless the
        // wait throws.
        boolean flag = byteHandle((byteConnection) -> {
            RedisAdvancedClusterAsyncCommands<byte[], byte[]> redis = byteConnection.async();
            redis.set(EncodeUtil.toBytes(key), EncodeUtil.toBytes(value)).get(optout, tUnit);
            return true;
        });
        return flag;
    }

    /**
     * push string-type data to redis cluster [has ttl]
     *
     * @Param [key, value, ttlSeconds]
     * @return boolean
     */
    @SuppressWarnings("unchecked")
    public boolean addString(String key, String value, long ttlSeconds) {
        boolean flag = byteHandle((byteConnection) -> {
            RedisAdvancedClusterAsyncCommands<byte[], byte[]> redis = byteConnection.async();
            // SETEX sets the value and the TTL in one command; the result is true only when the
            // reply equals OK.
            boolean result = RETURNOK.equals(redis.setex(EncodeUtil.toBytes(key), ttlSeconds, EncodeUtil.toBytes(value)).get(optout, tUnit));
            return result;
        });
        return flag;
    }

    /**
     * push string type data batch  to redis cluster [no  ttl]
     *
     * @Param [map]
     * @return boolean
     */
    @SuppressWarnings("unchecked")
    public boolean addStringBatch(Map<String, String> map) {
        boolean flag = byteHandle((byteConnection) -> {
            RedisAdvancedClusterAsyncCommands<byte[], byte[]> redis = byteConnection.async();
            Map<byte[], byte[]> byteMap = new HashMap<>();
            map.forEach((key, value) -> {
                byteMap.put(EncodeUtil.toBytes(key), EncodeUtil.toBytes(value));
            });
            // One MSET covers the whole map; true only when its reply is OK.
            boolean result = RETURNOK.equals(redis.mset(byteMap).get(optout, tUnit));
            return result;
        });
        return flag;
    }

    /**
     * push string type data by batch to redis cluster [has ttl]
     *
     * @Param [map, ttlSeconds]
     * @return boolean
     */
    @SuppressWarnings("unchecked")
    public boolean addStringBatch(Map<String, String> map, long ttlSeconds) {
        boolean flag = byteHandle((byteConnection) -> {
            RedisAdvancedClusterAsyncCommands<byte[], byte[]> redis = byteConnection.async();
            List<RedisFuture<?>> futureList = new ArrayList<>();
            Map<byte[], byte[]> byteMap = new HashMap<>();
            map.forEach((key, value) -> byteMap.put(EncodeUtil.toBytes(key), EncodeUtil.toBytes(value)));
            // MSET is queued first and the EXPIRE commands after it, since expiring a key that
            // does not yet exist has no effect.
            futureList.add(redis.mset(byteMap));
            map.forEach((key, value) -> futureList.add(redis.expire(EncodeUtil.toBytes(key), ttlSeconds)));
            // Every reply is awaited in queue order and its value ignored, so the method returns
            // true unless a wait throws or times out.
            for (RedisFuture<?> future : futureList) {
                future.get(optout, tUnit);
            }
            return true;
        });
        return flag;
    }

    /**
     * get single string data from redis cluster
     * @param key
     * @return java.lang.String
     */
    @SuppressWarnings("unchecked")
    public String getString(String key) {
        String value = byteHandle((byteConnection) -> {
            RedisAdvancedClusterAsyncCommands<byte[], byte[]> redis = byteConnection.async();
            // An absent key gives a null reply, returned as null rather than as an empty string.
            byte[] bytes = redis.get(EncodeUtil.toBytes(key)).get(optout, tUnit);
            if (bytes != null) {
                return EncodeUtil.toString(bytes);
            } else {
                return null;
            }
        });
        return value;
    }

    /**
     * get string batch data from redis cluster
     * @param keys
     * @return java.util.List<java.lang.String>
     */
    @SuppressWarnings("unchecked")
    public List<String> getStringList(String... keys) {
        List<String> result = byteHandle((byteConnection) -> {
            // MGET replies keep key order and a missing key becomes a null element that is kept,
            // so values.get(i) matches keys[i], unlike mget which drops nulls.
            byte[][] bytes = new byte[keys.length][];
            for (int i = 0; i < keys.length; i++) {
                bytes[i] = EncodeUtil.toBytes(keys[i]);
            }
            RedisAdvancedClusterAsyncCommands<byte[], byte[]> redis = byteConnection.async();
            List<byte[]> list = redis.mget(bytes).get(optout, tUnit);
            List<String> values = new ArrayList<>(list.size());
            for(byte[] val : list){
                if(val != null){
                    values.add(EncodeUtil.toString(val));
                }else{
                    values.add(null);
                }
            }
            return values;
        });
        return result;
    }

    /**
     * get string batch data from redis cluster
     * @param keys
     * @return java.util.Map<java.lang.String,java.lang.String>
     */
    public Map<String, String> getStringBatch(String... keys) {
        // Pairs keys[i] with list.get(i), relying on getStringList keeping positions; a key
        // repeated in keys collapses into one map entry.
        List<String> list = getStringList(keys);
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < list.size(); i++) {
            map.put(keys[i], list.get(i));
        }
        return map;
    }


    /**
     * get string batch data from redis cluster
     * @param keyList
     * @return java.util.Map<java.lang.String,java.lang.String>
     */
    @SuppressWarnings("unchecked")
    public Map<String, String> getStringBatch(Collection<String> keyList){
        // Copies the collection into an array in its iteration order and delegates to the varargs
        // form.
        int size = keyList.size();
        String[] keys = keyList.toArray(new String[size]);
        return getStringBatch(keys);
    }

    /**
     * push map<k,v> data to  redis cluster [no ttl]
     *
     * @Param [key, map, isRemoveOld]
     * @return boolean
     */
    @SuppressWarnings("unchecked")
    public boolean addHashMap2Nedis(String key, Map<String, String> map, boolean isRemoveOld) {
        boolean flag = byteHandle((byteConnection) -> {
            RedisAdvancedClusterAsyncCommands<byte[], byte[]> redis = byteConnection.async();
            // With isRemoveOld the DEL is awaited before HMSET, so the hash afterwards holds only
            // the new fields instead of merging them with old ones.
            if (isRemoveOld) {
                redis.del(EncodeUtil.toBytes(key)).get(optout, tUnit);
            }
            Map<byte[], byte[]> byteMap = new HashMap<>();
            map.forEach((bytekey, bytevalue) -> byteMap.put(EncodeUtil.toBytes(bytekey), EncodeUtil.toBytes(bytevalue)));
            // The HMSET reply is awaited but not checked; the method returns true unless something
            // throws.
            redis.hmset(EncodeUtil.toBytes(key), byteMap).get(optout, tUnit);
            return true;
        });
        return flag;

    }

    /**
     * push map<k,v> data to  redis cluster [has ttl]
     *
     * @Param [key, map, isRemoveOld, ttlSeconds]
     * @return boolean
     */
    @SuppressWarnings("unchecked")
    public boolean addHashMap2Nedis(String key, Map<String, String> map, boolean isRemoveOld, long ttlSeconds) {
        boolean flag = byteHandle((byteConnection) -> {
            boolean result;
            RedisAdvancedClusterAsyncCommands<byte[], byte[]> redis = byteConnection.async();
            if (isRemoveOld) {
                redis.del(EncodeUtil.toBytes(key)).get(optout, tUnit);
            }
            Map<byte[], byte[]> byteMap = new HashMap<>();
            map.forEach((bytekey, bytevalue) -> byteMap.put(EncodeUtil.toBytes(bytekey), EncodeUtil.toBytes(bytevalue)));
            // EXPIRE is sent only after HMSET reports OK; a non-OK reply returns false and leaves
            // the key without a TTL.
            result = RETURNOK.equals(redis.hmset(EncodeUtil.toBytes(key), byteMap).get(optout, tUnit));
            if (!result) {
                return result;
            }
            redis.expire(EncodeUtil.toBytes(key), ttlSeconds).get(optout, tUnit);
            return result;
        });
        return flag;


    }


    /**
     * push k,v to redis cluster [no ttl]
     *
     * @Param [key, field, value, isRemoveOld]
     * @return boolean
     */
    @SuppressWarnings("unchecked")
    public boolean addHashMap2Nedis(String key, String field, String value, boolean isRemoveOld) {
        boolean flag = byteHandle((byteConnection) -> {
            RedisAdvancedClusterAsyncCommands<byte[], byte[]> redis = byteConnection.async();
            // With isRemoveOld the whole hash is deleted first, so it ends up holding just this
            // one field.
            if (isRemoveOld) {
                redis.del(EncodeUtil.toBytes(key)).get(optout, tUnit);
            }
            redis.hset(EncodeUtil.toBytes(key), EncodeUtil.toBytes(field), EncodeUtil.toBytes(value)).get(optout, tUnit);
            return true;
        });
        return flag;


    }

    /**
     * push k,v to redis cluster [has ttl]
     *
     * @Param [key, field, value, isRemoveOld, ttlSeconds]
     * @return boolean
     */
    @SuppressWarnings("unchecked")
    public boolean addHashMap2Nedis(String key, String field, String value, boolean isRemoveOld, long ttlSeconds) {
        boolean flag = byteHandle((byteConnection) -> {
            RedisAdvancedClusterAsyncCommands<byte[], byte[]> redis = byteConnection.async();
            if (isRemoveOld) {
                redis.del(EncodeUtil.toBytes(key)).get(optout, tUnit);
            }
            redis.hset(EncodeUtil.toBytes(key), EncodeUtil.toBytes(field), EncodeUtil.toBytes(value)).get(optout, tUnit);
            // The TTL applies to the whole hash key, so adding one field also resets the expiry of
            // every other field in it.
            redis.expire(EncodeUtil.toBytes(key), ttlSeconds).get(optout, tUnit);
            return true;
        });
        return flag;

    }

    /**
     * push map<Chlidkey,map<k,v>> to redis cluster by batch[no ttl]
     *
     * @Param [map, isRemoveOld]
     * @return boolean
     */
    @SuppressWarnings("unchecked")
    public boolean addHashMap2NedisBatch(Map<String, Map<String, String>> map, boolean isRemoveOld) {
        boolean flag = byteHandle((byteConnection) -> {
            RedisAdvancedClusterAsyncCommands<byte[], byte[]> redis = byteConnection.async();
            // For each key, DEL and HMSET are queued in that order on the same connection; an
            // entry with a null or empty inner map gets no HMSET and is only deleted when
            // isRemoveOld is set.
            List<RedisFuture<?>> futures = new LinkedList<>();
            for (Map.Entry<String, Map<String, String>> entry : map.entrySet()) {
                String key = entry.getKey();
                Map<String, String> hashMap = entry.getValue();
                if (isRemoveOld) {
                    futures.add(redis.del(EncodeUtil.toBytes(key)));
                }
                if (hashMap != null && !hashMap.isEmpty()) {
                    Map<byte[], byte[]> byteMap = new HashMap<>();
                    hashMap.forEach((bytekey, bytevalue) -> byteMap.put(EncodeUtil.toBytes(bytekey), EncodeUtil.toBytes(bytevalue)));
                    futures.add(redis.hmset(EncodeUtil.toBytes(key), byteMap));
                }
            }
            // All futures are awaited in queue order and their replies ignored, so the result is
            // true unless a wait throws.
            for (RedisFuture<?> future : futures) {
                future.get(optout, tUnit);
            }
            return true;
        });
        return flag;

    }

    /**
     * push map<key,map<k,v>> data to redis cluster by batch [has ttl]
     *
     * @Param [map, isRemoveOld, ttlSeconds]
     * @return boolean
     */
    @SuppressWarnings("unchecked")
    public boolean addHashMap2NedisBatch(Map<String, Map<String, String>> map, boolean isRemoveOld, long ttlSeconds) {
        // Runs three phases through separate byteHandle calls: DEL of all keys, HMSET without
        // removal, then EXPIRE on all keys. The results of remove and setTTLBatch are not read, so
        // the method returns true unless a phase throws.
        ArrayList<String> keyList = new ArrayList<>();
        map.forEach((key, value) -> {
            keyList.add(key);
        });
        String[] keys = keyList.toArray(new String[map.size()]);
        if (isRemoveOld) {
            remove(keys);
        }
        addHashMap2NedisBatch(map, false);
        setTTLBatch(ttlSeconds, keys);
        return true;
    }

    /**
     * get one hashmap<k,v> data from redis cluster
     * @param key
     * @return Map<String, String>
     */
    @SuppressWarnings("unchecked")
    public Map<String, String> getHashMap(String key) {
        Map<String, String> result = byteHandle((byteConnection) -> {
            RedisAdvancedClusterAsyncCommands<byte[], byte[]> redis = byteConnection.async();
            // HGETALL on a missing key gives an empty map, so the result is an empty map rather
            // than null.
            Map<byte[], byte[]> map = redis.hgetall(EncodeUtil.toBytes(key)).get(optout, tUnit);
            Map<String, String> strMap = new HashMap<>();
            map.forEach((bytekey, bytevalue) -> strMap.put(EncodeUtil.toString(bytekey), EncodeUtil.toString(bytevalue)));
            return strMap;
        });
        return result;

    }


    /**
     * get data from redis cluster by batch
     * @param keys
     * @return java.util.Map<java.lang.String,java.util.Map<java.lang.String,java.lang.String>>
     */
    @SuppressWarnings("unchecked")
    public Map<String, Map<String, String>> getHashMapBatch(Collection<String> keys) {
        Map<String, Map<String, String>> result = byteHandle((byteConnection) -> {
            Map<String, Map<String, String>> values = new HashMap<>();
            RedisAdvancedClusterAsyncCommands<byte[], byte[]> redis = byteConnection.async();
            // All HGETALLs are queued before any is awaited, so replies overlap instead of running
            // one at a time; futures are keyed by key string, so a repeated key is queued twice
            // but appears once.
            Map<String, RedisFuture<Map<byte[], byte[]>>> futures = new HashMap<>();
            keys.forEach((key) -> {
                futures.put(key, redis.hgetall(EncodeUtil.toBytes(key)));
            });
            for (Map.Entry<String, RedisFuture<Map<byte[], byte[]>>> entry : futures.entrySet()) {
                String key = entry.getKey();
                Map<byte[], byte[]> val = entry.getValue().get(optout, tUnit);
                Map<String, String> strMap = new HashMap<>();
                val.forEach((strkey, strvalue) -> {
                    strMap.put(EncodeUtil.toString(strkey), EncodeUtil.toString(strvalue));
                });
                values.put(key, strMap);
            }
            return values;
        });
        return result;
    }


    /**
     * get data from redis cluster by batch, reading from slave nodes when available
     * @param keys
     * @return java.util.Map<java.lang.String,java.util.Map<java.lang.String,java.lang.String>>
     */
    @SuppressWarnings("unchecked")
    public Map<String,Map<String,String>> getHashMapBatch2(Collection<String> keys){

        return byteHandle((byteConnection -> {

            Map<String,Map<String,String>> result = new HashMap<>();

            Map<RedisClusterAsyncCommands<byte[],byte[]>,List<byte[]>> nodeKeyListMap = new HashMap<>();

            keys.forEach(key -> {
                // The slot is the CRC16 slot of the key bytes; the partition owning that slot
                // gives the master node id.
                String masterNodeId = byteConnection.getPartitions().getPartitionBySlot(RedisClusterSlotCRC16.getSlot(EncodeUtil.toBytes(key))).getNodeId();

                // getReadCandidate picks a random non-failed replica of that master, or the master
                // itself when it has none, so the choice can differ per key.
                Iterator<RedisClusterNode> nodelist = byteConnection.getPartitions().iterator();
                String slaveNodeId = getReadCandidate(nodelist,masterNodeId);

                // Commands go to that node's own connection; READONLY is sent so that a replica
                // accepts reads for slots it does not own.
                RedisClusterAsyncCommands<byte[],byte[]> conn =  byteConnection.async().getConnection(slaveNodeId);
                conn.readOnly();

                // Keys are grouped under the node command object, so keys share a group only when
                // getConnection hands back the same object.
                if(nodeKeyListMap.containsKey(conn)){
                    nodeKeyListMap.get(conn).add(EncodeUtil.toBytes(key));
                }
                else{
                    List<byte[]> list = new LinkedList<>();
                    list.add(EncodeUtil.toBytes(key));
                    nodeKeyListMap.put(conn,list);
                }
            });

            // futureMaps is keyed by byte[] arrays, which hash by identity, so every key gets its
            // own entry even when two keys have equal bytes; results are then keyed by the decoded
            // string, where such duplicates collapse.
            Map<byte[],RedisFuture<Map<byte[], byte[]>>> futureMaps = new HashMap<>();

            nodeKeyListMap.forEach((k,v) -> {
                for(int i=0;i<v.size();i++){
                    byte[] key = v.get(i);
                    futureMaps.put(key,k.hgetall(key));
                }
            });

            futureMaps.forEach((k,v) -> {

                try {
                    Map<String, String> map = new HashMap<>();
                    v.get(optout, tUnit).forEach((k1,v1) -> {
                        map.put(EncodeUtil.toString(k1),EncodeUtil.toString(v1));
                    });
                    result.put(EncodeUtil.toString(k),map);
                } catch (Exception e) {
                    throw new NedisException("Get HashMap Batch Exception", e);
                }
            });
            
            return result;
        }));
    }



    /**
     * get data from redis cluster by batch, grouped by master node
     * @param keys
     * @return java.util.Map<java.lang.String,java.util.Map<java.lang.String,java.lang.String>>
     */
    @SuppressWarnings("unchecked")
    public Map<String,Map<String,String>> getHashMapBatch1(Collection<String> keys){

        return byteHandle((byteConnection -> {

            Map<String,Map<String,String>> result = new HashMap<>();

            Map<RedisClusterAsyncCommands<byte[],byte[]>,List<byte[]>> nodeKeyListMap = new HashMap<>();

            keys.forEach(key -> {
                // Same grouping as getHashMapBatch2 except that keys always go to the slot's
                // master, so no READONLY is sent.
                String masterNodeId = byteConnection.getPartitions().getPartitionBySlot(RedisClusterSlotCRC16.getSlot(EncodeUtil.toBytes(key))).getNodeId();
                RedisClusterAsyncCommands<byte[],byte[]> conn =  byteConnection.async().getConnection(masterNodeId);
                if(nodeKeyListMap.containsKey(conn)){
                    nodeKeyListMap.get(conn).add(EncodeUtil.toBytes(key));
                }
                else{
                    List<byte[]> list = new LinkedList<>();
                    list.add(EncodeUtil.toBytes(key));
                    nodeKeyListMap.put(conn,list);
                }
            });

            // One HGETALL per key is queued on its node's connection before any reply is awaited.
            Map<byte[],RedisFuture<Map<byte[], byte[]>>> futureMaps = new HashMap<>();

            nodeKeyListMap.forEach((k,v) -> {
                for(int i=0;i<v.size();i++){
                    byte[] key = v.get(i);
                    futureMaps.put(key,k.hgetall(key));
                }
            });

            futureMaps.forEach((k,v) -> {

                try {
                    Map<String, String> map = new HashMap<>();
                    v.get(optout, tUnit).forEach((k1,v1) -> {
                        map.put(EncodeUtil.toString(k1),EncodeUtil.toString(v1));
                    });
                    result.put(EncodeUtil.toString(k),map);
                } catch (Exception e) {
                    throw new NedisException("Get HashMap Batch Exception", e);
                }
            });

            return result;
        }));
    }


    /**
     * get one value from one chlidkey object
     * @param key
     * @param field
     * @return java.lang.String
     */
    @SuppressWarnings("unchecked")
    public String getHashMapVal(String key, String field) {
        String result = byteHandle((byteConnection) -> {
            RedisAdvancedClusterAsyncCommands<byte[], byte[]> redis = byteConnection.async();
            // HGET returns null for a missing key or field, which is passed through as null.
            byte[] value = redis.hget(EncodeUtil.toBytes(key), EncodeUtil.toBytes(field)).get(optout, tUnit);
            if (value != null) {
                return EncodeUtil.toString(value);
            } else {
                return null;
            }
        });
        return result;

    }

    /**
     * push set<string> data to redis cluster [no ttl]
     *
     * @Param [key, set, isRemoveOld]
     * @return boolean
     */
    @SuppressWarnings("unchecked")
    public boolean addSet2Nedis(String key, Set<String> set, Boolean isRemoveOld) {
        boolean flag = byteHandle((byteConnection) -> {
            RedisAdvancedClusterAsyncCommands<byte[], byte[]> redis = byteConnection.async();
            // With isRemoveOld the old set is deleted and the DEL awaited first, so the key ends
            // up holding exactly the given members.
            if (isRemoveOld) {
                redis.del(EncodeUtil.toBytes(key)).get(optout, tUnit);
            }
            // byte[] elements hash by identity, so this HashSet does not merge equal contents; the
            // distinct members of the input Set<String> keep it free of duplicates.
            Set<byte[]> byteSet = new HashSet<>(set.size());
            set.forEach((value) -> {
                byteSet.add(EncodeUtil.toBytes(value));
            });
            // All members go in one SADD; its count of newly added members is ignored.
            redis.sadd(EncodeUtil.toBytes(key), byteSet.toArray(new byte[set.size()][])).get(optout, tUnit);
            return true;
        });
        return flag;

    }


    /**
     * push set<string> data to redis cluster [has ttl]
     *
     * @Param [key, set, isRemoveOld, ttlSeconds]
     * @return boolean
     */
    @SuppressWarnings("unchecked")
    public boolean addSet2Nedis(String key, Set<String> set, boolean isRemoveOld, long ttlSeconds) {
        boolean flag = byteHandle((byteConnection) -> {
            RedisAdvancedClusterAsyncCommands<byte[], byte[]> redis = byteConnection.async();
            if (isRemoveOld) {
                redis.del(EncodeUtil.toBytes(key)).get(optout, tUnit);
            }
            Set<byte[]> byteSet = new HashSet<>(set.size());
            set.forEach((value) -> byteSet.add(EncodeUtil.toBytes(value)));
            redis.sadd(EncodeUtil.toBytes(key), byteSet.toArray(new byte[set.size()][])).get(optout, tUnit);
            // EXPIRE follows SADD so the TTL lands on the key just written; it covers the whole
            // set, including members added earlier.
            redis.expire(EncodeUtil.toBytes(key), ttlSeconds).get(optout, tUnit);
            return true;
        });
        return flag;

    }


    /**
     * push data (map<key,set>) to redis cluster by batch [no ttl]
     *
     * @Param [map, isRemoveOld]
     * @return boolean
     */
    @SuppressWarnings("unchecked")
    public boolean addSet2NedisBatch(Map<String, Set<String>> map, boolean isRemoveOld) {
        boolean flag = byteHandle((byteConnection) -> {
            RedisAdvancedClusterAsyncCommands<byte[], byte[]> redis = byteConnection.async();
            LinkedList<RedisFuture<?>> futures = new LinkedList<>();
            for (Map.Entry<String, Set<String>> entry : map.entrySet()) {
                String key = entry.getKey();
                Set<String> value = entry.getValue();
                // For each key, DEL (when isRemoveOld) and SADD are queued in that order on the
                // same connection, then all replies are awaited; a null set for any key fails on
                // value.size() and surfaces as NedisException.
                if (isRemoveOld) {
                    futures.add(redis.del(EncodeUtil.toBytes(key)));
                }
                Set<byte[]> byteSet = new HashSet<>(value.size());
                value.forEach(setValue -> byteSet.add(EncodeUtil.toBytes(setValue)));
                futures.add(redis.sadd(EncodeUtil.toBytes(key), byteSet.toArray(new byte[byteSet.size()][])));
            }
            for (RedisFuture<?> future : futures) {
                future.get(optout, tUnit);
            }
            return true;
        });
        return flag;

    }



    /**
     * push data (map<key,set>) to redis cluster by batch [has ttl]
     *
     * @Param [map, isRemoveOld, ttlSeconds]
     * @return boolean
     */
    @SuppressWarnings("unchecked")
    public boolean addSet2NedisBatch(Map<String, Set<String>> map, boolean isRemoveOld, long ttlSeconds) {
        boolean flag = byteHandle((byteConnection) -> {
            RedisAdvancedClusterAsyncCommands<byte[], byte[]> redis = byteConnection.async();
            LinkedList<RedisFuture<?>> futures = new LinkedList<>();
            ArrayList<String> keyList = new ArrayList<>();
            map.forEach((key, value) -> {
                keyList.add(key);
            });
            String[] keys = keyList.toArray(new String[map.size()]);
            // With isRemoveOld every key is deleted by one DEL queued ahead of all SADD and EXPIRE
            // commands.
            if (isRemoveOld) {
                byte[][] byteKeys = new byte[keys.length][];
                for (int i = 0; i < keys.length; i++) {
                    byteKeys[i] = EncodeUtil.toBytes(keys[i]);
                }
                futures.add(redis.del(byteKeys));
            }
            for (Map.Entry<String, Set<String>> entry : map.entrySet()) {
                String key = entry.getKey();
                Set<String> value = entry.getValue();
                Set<byte[]> byteSet = new HashSet<>(value.size());
                value.forEach(setValue -> byteSet.add(EncodeUtil.toBytes(setValue)));
                // Each key gets SADD followed by EXPIRE, so the TTL is applied after its members
                // are written.
                futures.add(redis.sadd(EncodeUtil.toBytes(key), byteSet.toArray(new byte[value.size()][])));
                futures.add(redis.expire(EncodeUtil.toBytes(key), ttlSeconds));
            }
            for (RedisFuture<?> future : futures) {
                future.get(optout, tUnit);
            }
            return true;
        });
        return flag;

    }


    /**
     * get set data from redis cluster
     * @param key
     * @return java.util.Set<java.lang.String>
     */
    @SuppressWarnings("unchecked")
    public Set<String> getSet(String key) {
        Set<String> set = byteHandle((byteConnection) -> {
            RedisAdvancedClusterAsyncCommands<byte[], byte[]> redis = byteConnection.async();
            // SMEMBERS on a missing key gives an empty set, so the result is empty rather than
            // null.
            Set<byte[]> byteSet = redis.smembers(EncodeUtil.toBytes(key)).get(optout, tUnit);
            Set<String> result = new HashSet<>(byteSet.size());
            byteSet.forEach(value -> {
                result.add(EncodeUtil.toString(value));
            });
            return result;
        });
        return set;

    }

    /**
     * get data from redis cluster by batch
     * @param keys
     * @return java.util.Map<java.lang.String,java.util.Set<java.lang.String>>
     */
    @SuppressWarnings("unchecked")
    public Map<String, Set<String>> getSetBatch(Collection<String> keys) {
        Map<String, Set<String>> set = byteHandle((byteConnection) -> {
            Map<String, Set<String>> values = new HashMap<>();
            RedisAdvancedClusterAsyncCommands<byte[], byte[]> redis = byteConnection.async();
            // SMEMBERS futures are keyed by key string and all queued before any is awaited; a
            // repeated key appears once in the result.
            Map<String, RedisFuture<Set<byte[]>>> futures = new HashMap<>();
            for (String key : keys) {
                futures.put(key, redis.smembers(EncodeUtil.toBytes(key)));
            }
            for (Map.Entry<String, RedisFuture<Set<byte[]>>> entry : futures.entrySet()) {
                String key = entry.getKey();
                Set<byte[]> value = entry.getValue().get(optout, tUnit);
                Set<String> strValue = new HashSet<>(value.size());
                value.forEach((val) -> {
                    strValue.add(EncodeUtil.toString(val));
                });
                values.put(key, strValue);
            }
            return values;
        });
        return set;

    }

    /**
     * push one member to a set in redis cluster [no ttl]
     *
     * @Param [key, member, isRemoveOld]
     * @return boolean
     */
    @SuppressWarnings("unchecked")
    public boolean addSetMember2Nedis(String key, String member, Boolean isRemoveOld) {
        boolean flag = byteHandle((byteConnection) -> {
            RedisAdvancedClusterAsyncCommands<byte[], byte[]> redis = byteConnection.async();
            // isRemoveOld is a boxed Boolean; null fails on unboxing and is reported as
            // NedisException. Without removal the member is added to the existing set.
            if (isRemoveOld) {
                redis.del(EncodeUtil.toBytes(key)).get(optout, tUnit);
            }
            redis.sadd(EncodeUtil.toBytes(key), EncodeUtil.toBytes(member)).get(optout, tUnit);
            return true;
        });
        return flag;


    }


    /**
     * is this string in set
     * @param setKey
     * @param members
     * @return java.util.Map<java.lang.String,java.lang.Boolean>
     */
    @SuppressWarnings("unchecked")
    public Map<String, Boolean> isMemberInSetBatch(String setKey, Collection<String> members) {
        // Passing an empty array lets toArray allocate a result array of the collection's size.
        String[] memberArray = new String[]{};
        memberArray = members.toArray(memberArray);
        return isMemberInSetBatch(setKey, memberArray);
    }

    public Map<String, Boolean> isMemberInSetBatch(String setKey, String... members) {
        Map<String, Boolean> response = byteHandle((byteConnection) -> {
            Map<String, Boolean> memberMap = new HashMap<>();
            RedisAdvancedClusterAsyncCommands<byte[], byte[]> redis = byteConnection.async();
            Map<String, RedisFuture<Boolean>> futures = new HashMap<>();
            for (int i = 0; i < members.length; i++) {
                // setKey and members are encoded with String.getBytes, the platform default
                // charset, rather than EncodeUtil.
                RedisFuture<Boolean> future = redis.sismember(setKey.getBytes(), members[i].getBytes());
                // Keyed by member, so a member given twice yields one entry.
                futures.put(members[i], future);
            }
            for (Map.Entry<String, RedisFuture<Boolean>> entry : futures.entrySet()) {
                memberMap.put(entry.getKey(), entry.getValue().get(optout, tUnit));
            }
            return memberMap;
        });
        return response;

    }

    /**
     * delete member data from redis cluster
     * @param key
     * @param members
     * @return boolean
     */
    @SuppressWarnings("unchecked")
    public boolean removeSetMember(String key, String... members) {
        boolean flag = byteHandle((byteConnection) -> {
            byte[][] bytes = new byte[members.length][];
            for (int i = 0; i < members.length; i++) {
                bytes[i] = EncodeUtil.toBytes(members[i]);
            }
            RedisAdvancedClusterAsyncCommands<byte[], byte[]> redis = byteConnection.async();
            // SREM's count of removed members is ignored, so true is returned even when none of
            // the members were present.
            redis.srem(EncodeUtil.toBytes(key), bytes).get(optout, tUnit);
            return true;
        });
        return flag;
    }


    /**
     * push list<String> to redis cluster [no ttl]
     * @Param [key, list, isRemoveOld]
     * @return boolean
     */
    @SuppressWarnings("unchecked")
    public boolean addList2Nedis(String key, List<String> list, boolean isRemoveOld) {
        boolean flag = byteHandle((byteConnection) -> {
            RedisAdvancedClusterAsyncCommands<byte[], byte[]> redis = byteConnection.async();
            if (isRemoveOld) {
                redis.del(EncodeUtil.toBytes(key)).get(optout, tUnit);
            }
            List<byte[]> byteList = new ArrayList<>(list.size());
            list.forEach(value -> {
                byteList.add(EncodeUtil.toBytes(value));
            });
            // RPUSH appends in list order; without isRemoveOld the values are added after any
            // existing elements instead of replacing them.
            redis.rpush(EncodeUtil.toBytes(key), byteList.toArray(new byte[byteList.size()][])).get(optout, tUnit);
            return true;
        });
        return flag;

    }


    /**
     * push list<String> to redis cluster [has ttl]
     *
     * @Param [key, list, isRemoveOld, ttlSeconds]
     * @return boolean
     */
    @SuppressWarnings("unchecked")
    public boolean addList2Nedis(String key, List<String> list, boolean isRemoveOld, long ttlSeconds) {
        boolean flag = byteHandle((byteConnection) -> {
            RedisAdvancedClusterAsyncCommands<byte[], byte[]> redis = byteConnection.async();
            if (isRemoveOld) {
                redis.del(EncodeUtil.toBytes(key)).get(optout, tUnit);
            }
            List<byte[]> byteList = new ArrayList<>(list.size());
            list.forEach((value) -> byteList.add(EncodeUtil.toBytes(value)));
            redis.rpush(EncodeUtil.toBytes(key), byteList.toArray(new byte[byteList.size()][])).get(optout, tUnit);
            // EXPIRE follows RPUSH so the TTL covers the key after the new elements are appended.
            redis.expire(EncodeUtil.toBytes(key), ttlSeconds).get(optout, tUnit);
            return true;
        });
        return flag;
    }


    /**
     * push data (map<key,list<String>>) by batch to  redis cluster [no ttl]
     *
     * @Param [map, isRemoveOld]
     * @return boolean
     */
    @SuppressWarnings("unchecked")
    public boolean addList2Nedis(Map<String, List<String>> map, boolean isRemoveOld) {
        boolean flag = byteHandle((byteConnection) -> {
            RedisAdvancedClusterAsyncCommands<byte[], byte[]> redis = byteConnection.async();
            // Per key, DEL (when isRemoveOld) and RPUSH are queued in that order on the same
            // connection; all replies are awaited afterwards and ignored.
            List<RedisFuture<?>> futures = new LinkedList<>();
            for (Map.Entry<String, List<String>> entry : map.entrySet()) {
                String key = entry.getKey();
                List<String> value = entry.getValue();
                if (isRemoveOld) {
                    futures.add(redis.del(EncodeUtil.toBytes(key)));
                }
                List<byte[]> list = new ArrayList<>(value.size());
                value.forEach(listValue -> list.add(EncodeUtil.toBytes(listValue)));
                futures.add(redis.rpush(EncodeUtil.toBytes(key), list.toArray(new byte[list.size()][])));
            }
            for (RedisFuture<?> future : futures) {
                future.get(optout, tUnit);
            }
            return true;
        });
        return flag;
    }


    /**
     * push data (map<key,list<String>>) by batch to  redis cluster [has ttl]
     *
     * @Param [map, isRemoveOld, ttlSeconds]
     * @return boolean
     */
    @SuppressWarnings("unchecked")
    public boolean addList2Nedis(Map<String, List<String>> map, boolean isRemoveOld, long ttlSeconds) {
        boolean flag = byteHandle((byteConnection) -> {
            RedisAdvancedClusterAsyncCommands<byte[], byte[]> redis = byteConnection.async();
            List<RedisFuture<?>> futures = new LinkedList<>();
            for (Map.Entry<String, List<String>> entry : map.entrySet()) {
                String key = entry.getKey();
                List<String> value = entry.getValue();
                if (isRemoveOld) {
                    futures.add(redis.del(EncodeUtil.toBytes(key)));
                }
                List<byte[]> list = new ArrayList<>(value.size());
                value.forEach(listValue -> list.add(EncodeUtil.toBytes(listValue)));
                // RPUSH and then EXPIRE are queued for each key, so the TTL is set after the
                // elements land.
                futures.add(redis.rpush(EncodeUtil.toBytes(key), list.toArray(new byte[list.size()][])));
                futures.add(redis.expire(EncodeUtil.toBytes(key), ttlSeconds));
            }
            for (RedisFuture<?> future : futures) {
                future.get(optout, tUnit);
            }
            return true;
        });
        return flag;
    }


    /**
     * get the whole list from redis cluster
     * @param key
     * @return java.util.List<java.lang.String>
     */
    public List<String> getList(String key) {
        // The range 0 to -1 spans the whole list, since Redis counts negative indexes from the
        // end.
        return getListRange(key, 0, -1);
    }

    /**
     * get data from redis cluster by range
     *
     * @param key
     * @param startIndex
     * @param endIndex
     * @return java.util.List<java.lang.String>
     */
    @SuppressWarnings("unchecked")
    public List<String> getListRange(String key, long startIndex, long endIndex) {
        return byteHandle((byteConnection) -> {
            RedisAdvancedClusterAsyncCommands<byte[], byte[]> redis = byteConnection.async();
            // LRANGE includes both ends, e.g. startIndex 0 and endIndex 2 return the first three
            // elements; a missing key returns an empty list.
            List<byte[]> list = redis.lrange(EncodeUtil.toBytes(key), startIndex, endIndex).get(optout, tUnit);
            List<String> result = new ArrayList<>(list.size());
            list.forEach(value -> result.add(EncodeUtil.toString(value)));
            return result;
        });
    }

    /**
     * get whole lists from redis cluster by batch
     * @param keys
     * @return java.util.Map<java.lang.String,java.util.List<java.lang.String>>
     */
    @SuppressWarnings("unchecked")
    public Map<String, List<String>> getListBatch(Collection<String> keys) {
        return byteHandle((byteConnection) -> {
            Map<String, List<String>> values = new HashMap<>();
            RedisAdvancedClusterAsyncCommands<byte[], byte[]> redis = byteConnection.async();
            Map<String, RedisFuture<List<byte[]>>> futures = new HashMap<>();
            for (String key : keys) {
                // Every LRANGE is queued before any is awaited; futures are keyed by key string,
                // so a repeated key appears once.
                futures.put(key, redis.lrange(EncodeUtil.toBytes(key), 0, -1));
            }
            for (Map.Entry<String, RedisFuture<List<byte[]>>> entry : futures.entrySet()) {
                String key = entry.getKey();
                List<byte[]> value = entry.getValue().get(optout, tUnit);
                List<String> strValue = new ArrayList<>(value.size());
                value.forEach((val) -> strValue.add(EncodeUtil.toString(val)));
                values.put(key, strValue);
            }
            return values;
        });
    }

    /**
     * delete datas from redis cluster by batch
     * @param key
     * @return boolean
     */
    @SuppressWarnings("unchecked")
    public boolean remove(String... key) {
        boolean flag = byteHandle((byteConnection) -> {
            boolean result = true;
            RedisAdvancedClusterAsyncCommands<byte[], byte[]> redis = byteConnection.async();
            List<RedisFuture<?>> futureList = new ArrayList<>();
            for (String k : key) {
                futureList.add(redis.del(EncodeUtil.toBytes(k)));
            }
            for (RedisFuture future : futureList) {
                // DEL replies with the number of keys removed, so a key that did not exist gives 0
                // and makes the result false; waiting stops at the first such reply, though all
                // DELs were already sent.
                if (!Long.valueOf(1).equals(future.get(optout, tUnit))) {
                    result = false;
                    break;
                }
            }
            return result;
        });
        return flag;
    }

    /**
     * set ttl on keys by batch
     *
     * @Param [ttlSeconds, keys]
     * @return boolean
     */
    @SuppressWarnings("unchecked")
    public boolean setTTLBatch(long ttlSeconds, String... keys) {
        boolean flag = byteHandle((byteConnection) -> {
            RedisAdvancedClusterAsyncCommands<byte[], byte[]> redis = byteConnection.async();
            Map<String, RedisFuture<Boolean>> futures = new HashMap<>();
            for (String key : keys) {
                // Every EXPIRE is sent before replies are read; futures sit in a HashMap, so a
                // repeated key is expired twice but checked once, and replies are checked in no
                // set order.
                futures.put(key, redis.expire(EncodeUtil.toBytes(key), ttlSeconds));
            }
            for (Map.Entry<String, RedisFuture<Boolean>> entry : futures.entrySet()) {
                // EXPIRE answers false when the key does not exist; the first false reply returns
                // false.
                if (!futures.get(entry.getKey()).get(optout, tUnit)) {
                    return false;
                }
            }
            return true;
        });
        return flag;
    }


    /**
     * is this key in redis cluster
     * @param key
     * @return boolean
     */
    @SuppressWarnings("unchecked")
    public boolean contains(String key) {
        boolean flag = byteHandle((byteConnection -> {
            RedisAdvancedClusterAsyncCommands<byte[], byte[]> redis = byteConnection.async();
            // EXISTS is reduced to a boolean: true when the key is present.
            boolean result = redis.exists(EncodeUtil.toBytes(key)).get(optout, tUnit);
            return result;
        }));
        return flag;
    }



    /**
     * add member with score to a sorted set in redis cluster
     *
     * @param key
     * @param score
     * @param member
     * @return boolean
     */
    @SuppressWarnings("unchecked")
    public boolean zadd(String key, double score, String member) {
        boolean flag = byteHandle((byteConnection) -> {
            RedisAdvancedClusterAsyncCommands<byte[], byte[]> redis = byteConnection.async();
            // ZADD returns how many members were newly added, so re-adding an existing member with
            // a new score updates it but returns 0 and makes the result false.
            boolean result = redis.zadd(EncodeUtil.toBytes(key), score, EncodeUtil.toBytes(member)).get(optout, tUnit) == 1;
            return result;
        });
        return flag;
    }


    /**
     * get members with score between min and max from redis cluster, highest score first
     * @param key
     * @param max
     * @param min
     * @return java.util.List<java.lang.String>
     */
    @SuppressWarnings("unchecked")
    public List<String> zrevrangeByScore(String key, double max, double min) {
        return byteHandle((byteConnection) -> {
            RedisAdvancedClusterAsyncCommands<byte[], byte[]> redis = byteConnection.async();
            // ZREVRANGEBYSCORE takes max before min, both inclusive, and lists members from the
            // highest score down.
            List<byte[]> list = redis.zrevrangebyscore(EncodeUtil.toBytes(key), max, min).get(optout, tUnit);
            List<String> result = new ArrayList<>(list.size());
            list.forEach(value -> {
                result.add(EncodeUtil.toString(value));
            });
            return result;
        });
    }

    /**
     * get members with score between min and max from redis cluster
     * @param key
     * @param max
     * @param min
     * @return java.util.List<java.lang.String>
     */
    @SuppressWarnings("unchecked")
    public List<String> zrangeByScore(String key, double max, double min) {
        return byteHandle((byteConnection) -> {
            RedisAdvancedClusterAsyncCommands<byte[], byte[]> redis = byteConnection.async();
            // This method's parameters come as (max, min), but zrangebyscore takes min first, so
            // they are swapped here; members come from the lowest score up.
            List<byte[]> list = redis.zrangebyscore(EncodeUtil.toBytes(key), min, max).get(optout, tUnit);
            List<String> result = new ArrayList<>(list.size());
            list.forEach(value -> result.add(EncodeUtil.toString(value)));
            return result;
        });
    }

    /**
     * get members with their scores between min and max from redis cluster
     * @param key
     * @param max
     * @param min
     * @return java.util.List<com.lambdaworks.redis.ScoredValue<java.lang.String>>
     */
    @SuppressWarnings("unchecked")
    public List<ScoredValue<String>> zrangeByScoreWithScores(String key, double max, double min) {
        return byteHandle((byteConnection) -> {
            RedisAdvancedClusterAsyncCommands<byte[], byte[]> redis = byteConnection.async();
            // Each member is decoded to a string while its score is kept as returned.
            List<ScoredValue<byte[]>> list = redis.zrangebyscoreWithScores(EncodeUtil.toBytes(key), min, max).get(optout, tUnit);
            List<ScoredValue<String>> result = new ArrayList<>(list.size());
            list.forEach(value -> {
                ScoredValue<String> sv = new ScoredValue<String>(value.score, EncodeUtil.toString(value.value));
                result.add(sv);
            });
            return result;
        });
    }

    /**
     * remove members from a sorted set in redis cluster by score range
     * @param key
     * @param max
     * @param min
     * @return java.lang.Long
     */
    public Long zremrangeByScore(String key, double max, double min) {
        return byteHandle((byteConnection) -> {
            RedisAdvancedClusterAsyncCommands<byte[], byte[]> redis = byteConnection.async();
            // Parameters come as (max, min) and are passed to ZREMRANGEBYSCORE as min then max;
            // the result is the number of members removed.
            Long result = redis.zremrangebyscore(EncodeUtil.toBytes(key), min, max).get(optout, tUnit);
            return result;
        });
    }

    /**
     * get redis cluster information
     *
     * @return java.lang.String
     */
    public String info() {
        return byteHandle((byteConnection -> {
            RedisAdvancedClusterAsyncCommands<byte[], byte[]> redis = byteConnection.async();
            // INFO without a section returns the default sections as one text block.
            String result = redis.info().get(optout, tUnit);
            return result;
        }));
    }

    /**
     * get redis cluster information
     * @param section
     * @return java.lang.String
     */
    public String info(String section) {
        return byteHandle((byteConnection -> {
            RedisAdvancedClusterAsyncCommands<byte[], byte[]> redis = byteConnection.async();
            String result = redis.info(section).get(optout, tUnit);
            return result;
        }));
    }

    /**
     * set new ttl
     * @param key
     * @param ttlSecond
     * @return boolean
     */
    public boolean expire(String key, long ttlSecond) throws UnsupportedEncodingException {
        // Encodes the key and delegates to the byte[] form.
        return expire(EncodeUtil.toBytes(key), ttlSecond);
    }


    /**
     * set new ttl
     * @param key
     * @param ttlSecond
     * @return boolean
     */
    public boolean expire(byte[] key, long ttlSecond) {
        return byteHandle((byteConnection -> {
            RedisAdvancedClusterAsyncCommands<byte[], byte[]> redis = byteConnection.async();
            // EXPIRE replies false when the key does not exist.
            boolean result = redis.expire(key, ttlSecond).get(optout, tUnit);
            return result;
        }));

    }

    /**
     * get redis cluster state info
     *
     * @return java.util.Map<java.lang.String,java.lang.String>
     */
    public Map<String, String> clusterInfo() {
        return byteHandle((byteConnection -> {
            Map<String, String> result = new HashMap<>();
            RedisAdvancedClusterAsyncCommands<byte[], byte[]> redis = byteConnection.async();
            // CLUSTER INFO returns name:value lines separated by CRLF; each line is split at ':'
            // and arr[1] is read unconditionally, so every line must contain a colon. E.g.
            // "cluster_state:ok" becomes the entry cluster_state mapped to ok.
            String clusterinfo = redis.clusterInfo().get(optout, tUnit);
            String[] clusterinfos = clusterinfo.split("\r\n");
            for (String info : clusterinfos) {
                String[] arr = info.split(":");
                result.put(arr[0], arr[1]);
            }
            return result;
        }));
    }

    /**
     * get redis cluster nodes info, masters and slaves
     *
     * @return java.util.List<com.lambdaworks.redis.cluster.models.partitions.RedisClusterNode>
     */
    public List<RedisClusterNode> clusterNodeId() {
        return byteHandle((byteConnection -> {
            // Reads the topology the client already holds; no command is sent to the server.
            Partitions partitions = byteConnection.getPartitions();
            List<RedisClusterNode> nodes = partitions.getPartitions();
            return nodes;
        }));
    }

    /**
     * scan one node to check that it responds; a failure is logged and answers false
     *
     * @param nodeId
     * @return boolean
     */
    public boolean asking(String nodeId) {
        return byteHandle((byteConnection -> {
            boolean result = false;
            RedisClusterAsyncCommands<byte[], byte[]> conn;
            KeyScanCursor<byte[]> scanCursor = null;
            try {
                // A SCAN on the node's own connection serves as a probe: any reply leaves
                // scanCursor non-null and makes the result true.
                conn = byteConnection.async().getConnection(nodeId);
                scanCursor = conn.scan().get(optout, tUnit);
            } catch (RedisConnectionException e) {
                logger.warn("Node:" + nodeId + " is unable to connect");
            } catch (ExecutionException e) {
                logger.warn("Node:" + nodeId + " is loading the dataset in memory");
            } catch (RedisException e) {
                logger.warn("Node:" + nodeId + " does not belong to the cluster");
            }
            if (scanCursor != null) {
                result = true;
            } else {
                result = false;
            }
            return result;
        }));
    }

    /**
     * get random keys of one type from one node, trying at most 10 times
     * @param nodeId
     * @param num
     * @param type
     * @return java.util.List<java.lang.String>
     */
    public List<String> getKeysByNode(String nodeId, Integer num, String type) {
        return byteHandle((byteConnection -> {
            // keys is pre-sized to num, which is unboxed here, so a null num fails before any
            // command is sent.
            List<String> keys = new ArrayList<>(num);
            RedisAdvancedClusterAsyncCommands<byte[], byte[]> redis = byteConnection.async();
            RedisClusterAsyncCommands<byte[], byte[]> conn = redis.getConnection(nodeId);
            int index = 0;
            byte[] val;
            // Makes at most 10 RANDOMKEY attempts and keeps a key only when TYPE reports the
            // requested type, stopping early once num keys are collected. E.g. num 3 on a node
            // where few keys have that type may return fewer than 3, and RANDOMKEY can repeat a
            // key.
            do {
                index++;
                val = conn.randomkey().get(optout, tUnit);
                if (val != null) {
                    if (type.equals(redis.type(val).get(optout, tUnit))) {
                        keys.add(EncodeUtil.toString(val));
                    }
                }
            } while (index != 10 && keys.size() != num);
            return keys;
        }));
    }

    /**
     * random get key from redis cluster
     * @param nodeId
     * @param num
     * @return java.util.List<java.lang.String>
     */
    public List<String> getKeysByNode(String nodeId, Integer num) {
        return byteHandle((byteConnection -> {
            List<String> keys = new ArrayList<>(num);
            RedisClusterAsyncCommands<byte[], byte[]> conn = byteConnection.async().getConnection(nodeId);
            // Makes exactly num RANDOMKEY calls; null replies from an empty node are skipped, so
            // fewer than num keys, or repeated keys, can come back.
            for (int i = 0; i < num; i++) {
                byte[] val = conn.randomkey().get(optout, tUnit);
                if (val != null) {
                    keys.add(EncodeUtil.toString(val));
                }
            }
            return keys;
        }));
    }

    /**
     * get type of key
     * @param key
     * @return java.lang.String
     */
    public String type(byte[] key) {
        return byteHandle((byteConnection -> {
            RedisClusterAsyncCommands<byte[], byte[]> conn = byteConnection.async();
            // TYPE returns the Redis type name, such as string or hash, or none for a missing key.
            return conn.type(key).get(optout, tUnit);

        }));
    }


    /**
     * scan operation on the whole cluster, starting a new scan when the cursor is null
     *
     * @param scan
     * @param scanArgs
     * @return com.lambdaworks.redis.KeyScanCursor<byte []>
     */

    public KeyScanCursor<byte[]> scan(KeyScanCursor<byte[]> scan,ScanArgs scanArgs) {
        return scanByteHandle((byteConnection -> {
            RedisAdvancedClusterAsyncCommands<byte[], byte[]> redis = byteConnection.async();
            KeyScanCursor<byte[]> keyScanCursor;
            // A null cursor starts a fresh cluster-wide SCAN; otherwise the given cursor continues
            // it, and the caller keeps calling until isFinished.
            if(scan == null){
                keyScanCursor = redis.scan(scanArgs).get(optout, tUnit);
            }else{
                keyScanCursor = redis.scan(scan,scanArgs).get(optout, tUnit);
            }
            return keyScanCursor;
        }));
    }



    /**
     * scan operation on the whole cluster, starting a new scan when the cursor is null
     *
     * @param scan
     * @param scanArgs
     * @return com.lambdaworks.redis.KeyScanCursor<byte [ ]>
     */
    @SuppressWarnings("unchecked")
    public KeyScanCursor<byte[]> scan1(KeyScanCursor<String> scan,ScanArgs scanArgs) {
        return                 scanByteHandle((byteConnection) -> {
            RedisAdvancedClusterAsyncCommands<byte[], byte[]> redis = byteConnection.async();
            KeyScanCursor<byte[]> keyScanCursor;
            // The String-typed cursor is used only for its position; the reply still carries
            // byte[] keys.
            if (scan==null){
                keyScanCursor =  redis.scan(scanArgs).get(optout, tUnit);
            } else {
                keyScanCursor = redis.scan(scan,scanArgs).get(optout, tUnit);
            }
            return keyScanCursor;
        });
    }


    /**
     * Same cluster SCAN as scan, but the reply's keys are decoded into strings by
     * ScanCursorConvert before it is returned.
     */
    @SuppressWarnings("unchecked")
    public KeyScanCursor<String> scans(KeyScanCursor<String> scan,ScanArgs scanArgs) {
        return scanByteHandle((byteConnection) -> {
            RedisAdvancedClusterAsyncCommands<byte[], byte[]> redis = byteConnection.async();
            KeyScanCursor<byte[]> keyScanCursor;
            if(scan == null){
                keyScanCursor = redis.scan(scanArgs).get(optout, tUnit);
            }else{
                keyScanCursor = redis.scan(scan,scanArgs).get(optout, tUnit);
            }
            return ScanCursorConvert(keyScanCursor);
        });
    }


    /**
     * scan operation on one node
     *
     * @return com.lambdaworks.redis.KeyScanCursor<byte [ ]>
     */
    public KeyScanCursor<byte[]> scan(KeyScanCursor<byte[]> scan,ScanArgs scanArgs, String currentNodeId) {
        return scanByteHandle((byteConnection -> {
            // SCAN runs on the connection of currentNodeId only, so it covers just that node's
            // keys.
            RedisClusterAsyncCommands<byte[], byte[]> conn = byteConnection.async().getConnection(currentNodeId);
            KeyScanCursor<byte[]> keyScanCursor;
            if(scan == null){
                keyScanCursor = conn.scan(scanArgs).get(optout, tUnit);
            }else{
                keyScanCursor = conn.scan(scan,scanArgs).get(optout, tUnit);
            }
            return keyScanCursor;
        }));
    }


    /**
     * scan operation on one node, keys returned as strings
     */
    @SuppressWarnings("unchecked")
    public KeyScanCursor<String> scans(KeyScanCursor<String> scan, ScanArgs scanArgs, String currentNodeId) {


        return scanByteHandle((byteConnection) -> {
            RedisClusterAsyncCommands<byte[], byte[]> conn = byteConnection.async().getConnection(currentNodeId);
            KeyScanCursor<byte[]> keyScanCursor;
            if (scan == null) {
                keyScanCursor = conn.scan(scanArgs).get(optout, tUnit);
            } else {
                keyScanCursor = conn.scan(scan, scanArgs).get(optout, tUnit);
            }

            // Keys from the node's reply are decoded to strings in place by ScanCursorConvert.
            return ScanCursorConvert(keyScanCursor);
        });
    }

    /**
     * scan data from one set like [scan in set]
     * @param key
     * @param scan
     * @param scanArgs
     */
    @SuppressWarnings("unchecked")
    public ValueScanCursor<byte[]> scanSet(String key, ValueScanCursor<byte[]> scan, ScanArgs scanArgs) {
        return scanByteHandle((byteConnection -> {
            RedisAdvancedClusterAsyncCommands<byte[], byte[]> redis = byteConnection.async();
            ValueScanCursor<byte[]> scanCursor;
            // A null cursor starts SSCAN on the set; otherwise the given cursor continues it.
            if (scan == null) {
                scanCursor = redis.sscan(EncodeUtil.toBytes(key), scanArgs).get(optout, tUnit);
            } else {
                scanCursor = redis.sscan(EncodeUtil.toBytes(key), scan, scanArgs).get(optout, tUnit);
            }
            return scanCursor;
        }));
    }

    /**
     * scan all values in one set
     * @param redisSetKey
     * @return java.util.Set<java.lang.String>
     */
    @SuppressWarnings("unchecked")
    public Set<String> scanKeysInSet(String redisSetKey) {
        return byteHandle((byteConnection) -> {

            Set<byte[]> set = new HashSet<>();

            RedisClusterAsyncCommands<byte[], byte[]> redis = byteConnection.async();

            // SSCAN is repeated with the previous cursor until it reports finished, collecting
            // every page; SSCAN may return an element more than once, and the HashSet of decoded
            // strings drops such repeats.
            ValueScanCursor<byte[]> scan = redis.sscan(EncodeUtil.toBytes(redisSetKey)).get(optout, tUnit);
            set.addAll(scan.getValues());
            while (!scan.isFinished()) {
                scan = redis.sscan(EncodeUtil.toBytes(redisSetKey), scan).get(optout, tUnit);
                set.addAll(scan.getValues());
            }
            Set<String> result = new HashSet<>();
            set.forEach(val -> {
                result.add(EncodeUtil.toString(val));
            });
            return result;
        });
    }

    /*                     byte[] keys of the cursor to String keys                          */
    @SuppressWarnings("unchecked")
    private KeyScanCursor<String> ScanCursorConvert(KeyScanCursor cursor) {
        // Replaces the cursor's private keys list with decoded strings through reflection and
        // returns the same object retyped as KeyScanCursor<String>; if reflection fails, the error
        // is logged and the cursor is returned with its byte[] keys unchanged.
        try {
            field = KeyScanCursorClazz.getDeclaredField("keys");
            field.setAccessible(true);
            List<byte[]> keys = (List<byte[]>) field.get(cursor);
            List<String> keylist = new ArrayList<>(keys.size());
            keys.forEach(key -> keylist.add(EncodeUtil.toString(key)));
            field.set(cursor, keylist);
        } catch (Exception e) {
            logger.error("ScanCursor Convert Error", e);
        }
        return cursor;
    }

    /**
     * get all keys in one slot
     * @param slot
     * @param pattern
     * @return java.util.Set<java.lang.String>
     */
    public Set<String> getKeysInSlot(int slot, String pattern) {
        return byteHandle((byteConnection) -> {
            RedisAdvancedClusterAsyncCommands<byte[], byte[]> redis = byteConnection.async();
            // pattern is matched as a plain substring of the decoded key, not as a glob, e.g.
            // "user" matches "olduser:1".
            Set<byte[]> set = redis.clusterGetKeysInSlot(slot, MAX_KEYINSLOT).get(optout, tUnit).stream().filter((key) -> {
                String str = EncodeUtil.toString(key);
                return str.contains(pattern);
            }).collect(Collectors.toSet());
            Set<String> resultSet = new HashSet<>();
            set.forEach((item) -> {
                resultSet.add(EncodeUtil.toString(item));
            });
            return resultSet;
        });
    }

    /**
     * find keys with some pattern
     * @param pattern
     * @return java.util.Set<java.lang.String>
     */
    @SuppressWarnings("unchecked")
    public Set<String> getKeysByStringWithPattern(String pattern) {
        return byteHandle((byteConnection) -> {
            Set<String> set = new HashSet<>();
            // ScanArgs.match uses Redis glob syntax; SCAN continues across the cluster until the
            // cursor is finished, and pages without keys are skipped.
            ScanArgs scanArgs = new ScanArgs();
            scanArgs.match(pattern);
            RedisAdvancedClusterAsyncCommands<byte[], byte[]> redis = byteConnection.async();
            KeyScanCursor<byte[]> scan = redis.scan(scanArgs).get(optout, tUnit);
            scan.getKeys().forEach((key) -> {
                set.add(EncodeUtil.toString(key));
            });
            while (!scan.isFinished()) {
                scan = redis.scan(scan, scanArgs).get(optout, tUnit);
                if (scan.getKeys().size() > 0) {
                    scan.getKeys().forEach((key) -> {
                        set.add(EncodeUtil.toString(key));
                    });
                }
            }
            return set;
        });
    }

    /**
     * Scans with caller-supplied ScanArgs; keys go into a list, so a key that SCAN reports twice
     * appears twice.
     */
    @SuppressWarnings("unchecked")
    public List<String> getKeysByStringWithPattern(ScanArgs scanArgs) {
        return byteHandle((byteConnection -> {
            List<String> list = new ArrayList<>();
            RedisAdvancedClusterAsyncCommands<byte[], byte[]> redis = byteConnection.async();
            KeyScanCursor<byte[]> scan = redis.scan(scanArgs).get(optout, tUnit);
            scan.getKeys().forEach((key -> {
                list.add(EncodeUtil.toString(key));
            }));
            while (!scan.isFinished()) {
                scan = redis.scan(scan, scanArgs).get(optout, tUnit);
                if (scan.getKeys().size() > 0) {
                    scan.getKeys().forEach((key -> {
                        list.add(EncodeUtil.toString(key));
                    }));
                }
            }
            return list;
        }));
    }


    /**
     * push string data to redis cluster use transaction
     * @param key
     * @param value
     * @param watchedKeys
     * @return boolean
     */
    @SuppressWarnings("unchecked")
    public boolean addStringWithTransaction(String key, String value, String... watchedKeys) {

        return byteHandle(((byteConnection) -> {

            boolean result = false;

            try {
                // At least one watched key is required because the first one picks the node for
                // WATCH, MULTI and EXEC.
                if (watchedKeys == null || watchedKeys.length == 0 || watchedKeys[0] == null) {
                    throw new NedisException("addBytesWithTransaction watchedKeys cannot be null");
                }
                // WATCH, MULTI and EXEC must reach one node connection, so the written key must
                // share a node with every watched key; the check runs through a nested byteHandle
                // on the same connection.
                if (!oneTransactionNodeCheck(key, watchedKeys)) {
                    throw new NedisException("Transaction is valid only when key and watchedKeys is in one node ");
                }
                String nodeId;
                RedisClusterAsyncCommands<byte[], byte[]> conn;
                nodeId = byteConnection.getPartitions().getPartitionBySlot(RedisClusterSlotCRC16.getSlot(watchedKeys[0])).getNodeId();
                conn = byteConnection.async().getConnection(nodeId);
                // Each watched key gets its own WATCH, awaited before MULTI is sent.
                for (String watchedKey : watchedKeys) {
                    conn.watch(new byte[][]{EncodeUtil.toBytes(watchedKey)}).get(optout, tUnit);
                }
                if (conn.multi().get(optout, tUnit).equals(RETURNOK)) {
                    // SET is queued inside MULTI, so its future is not awaited; EXEC delivers the
                    // outcome.
                    conn.set(EncodeUtil.toBytes(key), EncodeUtil.toBytes(value));
                    // An empty EXEC reply is treated as a discarded transaction, e.g. after a
                    // watched key changed, and gives false.
                    result = !conn.exec().get(optout, tUnit).isEmpty();
                }
            } catch (NedisException e) {
                throw new NedisException(e);
            }
            return result;
        }));
    }

    /**
     * update data from redis cluster use transaction
     * @param multiExec
     * @param watchedKeys
     * @return boolean
     */
    @SuppressWarnings("unchecked")
    public boolean updateWithTransaction(MultiExec<?> multiExec, String... watchedKeys) {

        boolean result = byteHandle(((byteConnection) -> {
            RedisClusterAsyncCommands<byte[], byte[]> conn;
            String nodeId;
            boolean committed = false;
            // Without watched keys, MULTI and EXEC go through the cluster-level commands and
            // multiExec receives that object; with watched keys all three go to the connection of
            // the node owning the first watched key.
            if (watchedKeys == null || watchedKeys.length == 0 || watchedKeys[0] == null) {
                RedisAdvancedClusterAsyncCommands<byte[], byte[]> redis = byteConnection.async();
                if (redis.multi().get(optout, tUnit).equals(RETURNOK)) {
                    // multiExec only queues commands between MULTI and EXEC; its return value is
                    // ignored.
                    multiExec.multi(redis);
                    committed = !redis.exec().get(optout, tUnit).isEmpty();
                }
            } else {
                nodeId = byteConnection.getPartitions().getPartitionBySlot(RedisClusterSlotCRC16.getSlot(watchedKeys[0])).getNodeId();
                conn = byteConnection.async().getConnection(nodeId);
                for (String watchedKey : watchedKeys) {
                    conn.watch(new byte[][]{EncodeUtil.toBytes(watchedKey)}).get(optout, tUnit);
                }
                if (conn.multi().get(optout, tUnit).equals(RETURNOK)) {
                    multiExec.multi(conn);
                    committed = !conn.exec().get(optout, tUnit).isEmpty();

                }
            }
            return committed;
        }));
        return result;
    }


    @SuppressWarnings("unchecked")
    public byte[] getBytes(byte[] key) {
        return byteHandle((byteConnection -> {
            RedisAdvancedClusterAsyncCommands<byte[], byte[]> redis = byteConnection.async();
            // GET returns null for a missing key.
            byte[] result = redis.get(key).get(optout, tUnit);
            return result;
        }));

    }


    /**
     * batch get data from redis cluster
     *
     * @param keys
     * @return java.util.Map<byte [ ],byte [ ]>
     */
    @SuppressWarnings("unchecked")
    public Map<byte[], byte[]> getBytesBatch(List<byte[]> keys) {
        return byteHandle((byteConnection -> {
            Map<byte[], byte[]> map = new HashMap<>();
            RedisAdvancedClusterAsyncCommands<byte[], byte[]> redis = byteConnection.async();
            // MGET replies in key order, so result.get(i) pairs with keys.get(i); the map is keyed
            // by byte[] identity, so values must be looked up with the same array instances that
            // were passed in.
            List<byte[]> result = redis.mget(keys.toArray(new byte[keys.size()][])).get(optout, tUnit);
            for (int i = 0; i < keys.size(); i++) {
                map.put(keys.get(i), result.get(i));
            }
            return map;
        }));
    }


    /**
     * batch get data from redis cluster, grouped by master node
     * @param keys
     * @return java.util.Map<byte [ ],byte [ ]>
     */
    @SuppressWarnings("unchecked")
    public Map<byte[], byte[]> getBytesBatch1(List<byte[]> keys) {
        return byteHandle((byteConnection -> {
            Map<byte[], byte[]> result = new HashMap<>();

            Map<RedisClusterAsyncCommands<byte[], byte[]>, List<byte[]>> nodeKeyListMap = new HashMap<RedisClusterAsyncCommands<byte[], byte[]>, List<byte[]>>();

            keys.forEach(key -> {
                // Groups keys by the master owning each key's slot, as getHashMapBatch1 does, then
                // queues one GET per key on that node's connection.
                String nodeId = byteConnection.getPartitions().getPartitionBySlot(RedisClusterSlotCRC16.getSlot(key)).getNodeId();
                RedisClusterAsyncCommands<byte[], byte[]> conn = byteConnection.async().getConnection(nodeId);
                if (nodeKeyListMap.containsKey(conn)) {
                    nodeKeyListMap.get(conn).add(key);
                } else {
                    List<byte[]> list = new LinkedList<>();
                    list.add(key);
                    nodeKeyListMap.put(conn, list);
                }
            });
            Map<byte[], RedisFuture<byte[]>> futureMaps = new HashMap<>();
            nodeKeyListMap.forEach((k, v) -> {
                for (int i = 0; i < v.size(); i++) {
                    byte[] key = v.get(i);
                    futureMaps.put(key, k.get(key));
                }
            });
            // A failed or timed-out GET aborts the batch with NedisException; missing keys are
            // stored with a null value.
            futureMaps.forEach((k, v) -> {
                try {
                    result.put(k, v.get(optout, tUnit));
                } catch (Exception e) {
                    throw new NedisException("Get Bytes Batch Exception", e);
                }
            });

            return result;
        }));
    }


    /**
     * batch get data from redis cluster, reading from slave nodes when available
     * @param keys
     * @return java.util.Map<byte [ ],byte [ ]>
     */
    @SuppressWarnings("unchecked")
    public Map<byte[], byte[]> getBytesBatch2(List<byte[]> keys) {

        return byteHandle((byteConnection -> {
            Map<byte[], byte[]> result = new HashMap<>();

            Map<RedisClusterAsyncCommands<byte[], byte[]>, List<byte[]>> nodeKeyListMap = new HashMap<RedisClusterAsyncCommands<byte[], byte[]>, List<byte[]>>();

            keys.forEach(key -> {

                // Same routing as getHashMapBatch2: a random non-failed replica of the slot's
                // master when one exists, with READONLY sent, else the master.
                String masterNodeId = byteConnection.getPartitions().getPartitionBySlot(RedisClusterSlotCRC16.getSlot(key)).getNodeId();

                Iterator<RedisClusterNode> nodelist = byteConnection.getPartitions().iterator();
                String slaveNodeId = getReadCandidate(nodelist, masterNodeId);

                RedisClusterAsyncCommands<byte[], byte[]> conn = byteConnection.async().getConnection(slaveNodeId);
                conn.readOnly();

                if (nodeKeyListMap.containsKey(conn)) {
                    nodeKeyListMap.get(conn).add(key);
                } else {
                    List<byte[]> list = new LinkedList<>();
                    list.add(key);
                    nodeKeyListMap.put(conn, list);
                }
            });
            Map<byte[], RedisFuture<byte[]>> futureMaps = new HashMap<>();
            nodeKeyListMap.forEach((k, v) -> {
                for (int i = 0; i < v.size(); i++) {
                    byte[] key = v.get(i);
                    futureMaps.put(key, k.get(key));
                }
            });
            // Results are keyed by the caller's own array instances, so identity lookups still
            // work on the returned map.
            futureMaps.forEach((k, v) -> {
                try {
                    result.put(k, v.get(optout, tUnit));
                } catch (Exception e) {
                    throw new NedisException("Get Bytes Batch Exception", e);
                }
            });

            return result;
        }));
    }


    /**
     * is this key in redis cluster
     * @param key
     * @return boolean
     */
    @SuppressWarnings("unchecked")
    public boolean contains(byte[] key) {
        return byteHandle(((byteConnection) -> {
            RedisAdvancedClusterAsyncCommands<byte[], byte[]> redis = byteConnection.async();
            boolean result = redis.exists(key).get(optout, tUnit);
            return result;
        }));
    }


    /**
     * batch add key-values batchDates data to redis cluster [no time to live]
     *
     * @param batchDates
     * @return boolean
     */
    @SuppressWarnings("unchecked")
    public boolean addByteBatch(Map<byte[], byte[]> batchDates) {
        return byteHandle(((byteConnection) -> {
            RedisAdvancedClusterAsyncCommands<byte[], byte[]> redis = byteConnection.async();
            // One MSET for all entries; true only when its reply is OK.
            boolean result = RETURNOK.equals(redis.mset(batchDates).get(optout, tUnit));
            return result;
        }));

    }


    /**
     * batch add key-values batchDates data to redis cluster  [with time to live]
     *
     * @param batchDatas
     * @param seconds
     * @return boolean
     */
    @SuppressWarnings("unchecked")
    public boolean addByteBatch(Map<byte[], byte[]> batchDatas, long seconds) {
        return byteHandle((byteConnection -> {
            boolean result;
            RedisAdvancedClusterAsyncCommands<byte[], byte[]> redis = byteConnection.async();
            // EXPIRE is queued for every key only after MSET reports OK; the first EXPIRE reply
            // that is false returns false.
            result = RETURNOK.equals(redis.mset(batchDatas).get(optout, tUnit));
            if (!result) {
                return result;
            }
            List<RedisFuture> list = new ArrayList<>();
            batchDatas.forEach((key, value) -> {
                list.add(redis.expire(key, seconds));
            });
            for (int i = 0; i < list.size(); i++) {
                result = (boolean) list.get(i).get(optout, tUnit);
                if (!result) {
                    return result;
                }
            }
            return result;
        }));

    }


    /**
     * put key-value to redis cluster with expire seconds
     *
     * @param batchDatas
     * @param ttlSeconds
     * @return boolean
     */
    @SuppressWarnings("unchecked")
    public boolean addByteBatchWithTTL(Map<byte[], byte[]> batchDatas, int ttlSeconds) {
        return byteHandle((byteConnection -> {
            RedisAdvancedClusterAsyncCommands<byte[], byte[]> redis = byteConnection.async();
            List<RedisFuture> list = new ArrayList<>();
            batchDatas.forEach((key, value) -> {
                // SETEX sets value and TTL in one command per key, so no key exists without a TTL
                // between two commands; the first non-OK reply returns false.
                list.add(redis.setex(key, ttlSeconds, value));
            });
            for (int i = 0; i < list.size(); i++) {
                if (!RETURNOK.equals(list.get(i).get(optout, tUnit))) {
                    return false;
                }
            }
            return true;
        }));

    }

    /**
     * add key-value to redis cluster [without expire seconds]
     * @param key
     * @param value
     * @return boolean
     */
    @SuppressWarnings("unchecked")
    public boolean addBytes(byte[] key, byte[] value) {
        return byteHandle((byteConnection -> {
            RedisAdvancedClusterAsyncCommands<byte[], byte[]> redis = byteConnection.async();
            // The SET reply is awaited but not checked, so the method returns true unless the wait
            // throws.
            redis.set(key, value).get(optout, tUnit);
            return true;
        }));

    }


    /**
     * watch keys in transaction
     * @param keys
     */
    @SuppressWarnings("unchecked")
    public void watchKeys(byte[]... keys) {
        watchByteHandle((byteConnection -> {
            try {
                if (keys == null || keys.length == 0 || keys[0] == null) {
                    throw new NedisException("watchKeys param keys cannot be null");
                }
                // Redis keeps watches per client connection, so WATCH goes to the connection of
                // the node owning keys[0], after checking all keys map to that node; a later MULTI
                // and EXEC only observe it on that same node connection.
                if (!oneWathedNodeCheck(keys)) {
                    throw new NedisException("Transaction is valid only when key and watchedKeys is in one node ");
                }
                String nodeId = byteConnection.getPartitions().getPartitionBySlot(RedisClusterSlotCRC16.getSlot(keys[0])).getNodeId();
                RedisClusterAsyncCommands<byte[], byte[]> conn = byteConnection.async().getConnection(nodeId);
                conn.watch(keys).get(optout, tUnit);
            } catch (NedisException e) {
                throw new NedisException(e);
            }
        }));
    }

    /**
     * unwatch keys in transaction
     * @param keys
     */
    @SuppressWarnings("unchecked")
    public void unWatchKeys(byte[]... keys) {
        watchByteHandle((byteConnection -> {
            try {
                if (keys == null || keys.length == 0 || keys[0] == null) {
                    throw new NedisException("watchKeys param keys cannot be null");
                }
                if (!oneWathedNodeCheck(keys)) {
                    throw new NedisException("Transaction is valid only when key and watchedKeys is in one node ");
                }
                String nodeId = byteConnection.getPartitions().getPartitionBySlot(RedisClusterSlotCRC16.getSlot(keys[0])).getNodeId();
                RedisClusterAsyncCommands<byte[], byte[]> conn = byteConnection.async().getConnection(nodeId);
                // UNWATCH clears every key watched on that node connection; the keys serve only to
                // pick the node.
                conn.unwatch().get(optout, tUnit);
            } catch (NedisException e) {
                throw new NedisException(e);
            }
        }));
    }


    /**
     * add key-value to redis cluster in transaction [without expire seconds]
     * @param key
     * @param value
     * @param watchedKeys
     * @return boolean
     */
    @SuppressWarnings("unchecked")
    public boolean addBytesWithTransaction(byte[] key, byte[] value, byte[]... watchedKeys) {
        return byteHandle((byteConnection -> {
            try {
                if (watchedKeys == null || watchedKeys.length == 0 || watchedKeys[0] == null) {
                    throw new NedisException("addBytesWithTransaction watchedKeys cannot be null");
                }
                // The written key and every watched key must share one node, since the transaction
                // runs on a single node connection.
                if (!oneTransactionNodeCheck(key, watchedKeys)) {
                    throw new NedisException("Transaction is valid only when key and watchedKeys is in one node ");
                }
                String nodeId = byteConnection.getPartitions().getPartitionBySlot(RedisClusterSlotCRC16.getSlot(watchedKeys[0])).getNodeId();
                RedisClusterAsyncCommands<byte[], byte[]> conn = byteConnection.async().getConnection(nodeId);
                conn.watch(watchedKeys).get(optout, tUnit);
                // The SET queued inside MULTI is not awaited by itself; the method returns false
                // only when EXEC comes back empty.
                if (conn.multi().get(optout, tUnit).equals(RETURNOK)) {
                    conn.set(key, value);
                    if (conn.exec().get(optout, tUnit).isEmpty()) {
                        return false;
                    }
                }
            } catch (NedisException e) {
                throw new NedisException(e);
            }
            return true;
        }));
    }


    /**
     * add key-value to redis cluster in transaction [with expire seconds]
     * @param key
     * @param value
     * @param ttlSeconds
     * @param watchedKeys
     * @return boolean
     */
    @SuppressWarnings("unchecked")
    public boolean addBytesWithTransactionWithTTL(byte[] key, byte[] value, long ttlSeconds, byte[]... watchedKeys) {
        return byteHandle((byteConnection -> {
            try {
                if (watchedKeys == null || watchedKeys.length == 0 || watchedKeys[0] == null) {
                    throw new NedisException("addBytesWithTransaction watchedKeys cannot be null");
                }
                if (!oneTransactionNodeCheck(key, watchedKeys)) {
                    throw new NedisException("Transaction is valid only when key and watchedKeys is in one node ");
                }
                String nodeId = byteConnection.getPartitions().getPartitionBySlot(RedisClusterSlotCRC16.getSlot(watchedKeys[0])).getNodeId();
                RedisClusterAsyncCommands<byte[], byte[]> conn = byteConnection.async().getConnection(nodeId);
                conn.watch(watchedKeys).get(optout, tUnit);
                if (conn.multi().get(optout, tUnit).equals(RETURNOK)) {
                    // SETEX queues the value and its TTL as one command inside the transaction.
                    conn.setex(key, ttlSeconds, value);
                    if (conn.exec().get(optout, tUnit).isEmpty()) {
                        return false;
                    }
                }
            } catch (NedisException e) {
                throw new NedisException(e);
            }
            return true;
        }));
    }


    /**
     * run the commands of multiExec in a transaction on the node of the watched keys
     * @param multiExec
     * @param watchedKeys
     * @return boolean
     */
    @SuppressWarnings("unchecked")
    public boolean updateByteWithTransaction(MultiExec<?> multiExec, byte[]... watchedKeys) {
        return byteHandle((byteConnection -> {
            try {
                if (watchedKeys == null || watchedKeys.length == 0 || watchedKeys[0] == null) {
                    throw new NedisException("addBytesWithTransaction watchedKeys cannot be null");
                }
                // Only the watched keys are checked here; the commands multiExec queues run on the
                // same node connection.
                if (!oneWathedNodeCheck(watchedKeys)) {
                    throw new NedisException(" watchedKeys is not in one node");

                }
                String nodeId = byteConnection.getPartitions().getPartitionBySlot(RedisClusterSlotCRC16.getSlot(watchedKeys[0])).getNodeId();
                RedisClusterAsyncCommands<byte[], byte[]> conn = byteConnection.async().getConnection(nodeId);
                conn.watch(watchedKeys).get(optout, tUnit);
                if (conn.multi().get(optout, tUnit).equals(RETURNOK)) {
                    // multiExec queues its commands on the node connection between MULTI and EXEC;
                    // an empty EXEC reply gives false.
                    multiExec.multi(conn);
                    if (conn.exec().get(optout, tUnit).isEmpty()) {
                        return false;
                    }
                }
            } catch (NedisException e) {
                throw new NedisException(e);
            }
            return true;
        }));
    }


    /**
     * is these keys in one node
     * @param watchedKeys
     * @return boolean
     */
    @SuppressWarnings("unchecked")
    public boolean oneWathedNodeCheck(byte[]... watchedKeys) {
        return byteHandle((byteConnection -> {
            if (watchedKeys == null || watchedKeys.length == 0 || watchedKeys[0] == null) {
                throw new NedisException("oneNodeCheck param keys cannot be null");
            }
            // Each key's node is the owner of its CRC16 slot; the loop starts at index 0, so the
            // first key is compared with itself, and any key mapped to another node returns false.
            // Keys in the same slot always pass.
            String nodeId = byteConnection.getPartitions().getPartitionBySlot(RedisClusterSlotCRC16.getSlot(watchedKeys[0])).getNodeId();
            for (int i = 0; i < watchedKeys.length; i++) {
                if (!nodeId.equals(byteConnection.getPartitions().getPartitionBySlot(RedisClusterSlotCRC16.getSlot(watchedKeys[i])).getNodeId())) {
                    return false;
                }
            }
            return true;
        }));
    }


    /**
     * is these keys in one node
     * @param watchedKeys
     * @return boolean
     */
    @SuppressWarnings("unchecked")
    public boolean oneWathedNodeCheck(String... watchedKeys) {
        return byteHandle((byteConnection -> {
            if (watchedKeys == null || watchedKeys.length == 0 || watchedKeys[0] == null) {
                throw new NedisException("oneNodeCheck param keys cannot be null");
            }
            // String form of the same check; each key is passed to the slot function as a String.
            String nodeId = byteConnection.getPartitions().getPartitionBySlot(RedisClusterSlotCRC16.getSlot(watchedKeys[0])).getNodeId();
            for (int i = 0; i < watchedKeys.length; i++) {
                if (!nodeId.equals(byteConnection.getPartitions().getPartitionBySlot(RedisClusterSlotCRC16.getSlot(watchedKeys[i])).getNodeId())) {
                    return false;
                }
            }
            return true;
        }));
    }


    /**
     * is these keys in one node
     * @param key
     * @param watchedKeys
     * @return boolean
     */
    @SuppressWarnings("unchecked")
    public boolean oneTransactionNodeCheck(byte[] key, byte[]... watchedKeys) {
        return byteHandle((byteConnection -> {
            if (watchedKeys == null || watchedKeys.length == 0 || watchedKeys[0] == null) {
                throw new NedisException("oneNodeCheck param keys cannot be null");
            }
            // The reference node comes from key, and every watched key must map to that same node.
            String nodeId = byteConnection.getPartitions().getPartitionBySlot(RedisClusterSlotCRC16.getSlot(key)).getNodeId();
            for (int i = 0; i < watchedKeys.length; i++) {
                if (!nodeId.equals(byteConnection.getPartitions().getPartitionBySlot(RedisClusterSlotCRC16.getSlot(watchedKeys[i])).getNodeId())) {
                    return false;
                }
            }
            return true;
        }));
    }


    /**
     * is these keys in one node
     * @param key
     * @param watchedKeys
     * @return boolean
     */
    @SuppressWarnings("unchecked")
    public boolean oneTransactionNodeCheck(String key, String... watchedKeys) {
        return byteHandle((byteConnection -> {
            if (watchedKeys == null || watchedKeys.length == 0 || watchedKeys[0] == null) {
                throw new NedisException("oneNodeCheck param keys cannot be null");
            }
            // String form: key sets the node, and each watched key must map to it.
            String nodeId = byteConnection.getPartitions().getPartitionBySlot(RedisClusterSlotCRC16.getSlot(key)).getNodeId();
            for (int i = 0; i < watchedKeys.length; i++) {
                if (!nodeId.equals(byteConnection.getPartitions().getPartitionBySlot(RedisClusterSlotCRC16.getSlot(watchedKeys[i])).getNodeId())) {
                    return false;
                }
            }
            return true;
        }));
    }

    /**
     * sub 1 to value
     * @param key
     * @return java.lang.Long
     */
    @SuppressWarnings("unchecked")
    public Long decr(String key) {
        return byteHandle((byteConnection) -> {
            RedisAdvancedClusterAsyncCommands<byte[], byte[]> redis = byteConnection.async();
            // DECR treats a missing key as 0, so the first call on a new key returns -1.
            Long result = redis.decr(EncodeUtil.toBytes(key)).get(optout, tUnit);
            return result;
        });
    }


    /**
     * warm up connections to all cluster nodes
     * @return boolean
     */
    @SuppressWarnings("unchecked")
    public boolean warmUp() {
        return byteHandle((byteConnection) -> {
            // Sends INFO to each known node through its own connection; a node that fails or times
            // out is skipped, and the result is true whenever the loop ends.
            Partitions partitions = byteConnection.getPartitions();
            List<RedisClusterNode> nodes = partitions.getPartitions();
            for (int i = 0; i < nodes.size(); i++) {
                try {
                    RedisClusterAsyncCommands<byte[], byte[]> conn = byteConnection.async().getConnection(nodes.get(i).getNodeId());
                    conn.info().get(optout, tUnit);
                } catch (Exception e) {
                    continue;
                }
            }
            return true;
        });
    }


    public List<String> getSlaveOfList() {
        // Delegates to getAllSlaveNodes.
        return getAllSlaveNodes();
    }


    public List<String> getAllSlaveNodes(){
        return byteHandle((byteConnection -> {
            List<String> list = new LinkedList<>();
            // For every master, the first non-failed replica listed for it is added; when the
            // connection has no ReadFrom setting the list stays empty, and masters without a
            // healthy replica add nothing.
            List<RedisClusterNode> nodes = byteConnection.getPartitions().getPartitions();
            for(RedisClusterNode node : nodes){
                RedisInstance.Role role = node.getRole();
                if(role.equals(RedisInstance.Role.MASTER)){
                    if(byteConnection.getReadFrom() != null){
                        List<RedisClusterNode> readCandidates = getReadCandidates(nodes, node);
                        if (!readCandidates.isEmpty()) {
                            RedisClusterNode redisClusterNode = readCandidates.get(0);
                            list.add(redisClusterNode.getNodeId());
                        }
                    }
                }
            }
            return list;
        }));
    }

    /**
     * Collects nodes that are flagged SLAVE, not flagged FAIL, and report master as the node they
     * replicate, in the order given.
     */
    List<RedisClusterNode> getReadCandidates(List<RedisClusterNode> nodes, RedisClusterNode master) {
        List<RedisClusterNode> list = new LinkedList<>();
        nodes.forEach(redisClusterNode -> {
            if(!redisClusterNode.is(RedisClusterNode.NodeFlag.FAIL) && redisClusterNode.is(RedisClusterNode.NodeFlag.SLAVE) &&
                    master.getNodeId().equals(redisClusterNode.getSlaveOf())){
                list.add(redisClusterNode);
            }
        });
        return list;
    }

    /**
     * Collects non-failed replicas of master from the iterator and picks one at random to spread
     * reads; with none it returns the master id so reads fall back to the master. E.g. with two
     * healthy replicas each is picked about half the time.
     */
    String getReadCandidate(Iterator<RedisClusterNode> nodes, String master){
        List<String> list = new LinkedList<>();
        while(nodes.hasNext()){
            RedisClusterNode redisClusterNode = nodes.next();
            if(!redisClusterNode.is(RedisClusterNode.NodeFlag.FAIL) && redisClusterNode.is(RedisClusterNode.NodeFlag.SLAVE) &&
                    master.equals(redisClusterNode.getSlaveOf())){
                list.add(redisClusterNode.getNodeId());
            }
        }
        if(list.size() > 0){
            int index = new Random().nextInt(list.size());
            return list.get(index);
        }
        return master;
    }

    /**
     * get cluster state
     * @return boolean
     */
    public boolean getClusterState(){
        boolean status = false;
        // True only when CLUSTER INFO reports cluster_state as ok, ignoring case; a missing field
        // gives false.
        Map<String,String> clusterinfo = clusterInfo();
        if(clusterinfo.containsKey("cluster_state")){
            if("ok".equalsIgnoreCase(clusterinfo.get("cluster_state"))){
                status = true;
            }
        }
        return status;
    }

    /**
     * send asking command to every non-failed node of redis cluster
     * @return boolean
     */
    public boolean isClusterOK(){

        boolean status = true;
        try {
            // Probes each node not flagged FAIL with asking; the first failed probe, or any
            // exception, makes the result false.
            List<RedisClusterNode> nodes = clusterNodeId();
            for(RedisClusterNode node : nodes){
                if(!node.is(RedisClusterNode.NodeFlag.FAIL)){
                    boolean flag = asking(node.getNodeId());
                    if(!flag){
                        status = false;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            status = false;
        }

        return status;
    }


    /*                          get random keys of a type from every slave node                               */
    public List<String> getKeyList(Integer num, String type) {

        // Gathers up to num keys of the given type from each replica chosen by getAllSlaveNodes;
        // with no ReadFrom setting there are no replicas and the list is empty.
        List<String> nodes = getAllSlaveNodes();
        List<String> keys = new ArrayList<>(nodes.size() * num);
        for (String node : nodes) {
            List<String> list = getKeysByNode(node, num, type);
            keys.addAll(list);
        }
        return keys;

    }


    public List<String> getKeyList(Integer num) {

        List<String> nodes = getAllSlaveNodes();
        // Gathers num RANDOMKEY results from each chosen replica; capacity is replicas times num,
        // with num unboxed.
        List<String> keys = new ArrayList<>(nodes.size() * num);
        for (String node : nodes) {
            List<String> list = getKeysByNode(node, num);
            keys.addAll(list);
        }
        return keys;

    }


    public List<String> getKeyListOneNode(Integer num) {

        List<String> nodes = getAllSlaveNodes();
        if (nodes.isEmpty()) {
            return new ArrayList<>();
        }
        Random random = new Random();
        // random.ints(0, n) is an endless stream of values in [0, n); findFirst takes one, e.g.
        // with 3 replicas the index is 0, 1 or 2, and only that replica is sampled.
        IntStream intStream = random.ints(0,nodes.size());
        int index = intStream.findFirst().getAsInt();
        List<String> list = getKeysByNode(nodes.get(index), num);

        return list;

    }



    /*                      shutdown              */
    public void shutdown(String fileName){
        // Asks NedisCloud to drop the cluster registered under fileName; this instance keeps its
        // own pool references.
        NedisCloud.getInstnace().removeCluster(fileName);
    }



    /**
     * Callback given the thread's connection; checked exceptions it throws are wrapped in
     * NedisException by byteHandle.
     */
    public interface HandlerListener<T> {
        T callback(StatefulRedisClusterConnectionImpl<byte[], byte[]> connection) throws ExecutionException, InterruptedException, TimeoutException, UnsupportedEncodingException;
    }

    /**
     * Same shape as HandlerListener, used for scan calls and adapted to it by a method reference.
     */
    public interface ScanHandlerListener<T> {
        T callback(StatefulRedisClusterConnectionImpl<byte[], byte[]> connection) throws ExecutionException, InterruptedException, TimeoutException, UnsupportedEncodingException;
    }

    /**
     * Void callback for WATCH and UNWATCH calls; watchByteHandle supplies the null result.
     */
    public interface WatchHandlerListener {
        void callback(StatefulRedisClusterConnectionImpl<byte[], byte[]> connection) throws ExecutionException, InterruptedException, TimeoutException;
    }

    /**
     * Queues commands on the given commands object between MULTI and EXEC; the value it returns is
     * not used by this class.
     */
    public interface MultiExec<T> {
        T multi(RedisClusterAsyncCommands<byte[], byte[]> redis);
    }

    public interface ByteMultiExec<T> {
        void multi(RedisClusterAsyncCommands<byte[], byte[]> redis);
    }
}
