/*
 * Checks how a client gets its configuration: from the default file, from a NedisConfig built in
 * code, or from a named file that does not exist.
 */
package com.obratix.ec.nedis.bootstrap;

import com.obratix.ec.nedis.bootstrap.cluster.Nedisc;
import com.obratix.ec.nedis.conf.BytePoolConfig;
import com.obratix.ec.nedis.conf.ClientConfig;
import com.obratix.ec.nedis.conf.NedisConfig;
import com.obratix.ec.nedis.conf.NodeConfig;
import com.obratix.ec.nedis.conf.NodesConfig;
import com.obratix.ec.nedis.exception.NedisException;
import org.junit.jupiter.api.Test;

import java.util.Collections;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class NedisConfigTest extends NedisTestSupport {

    @Test
    void defaultFile() {
        // The default client is expected to have a byte pool of 16. Clients made by new Nedisc()
        // or from nedis-cluster.xml must see the same data.
        assertEquals(16, nedis.getBytePoolSize());
        assertTrue(new Nedisc().addString(key("config:default"), "v"));
        assertEquals("v", new Nedis("nedis-cluster.xml").getString(key("config:default")));
    }

    @Test
    void configBuiltInCode() {
        NodeConfig node = new NodeConfig();
        node.setHost("127.0.0.1");
        node.setPort(7001);
        NodesConfig nodes = new NodesConfig();
        nodes.setNodeList(Collections.singletonList(node));
        ClientConfig client = new ClientConfig();
        client.setOptout(1000);
        BytePoolConfig pool = new BytePoolConfig();
        // maxIdle becomes the size reported by getBytePoolSize, checked as 2 below. A single seed
        // node is enough to reach the cluster, since the value is read back through the shared
        // client.
        pool.setMaxIdle(2);
        NedisConfig config = new NedisConfig();
        config.setNodesConfig(nodes);
        config.setClientConfig(client);
        config.setBytePoolConfig(pool);

        Nedis inCode = new Nedis("nedis-in-code", config);
        // The try/finally shuts the extra client down even when an assertion fails.
        try {
            assertEquals(2, inCode.getBytePoolSize());
            assertTrue(inCode.addString(key("config:code"), "v"));
            assertEquals("v", nedis.getString(key("config:code")));
        } finally {
            inCode.shutdown("nedis-in-code");
        }
    }

    @Test
    void missingFile() {
        NedisException e = assertThrows(NedisException.class, () -> new Nedis("no-such-nedis.xml"));
        // The exception must name the missing file in its message.
        assertTrue(e.getMessage().contains("no-such-nedis.xml"));
    }
}
