/*
 * Wraps a Lettuce RedisClusterClient built from a NedisConfig. The constructor checks the node
 * list and client settings, then turns each node into a RedisURI carrying the shared password and
 * timeout. It builds dedicated client resources with the configured thread counts, and sets up
 * topology refresh and redirect limits. The connect methods then open stateful cluster connections
 * with a String or byte-array codec. shutdown releases both the client and its resources, and the
 * object cannot be used after that.
 */
package com.obratix.ec.nedis.client;

import com.lambdaworks.redis.RedisURI;
import com.lambdaworks.redis.cluster.ClusterClientOptions;
import com.lambdaworks.redis.cluster.ClusterTopologyRefreshOptions;
import com.lambdaworks.redis.cluster.RedisClusterClient;
import com.lambdaworks.redis.cluster.api.StatefulRedisClusterConnection;
import com.lambdaworks.redis.codec.ByteArrayCodec;
import com.lambdaworks.redis.codec.RedisCodec;
import com.lambdaworks.redis.resource.DefaultClientResources;
import com.obratix.ec.nedis.conf.ClientConfig;
import com.obratix.ec.nedis.conf.NedisConfig;
import com.obratix.ec.nedis.conf.NodeConfig;
import com.obratix.ec.nedis.exception.NedisException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@SuppressWarnings({"unchecked", "deprecation"})
public class NedisClusterClient {

    // Set to null by shutdown, so any connect call after shutdown fails.
    private RedisClusterClient redisClusterClient;
    private NedisConfig nedisConfig;
    // Owned by this client only and released in shutdown together with the cluster client.
    private DefaultClientResources clientResources;

    public NedisClusterClient(NedisConfig nedisConfig) {
        List<NodeConfig> nodeList = nedisConfig.getNodesConfig().getNodeList();
        ClientConfig clientConfig = nedisConfig.getClientConfig();

        // Rejects a missing or empty node list before any network resources are created.
        if (nodeList == null) {
            throw new NedisException("param nodeList is null when structure NedisClusterClient object");
        }
        if (nodeList.size() == 0) {
            throw new NedisException("param nodeList size is 0 ");
        }
        if (clientConfig == null) {
            throw new NedisException("param clientConfig is null when structure NedisClusterClient object");
        }

        this.nedisConfig = nedisConfig;

        List<RedisURI> redisURLList = new ArrayList<RedisURI>();

        // Builds one seed URI per configured node; every node gets the same password and timeout.
        for (int i = 0; i < nodeList.size(); i++) {
            RedisURI.Builder builder = RedisURI.builder();
            builder.withHost(nodeList.get(i).getHost()).withPort(nodeList.get(i).getPort());
            // With a null password, no credential is set on the URI.
            if (clientConfig.getPassword() != null) {
                builder.withPassword(clientConfig.getPassword());
            }
            // Timeout is in seconds; the default of 60 in ClientConfig gives a 60-second command
            // timeout.
            builder.withTimeout(clientConfig.getTimeout(), TimeUnit.SECONDS);
            redisURLList.add(builder.build());
        }

        DefaultClientResources.Builder resourcesBuilder = DefaultClientResources.builder();
        // The I/O and computation thread counts come from ClientConfig, whose defaults are the CPU
        // count, or the io.netty.eventLoopThreads property if set.
        resourcesBuilder.ioThreadPoolSize(clientConfig.getIoThreads());
        resourcesBuilder.computationThreadPoolSize(clientConfig.getComputationThreads());

        this.clientResources = resourcesBuilder.build();
        RedisClusterClient rcc = RedisClusterClient.create(clientResources, redisURLList);

        ClusterTopologyRefreshOptions.Builder tb = ClusterTopologyRefreshOptions.builder();
        // All adaptive triggers are on, such as MOVED or ASK redirects and reconnects; periodic
        // refresh is on only when configured.
        tb.enableAllAdaptiveRefreshTriggers();
        tb.enablePeriodicRefresh(clientConfig.isPeriodicRefreshEnabled());
        // refreshPeriod and adaptiveRefreshTimeOut are both read as seconds.
        tb.refreshPeriod(clientConfig.getRefreshPeriod(), TimeUnit.SECONDS);
        tb.adaptiveRefreshTriggersTimeout(clientConfig.getAdaptiveRefreshTimeOut(), TimeUnit.SECONDS);
        tb.refreshTriggersReconnectAttempts(clientConfig.getRefreshTriggersReconnectAttempts());

        ClusterClientOptions.Builder cb = ClusterClientOptions.builder();
        cb.refreshClusterView(true);
        // Limits how many cluster redirects one command may follow before it fails.
        cb.maxRedirects(clientConfig.getMaxRedirects());
        cb.topologyRefreshOptions(tb.build());
        rcc.setOptions(cb.build());

        this.redisClusterClient = rcc;

    }

    public NedisConfig getNedisConfig() {
        return nedisConfig;
    }

    // With a null codec, this falls back to connect(), which uses Lettuce's default String codec.
    public StatefulRedisClusterConnection<?, ?> getClusterConnection(RedisCodec<?, ?> redisCodec) {
        if (redisCodec != null) {
            return this.redisClusterClient.connect(redisCodec);
        }
        return this.redisClusterClient.connect();
    }

    public StatefulRedisClusterConnection<String, String> getClusterConnection() {
        return this.redisClusterClient.connect();
    }

    public StatefulRedisClusterConnection<byte[], byte[]> getClusterByteConnection() {
        return this.redisClusterClient.connect(new ByteArrayCodec());
    }

    // Shuts down the client before its resources, because the client uses the event loops that the
    // resources provide.
    public void shutdown() {
        redisClusterClient.shutdown();
        redisClusterClient = null;
        clientResources.shutdown();
    }
}
