/*
 * Feeds MetricInfoAdapter parsed health and metrics replies and checks where each field lands in
 * HealthInfo or MetricsInfo. Statuses become Status values, byte counts are scaled down, durations
 * become day, hour, minute and second text, and dotted names become underscored keys.
 */
package com.obratix.ec.core.adapter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obratix.ec.core.entity.HealthInfo;
import com.obratix.ec.core.entity.MetricsInfo;
import com.obratix.ec.core.entity.Status;
import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class MetricInfoAdapterTest {

    @Test
    void healthReplyThatIsUp() {
        JSONObject info = JSON.parseObject("{\"status\":\"UP\","
                + "\"discoveryComposite\":{\"description\":\"Discovery Client\",\"status\":\"UP\","
                + "\"discoveryClient\":{\"description\":\"Eureka\",\"status\":\"UP\",\"services\":[\"core\",\"gateway\"]}},"
                + "\"diskSpace\":{\"status\":\"UP\",\"total\":107374182400,\"free\":32212254720,\"threshold\":10485760},"
                + "\"refreshScope\":{\"status\":\"UP\"},\"hystrix\":{\"status\":\"UP\"}}");

        // The description is taken from discoveryComposite, "Discovery Client", not from the
        // nested discoveryClient's "Eureka".
        HealthInfo health = MetricInfoAdapter.HealthAdapter(info);

        assertEquals(Status.UP, health.getServiceStatus());
        assertEquals("Discovery Client", health.getDescription());
        assertEquals(Arrays.asList("core", "gateway"), health.getDiscoveryComposite().get("services"));
        // Byte counts are divided by 1024 three times: 107374182400 / 1073741824 = 100 and
        // 32212254720 / 1073741824 = 30. The threshold is expected as unscaled text.
        assertEquals(100, health.getDiskSpace().get("total"));
        assertEquals(30, health.getDiskSpace().get("free"));
        assertEquals("10485760", health.getDiskSpace().get("threshold"));
        assertEquals(Status.UP, health.getRefreshScope());
        assertEquals(Status.UP, health.getHystrix());
    }

    @Test
    void healthReplyThatIsDown() {
        JSONObject info = JSON.parseObject("{\"description\":\"Spring Cloud Eureka\",\"status\":\"DOWN\","
                + "\"refreshScope\":{\"status\":\"DOWN\"},\"hystrix\":{\"status\":\"DOWN\"}}");

        // With no discoveryComposite the top-level description is used, and an absent diskSpace
        // leaves that map null.
        HealthInfo health = MetricInfoAdapter.HealthAdapter(info);

        assertEquals("Spring Cloud Eureka", health.getDescription());
        assertEquals(Status.DWON, health.getServiceStatus());
        assertEquals(Status.DWON, health.getRefreshScope());
        assertEquals(Status.DWON, health.getHystrix());
        assertNull(health.getDiskSpace());
    }

    @Test
    void noHealthReply() {
        // A null reply must still give a HealthInfo, with the checked fields null instead of an
        // exception.
        HealthInfo health = MetricInfoAdapter.HealthAdapter(null);

        assertNull(health.getServiceStatus());
        assertNull(health.getDescription());
    }

    @Test
    void metricsReply() {
        JSONObject info = JSON.parseObject("{\"mem\":1048576,\"mem.free\":262144,\"processors\":4,"
                + "\"instance.uptime\":3784000,\"uptime\":93784000,\"systemload.average\":0.5,"
                + "\"heap.committed\":524288,\"heap.init\":262144,\"heap.used\":131072,\"heap\":2097152,"
                + "\"nonheap.committed\":102400,\"nonheap.init\":2496,\"nonheap.used\":51200,\"nonheap\":0,"
                + "\"threads.peak\":40,\"threads.daemon\":30,\"threads.totalStarted\":50,\"threads\":35,"
                + "\"gauge.response.health\":12.0,\"counter.status.200.health\":7,\"counter.other\":1}");

        MetricsInfo metrics = MetricInfoAdapter.MetricsAdapter(info);

        // 93784000 ms is 93784 s, which is 1 day plus 7384 s, or 2 h 3 m 4 s. The instance.uptime
        // of 3784000 ms gives 0 days and 1 h 3 m 4 s.
        assertEquals("1d 2h 3m 4s", metrics.getSystemInfo().get("uptime"));
        assertEquals("0d 1h 3m 4s", metrics.getSystemInfo().get("instance_uptime"));
        // Memory values are divided by 1024, so 1048576 gives 1024 and 262144 gives 256. The per
        // value is free over total, 256 / 1024 = 25 percent, as a float.
        assertEquals(1024, metrics.getMemoryInfo().get("mem"));
        assertEquals(256, metrics.getMemoryInfo().get("mem_free"));
        assertEquals(25f, metrics.getMemoryInfo().get("per"));
        assertEquals(2048, metrics.getHeapInfo().get("heap"));
        assertEquals(128, metrics.getHeapInfo().get("heap_used"));
        // The heap per of 25 matches heap.used over heap.committed, 131072 / 524288, not over
        // heap's 2097152.
        assertEquals(25f, metrics.getHeapInfo().get("per"));
        // A nonheap of 0 is expected as the text "unbounded". The per of 50 matches nonheap.used
        // over nonheap.committed, 51200 / 102400.
        assertEquals("unbounded", metrics.getNonHeapInfo().get("nonheap"));
        assertEquals(50f, metrics.getNonHeapInfo().get("per"));
        assertEquals("35", metrics.getThreadInfo().get("threads"));
        assertEquals("40", metrics.getThreadInfo().get("threads_peak"));
        Map<String, Object> gauges = new HashMap<>();
        gauges.put("gauge_response_health", "12.0");
        // Thread, gauge and counter values come back as strings under underscored names, and
        // counter.other is expected to be left out of the counter map.
        assertEquals(gauges, metrics.getGaugeInfo());
        Map<String, Object> counters = new HashMap<>();
        counters.put("counter_status_200_health", "7");
        assertEquals(counters, metrics.getCounterInfo());
    }
}
