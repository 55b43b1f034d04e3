/*
 * JAXB-bound settings for a byte pool, read from a bytePool element whose child elements carry the
 * same names as the properties. The field initializers are the defaults: any child element missing
 * from the XML leaves its field at that starting value.
 */
package com.obratix.ec.nedis.conf;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * the element name is fixed here, so the XML must use bytePool rather than the class name.
 */
@XmlRootElement(name = "bytePool")
public class BytePoolConfig {

    private boolean lifo = true;

    private int maxIdle = 8;

    private int maxActive = 8;

    private long maxWait = -1;

    /**
     * 1800000 milliseconds is 30 minutes.
     */
    private long minEvictableIdleTimeMillis = 1800000;

    private int minIdle = 0;

    private boolean testOnBorrow = false;

    private boolean testOnReturn = false;

    public boolean isLifo() {
        return lifo;
    }

    /**
     * the annotation sits on the setter, so JAXB fills the value by calling it when a lifo element
     * is present. If the element is absent, the setter is never called and the field keeps true.
     */
    @XmlElement
    public void setLifo(boolean lifo) {
        this.lifo = lifo;
    }

    public int getMaxIdle() {
        return maxIdle;
    }

    @XmlElement
    public void setMaxIdle(int maxIdle) {
        this.maxIdle = maxIdle;
    }

    public int getMaxActive() {
        return maxActive;
    }

    @XmlElement
    public void setMaxActive(int maxActive) {
        this.maxActive = maxActive;
    }

    public long getMaxWait() {
        return maxWait;
    }

    @XmlElement
    public void setMaxWait(long maxWait) {
        this.maxWait = maxWait;
    }

    public long getMinEvictableIdleTimeMillis() {
        return minEvictableIdleTimeMillis;
    }

    @XmlElement
    public void setMinEvictableIdleTimeMillis(long minEvictableIdleTimeMillis) {
        this.minEvictableIdleTimeMillis = minEvictableIdleTimeMillis;
    }

    public int getMinIdle() {
        return minIdle;
    }

    @XmlElement
    public void setMinIdle(int minIdle) {
        this.minIdle = minIdle;
    }

    public boolean isTestOnBorrow() {
        return testOnBorrow;
    }

    @XmlElement
    public void setTestOnBorrow(boolean testOnBorrow) {
        this.testOnBorrow = testOnBorrow;
    }

    public boolean isTestOnReturn() {
        return testOnReturn;
    }

    @XmlElement
    public void setTestOnReturn(boolean testOnReturn) {
        this.testOnReturn = testOnReturn;
    }
}
