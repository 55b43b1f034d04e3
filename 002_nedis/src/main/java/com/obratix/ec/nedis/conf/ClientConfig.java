/*
 * Holds the client settings read from the client XML element by JAXB, with defaults for anything
 * the file leaves out. NedisClusterClient reads the thread counts, timeout, password, redirect
 * limit and topology-refresh settings from here; the time values are in seconds.
 */
package com.obratix.ec.nedis.conf;

import io.netty.util.internal.SystemPropertyUtil;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "client")
public class ClientConfig {

    private double readFrom = 0;

    /**
     * Uses the io.netty.eventLoopThreads system property if present, else the number of available
     * processors, and never less than 1; for example, 8 cores and no property give 8, while a
     * property of 0 gives 1.
     */
    private int ioThreads = Math.max(1, SystemPropertyUtil.getInt(
            "io.netty.eventLoopThreads", Runtime.getRuntime().availableProcessors()));

    /**
     * Reads the same system property as ioThreads, so both counts start equal unless set
     * separately in XML.
     */
    private int computationThreads = Math.max(1, SystemPropertyUtil.getInt(
            "io.netty.eventLoopThreads", Runtime.getRuntime().availableProcessors()));

    /**
     * Seconds, applied to each node's RedisURI.
     */
    private int timeout = 60;

    private int optout = 10;

    /**
     * Null by default; NedisClusterClient sets a password on the URIs only when this is non-null.
     */
    private String password;

    private int maxRedirects = 5;

    /**
     * Periodic refresh is off by default, so topology updates come only from adaptive triggers
     * unless this is enabled; refreshPeriod and adaptiveRefreshTimeOut are seconds.
     */
    private boolean periodicRefreshEnabled = false;
    private int refreshPeriod = 60;
    private int adaptiveRefreshTimeOut = 30;
    private int refreshTriggersReconnectAttempts = 5;

    public double getReadFrom() {
        return readFrom;
    }

    /**
     * JAXB binds this setter to an element named after the property, here readFrom.
     */
    @XmlElement
    public void setReadFrom(double readFrom) {
        this.readFrom = readFrom;
    }

    public int getComputationThreads() {
        return computationThreads;
    }

    @XmlElement
    public void setComputationThreads(int computationThreads) {
        this.computationThreads = computationThreads;
    }

    public int getIoThreads() {
        return ioThreads;
    }

    @XmlElement
    public void setIoThreads(int ioThreads) {
        this.ioThreads = ioThreads;
    }

    public int getOptout() {
        return optout;
    }

    @XmlElement
    public void setOptout(int optout) {
        this.optout = optout;
    }

    public int getTimeout() {
        return timeout;
    }

    @XmlElement
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public String getPassword() {
        return password;
    }

    @XmlElement
    public void setPassword(String password) {
        this.password = password;
    }

    public int getMaxRedirects() {
        return maxRedirects;
    }

    @XmlElement
    public void setMaxRedirects(int maxRedirects) {
        this.maxRedirects = maxRedirects;
    }

    public boolean isPeriodicRefreshEnabled() {
        return periodicRefreshEnabled;
    }

    @XmlElement
    public void setPeriodicRefreshEnabled(boolean periodicRefreshEnabled) {
        this.periodicRefreshEnabled = periodicRefreshEnabled;
    }

    public int getRefreshPeriod() {
        return refreshPeriod;
    }

    @XmlElement
    public void setRefreshPeriod(int refreshPeriod) {
        this.refreshPeriod = refreshPeriod;
    }

    public int getAdaptiveRefreshTimeOut() {
        return adaptiveRefreshTimeOut;
    }

    @XmlElement
    public void setAdaptiveRefreshTimeOut(int adaptiveRefreshTimeOut) {
        this.adaptiveRefreshTimeOut = adaptiveRefreshTimeOut;
    }

    public int getRefreshTriggersReconnectAttempts() {
        return refreshTriggersReconnectAttempts;
    }

    @XmlElement
    public void setRefreshTriggersReconnectAttempts(int refreshTriggersReconnectAttempts) {
        this.refreshTriggersReconnectAttempts = refreshTriggersReconnectAttempts;
    }
}
