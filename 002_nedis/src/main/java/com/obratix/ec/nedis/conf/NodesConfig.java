/*
 * Binds the repeated node elements under nodes to a list of NodeConfig; NedisClusterClient uses
 * this list as the cluster's seed nodes.
 */
package com.obratix.ec.nedis.conf;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "nodes")
public class NodesConfig {

    private List<NodeConfig> nodeList;

    public List<NodeConfig> getNodeList() {
        return nodeList;
    }

    /**
     * Each node element becomes one entry, in document order.
     */
    @XmlElement(name = "node")
    public void setNodeList(List<NodeConfig> nodeList) {
        this.nodeList = nodeList;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Joins each node's text with a carriage return after it; the list must not be null.
        for (NodeConfig nodeConfig : nodeList) {
            sb.append(nodeConfig.toString());
            sb.append("\r");
        }
        return sb.toString();
    }
}
