/*
 * Static helpers check a Redis cluster's health through Nedis. One fetches cluster info as a map,
 * one reads cluster_state from raw "key:value" lines, and two probe each listed node with asking.
 * Every method that opens a Nedis releases it with returnResource in a finally block, so the
 * resource is freed whether the call succeeds or throws.
 */
package com.obratix.ec.nedis.bootstrap;

import com.lambdaworks.redis.cluster.models.partitions.RedisClusterNode;
import com.obratix.ec.nedis.exception.NedisException;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class NedisCluster {

	private static final Logger logger = Logger.getLogger(NedisCluster.class);

	/**
	 * get cluster info as a map of "key:value" lines
	 * 
	 * @throws NedisException
	 */
	public static Map<String, String> getClusterInfo(String cluster) {
		Nedis nedis = null;
		Map<String, String> map = null;
		try {
			nedis = new Nedis(cluster);
			map = nedis.clusterInfo();
		} catch (Exception e) {
			// Any failure, including one from the constructor, is rethrown as NedisException after
			// the finally block has returned the resource.
			throw new NedisException(e);
		} finally {
			if (nedis != null) {
				nedis.returnResource();
			}
		}
		return map;
	}

	/**
	 * Is cluster health ?
	 * 
	 * @param clusterinfo
	 *            = cluster info lines
	 * @return boolean
	 */
	public static boolean getClusterState(String[] clusterinfo) {
		boolean status = false;
		Map<String, String> map = new HashMap<String, String>(clusterinfo.length);
		for (String info : clusterinfo) {
			// A line such as "cluster_state:ok" maps cluster_state to ok and gives true. A line
			// with no ':' makes arr[1] throw ArrayIndexOutOfBoundsException, and a repeated key
			// keeps its last value.
			String[] arr = info.split(":");
			map.put(arr[0], arr[1]);
		}
		if ("ok".equalsIgnoreCase(map.get("cluster_state"))) {
			status = true;
		}
		return status;
	}

	/**
	 * Is cluster ok ?
	 */
	public static boolean isClusterOK(String cluster) {
		Nedis nedis = null;
		boolean status = true;
		String nodeId = null;
		try {
			nedis = new Nedis(cluster);
			// A missing cluster_state entry gives null, which equalsIgnoreCase treats as not ok.
			boolean clusterstate = "ok".equalsIgnoreCase(nedis.clusterInfo().get("cluster_state"));
			if (clusterstate) {
				for (RedisClusterNode node : nedis.clusterNodeId()) {
					nodeId = node.getNodeId();
					boolean flag = nedis.asking(nodeId);
					// The loop stops at the first node whose asking returns false.
					if (!flag) {
						status = false;
						break;
					}
				}
			} else {
				status = false;
			}
		} catch (Exception e) {
			// A null nodeId means the failure came before any node was probed.
			if (nodeId == null) {
				logger.warn("cluster state is not ok");
			} else {
				logger.warn(nodeId + " is not ok");
			}
			status = false;
		} finally {
			if (nedis != null) {
				nedis.returnResource();
			}
		}
		return status;
	}

	/**
	 * Is cluster ok ?
	 */
	public static boolean clusterStatus(String cluster) {
		Nedis nedis = null;
		boolean status = true;
		String nodeId = null;
		try {
			nedis = new Nedis(cluster);
			// This does the same node probe without the cluster_state check, so an empty node list
			// returns true.
			for (RedisClusterNode node : nedis.clusterNodeId()) {
				nodeId = node.getNodeId();
				boolean flag = nedis.asking(nodeId);
				if (!flag) {
					status = false;
					break;
				}
			}
		} catch (Exception e) {
			// If the failure happens before the first node, nodeId is still null and the message
			// begins with "null".
			logger.warn(nodeId + " is not ok");
			status = false;
		} finally {
			if (nedis != null) {
				nedis.returnResource();
			}
		}
		return status;
	}

}
