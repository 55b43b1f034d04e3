package com.obratix.ec.nedis.bootstrap;

import java.util.function.Predicate;
import java.util.function.Supplier;

import static org.junit.jupiter.api.Assertions.fail;

/**
 * the nedis tests run against the local cluster that redis-cluster.sh starts
 */
abstract class NedisTestSupport {

    /**
     * One client shared by all test classes, built once when the class loads.
     */
    static final Nedis nedis = new Nedis();

    /**
     * nanoTime in base 36 gives a short token that differs between runs.
     */
    private static final String RUN = Long.toString(System.nanoTime(), 36);

    /** a key of this test run, so that runs on the same cluster do not meet */
    static String key(String name) {
        return "nedis-test:" + RUN + ":" + name;
    }

    /** reads until the value passes, for replica reads and expiry; fails after 10 seconds */
    static <T> T eventually(Supplier<T> read, Predicate<T> ok) {
        long end = System.currentTimeMillis() + 10_000;
        T value = read.get();
        while (!ok.test(value)) {
            if (System.currentTimeMillis() > end) {
                fail("still " + value);
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            value = read.get();
        }
        return value;
    }
}
