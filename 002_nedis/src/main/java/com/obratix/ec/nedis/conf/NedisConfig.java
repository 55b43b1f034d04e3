/*
 * Forms the root of the nedis XML configuration, binding the nodes, client and bytePool elements
 * to their config objects through JAXB setters. getGenericBytePoolConfig turns the bytePool
 * settings into a Commons Pool GenericObjectPoolConfig, which NedisCloud passes to each cluster's
 * connection pool.
 */
package com.obratix.ec.nedis.conf;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.pool2.impl.GenericObjectPoolConfig;

@XmlRootElement(name = "nedis")
public class NedisConfig {

    private NodesConfig nodesConfig;
    private ClientConfig clientConfig;
    private BytePoolConfig bytePoolConfig;

    public NodesConfig getNodesConfig() {
        return nodesConfig;
    }

    /**
     * The XML element name nodes differs from the property name, so it is given explicitly here
     * and on the other setters.
     */
    @XmlElement(name = "nodes")
    public void setNodesConfig(NodesConfig nodesConfig) {
        this.nodesConfig = nodesConfig;
    }


    public ClientConfig getClientConfig() {
        return clientConfig;
    }

    @XmlElement(name = "client")
    public void setClientConfig(ClientConfig clientConfig) {
        this.clientConfig = clientConfig;
    }

    public BytePoolConfig getBytePoolConfig() {
        return bytePoolConfig;
    }

    @XmlElement(name = "bytePool")
    public void setBytePoolConfig(BytePoolConfig bytePoolConfig) {
        this.bytePoolConfig = bytePoolConfig;
    }

    /**
     * Builds a new config on each call from bytePoolConfig, which must be set or a
     * NullPointerException follows.
     */
    public GenericObjectPoolConfig getGenericBytePoolConfig() {
        GenericObjectPoolConfig config = new GenericObjectPoolConfig();
        config.setLifo(this.bytePoolConfig.isLifo());
        config.setMaxIdle(this.bytePoolConfig.getMaxIdle());
        // maxActive maps to maxTotal and maxWait to maxWaitMillis; settings not copied here keep
        // the Commons Pool defaults.
        config.setMaxTotal(this.bytePoolConfig.getMaxActive());
        config.setMaxWaitMillis(this.bytePoolConfig.getMaxWait());
        config.setMinEvictableIdleTimeMillis(this.bytePoolConfig.getMinEvictableIdleTimeMillis());
        config.setMinIdle(this.bytePoolConfig.getMinIdle());
        config.setTestOnBorrow(this.bytePoolConfig.isTestOnBorrow());
        config.setTestOnReturn(this.bytePoolConfig.isTestOnReturn());
        return config;
    }


}
