/*
 * Converts JSON payloads of service health and metrics into HealthInfo and MetricsInfo entities.
 * Two independent static methods do the work and share only the key-name constants. HealthAdapter
 * copies the top-level status and description, then reads optional nested sections, each used only
 * when its value is itself a JSON object. MetricsAdapter sorts flat dotted metric keys into
 * per-topic maps, renaming keys to underscore form, scaling sizes by 1024 and adding usage
 * percentages. Neither method keeps state between calls.
 */
package com.obratix.ec.core.adapter;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obratix.ec.core.entity.HealthInfo;
import com.obratix.ec.core.entity.MetricsInfo;
import com.obratix.ec.core.entity.Status;
import com.obratix.ec.core.utils.CommonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * MetricInfo Adapter
 *
 */
public class MetricInfoAdapter {

    /**
     * Key names read from the discovery and disk-space sections; the same strings are reused as
     * keys of the output maps.
     */
    public static final String Services = "services";
    public static final String Total = "total";
    public static final String Free = "free";
    public static final String Threshold = "threshold";

    /**
     * Builds a HealthInfo from a health JSON object; a null input returns a HealthInfo on which no
     * setter has been called.
     */
    public static HealthInfo HealthAdapter(JSONObject info) {
        HealthInfo healthInfo = new HealthInfo();
        if (info == null) {
            return healthInfo;
        }
        if (info.containsKey("description")) {
            healthInfo.setDescription(info.getString("description"));
        }
        // The comparison is exact and case-sensitive, so a status other than UP or DOWN leaves the
        // service status unset.
        if (info.containsKey("status")) {
            if (info.getString("status").equals("UP"))
                healthInfo.setServiceStatus(Status.UP);
            if (info.getString("status").equals("DOWN"))
                healthInfo.setServiceStatus(Status.DWON);
        }
        if (info.containsKey("discoveryComposite") && info.get("discoveryComposite") instanceof JSONObject) {
            JSONObject obj = info.getJSONObject("discoveryComposite");
            Map<String, Object> discoveryComposite = new HashMap<>();
            discoveryComposite.put("description", obj.getString("description"));
            // The top-level description takes precedence; the discovery description fills in only
            // when none was set above.
            if (healthInfo.getDescription() == null)
                healthInfo.setDescription(obj.getString("description"));
            if (obj.containsKey("discoveryClient") && obj.get("discoveryClient") instanceof JSONObject) {
                JSONObject obj1 = obj.getJSONObject("discoveryClient");
                // The services array is stored as the fastjson JSONArray object itself, and only
                // when it really is an array.
                if (obj1.containsKey(Services) && obj1.get(Services) instanceof JSONArray) {
                    discoveryComposite.put(Services, obj1.getJSONArray(Services));
                }
            }
            // The map is set whenever discoveryComposite is an object, even if it carries only a
            // null description and no services.
            healthInfo.setDiscoveryComposite(discoveryComposite);
        }
        if (info.containsKey("diskSpace") && info.get("diskSpace") instanceof JSONObject) {
            JSONObject obj = info.getJSONObject("diskSpace");
            Map<String, Object> diskSpace = new HashMap<>();
            diskSpace.put("status", obj.getString("status"));
            // Total and free are read without a presence check, so diskSpace must carry both as
            // numeric strings. Each is divided by 1024 three times and truncated to an int, so
            // 107374182400 becomes 100 and 1610612736 becomes 1.
            Float total = Float.parseFloat(obj.getString(Total)) / 1024 / 1024 / 1024;
            diskSpace.put(Total, total.intValue());
            Float free = Float.parseFloat(obj.getString(Free)) / 1024 / 1024 / 1024;
            diskSpace.put(Free, free.intValue());
            // The threshold is kept as its raw string and is not scaled like total and free.
            diskSpace.put(Threshold, obj.getString(Threshold));
            healthInfo.setDiskSpace(diskSpace);
        }
        // refreshScope and hystrix follow the top-level rule: only UP and DOWN set a value, and
        // the nested status key must be present for the equals call.
        if (info.containsKey("refreshScope") && info.get("refreshScope") instanceof JSONObject) {
            JSONObject obj = info.getJSONObject("refreshScope");
            if (obj.getString("status").equals("UP"))
                healthInfo.setRefreshScope(Status.UP);
            if (obj.getString("status").equals("DOWN"))
                healthInfo.setRefreshScope(Status.DWON);
        }
        if (info.containsKey("hystrix") && info.get("hystrix") instanceof JSONObject) {
            JSONObject obj = info.getJSONObject("hystrix");
            if (obj.getString("status").equals("UP"))
                healthInfo.setHystrix(Status.UP);
            if (obj.getString("status").equals("DOWN"))
                healthInfo.setHystrix(Status.DWON);
        }
        return healthInfo;
    }

    /**
     * Builds a MetricsInfo from a flat metrics object with dotted key names. For a non-null input
     * every group map is set, even when none of its keys appear; a null input returns an entity on
     * which no setter has been called.
     */
    public static MetricsInfo MetricsAdapter(JSONObject info) {
        MetricsInfo metricsInfo = new MetricsInfo();
        if (info == null) {
            return metricsInfo;
        }
        Map<String, Object> systemInfo = new HashMap<>();
        if (info.containsKey("processors")) {
            systemInfo.put("processors", info.getString("processors"));
        }
        if (info.containsKey("uptime")) {
            // Uptime values go through Long.parseLong, so they must be integral strings; a decimal
            // point makes it throw NumberFormatException.
            systemInfo.put("uptime", CommonUtils.formatTime(Long.parseLong(info.getString("uptime"))));
        }
        if (info.containsKey("instance.uptime")) {
            systemInfo.put("instance_uptime", CommonUtils.formatTime(Long.parseLong(info.getString("instance.uptime"))));
        }
        if (info.containsKey("systemload.average")) {
            systemInfo.put("systemload_average", info.getString("systemload.average"));
        }
        metricsInfo.setSystemInfo(systemInfo);

        Map<String, Object> memoryInfo = new HashMap<>();
        // Both start at zero, so the percentage below is skipped when mem is absent.
        Float mem = 0f, mem_free = 0f;
        if (info.containsKey("mem")) {
            // Values are divided by 1024 and truncated for display, so 2048 is stored as 2 and
            // 1500 as 1.
            mem = Float.parseFloat(info.getString("mem")) / 1024;
            memoryInfo.put("mem", mem.intValue());
        }
        if (info.containsKey("mem.free")) {
            mem_free = Float.parseFloat(info.getString("mem.free")) / 1024;
            memoryInfo.put("mem_free", mem_free.intValue());
        }
        // The percentage uses the untruncated floats: mem 4096 and mem.free 1024 give 1.0 / 4.0 *
        // 100 = 25.0, stored as a Float.
        if (mem != 0)
            memoryInfo.put("per", (mem_free / mem) * 100);
        metricsInfo.setMemoryInfo(memoryInfo);

        Map<String, Object> heapInfo = new HashMap<>();
        // Heap_init needs no default because it is only read inside the branch that assigns it;
        // committed and used default to zero for the percentage.
        Float heap_commit = 0f, Heap_init, heap_used = 0f;
        if (info.containsKey("heap")) {
            Float heap = Float.parseFloat(info.getString("heap")) / 1024;
            heapInfo.put("heap", heap.intValue());
        }
        if (info.containsKey("heap.committed")) {
            heap_commit = Float.parseFloat(info.getString("heap.committed")) / 1024;
            heapInfo.put("heap_committed", heap_commit.intValue());
        }
        if (info.containsKey("heap.init")) {
            Heap_init = Float.parseFloat(info.getString("heap.init")) / 1024;
            heapInfo.put("heap_init", Heap_init.intValue());
        }
        if (info.containsKey("heap.used")) {
            heap_used = Float.parseFloat(info.getString("heap.used")) / 1024;
            heapInfo.put("heap_used", heap_used.intValue());
        }
        // The ratio is used over committed, not over the heap total: committed 8192 and used 2048
        // give 2.0 / 8.0 * 100 = 25.0.
        if (heap_commit != 0)
            heapInfo.put("per", (heap_used / heap_commit) * 100);
        metricsInfo.setHeapInfo(heapInfo);

        Map<String, Object> nonHeapInfo = new HashMap<>();
        Float nonheap_commit = 0f, nonheap_init, nonheap_used = 0f;
        if (info.containsKey("nonheap")) {
            // A nonheap value of exactly the string 0 is shown as unbounded. Any other value is
            // kept as the raw string, without the 1024 scaling applied to the other sizes.
            if (info.getString("nonheap").equals("0"))
                nonHeapInfo.put("nonheap", "unbounded");
            else
                nonHeapInfo.put("nonheap", info.getString("nonheap"));
        }
        if (info.containsKey("nonheap.committed")) {
            nonheap_commit = Float.parseFloat(info.getString("nonheap.committed")) / 1024;
            nonHeapInfo.put("nonheap_committed", nonheap_commit.intValue());
        }
        if (info.containsKey("nonheap.init")) {
            nonheap_init = Float.parseFloat(info.getString("nonheap.init")) / 1024;
            nonHeapInfo.put("nonheap_init", nonheap_init.intValue());
        }
        if (info.containsKey("nonheap.used")) {
            nonheap_used = Float.parseFloat(info.getString("nonheap.used")) / 1024;
            nonHeapInfo.put("nonheap_used", nonheap_used.intValue());
        }
        // Uses the same used-over-committed ratio as the heap, skipped when nonheap.committed is
        // absent or zero.
        if (nonheap_commit != 0)
            nonHeapInfo.put("per", nonheap_used / nonheap_commit * 100);
        metricsInfo.setNonHeapInfo(nonHeapInfo);

        // Thread, class, garbage-collector and session figures are copied unchanged as strings,
        // with dots in their key names replaced by underscores.
        Map<String, Object> threadInfo = new HashMap<>();
        if (info.containsKey("threads")) {
            threadInfo.put("threads", info.getString("threads"));
        }
        if (info.containsKey("threads.peak")) {
            threadInfo.put("threads_peak", info.getString("threads.peak"));
        }
        if (info.containsKey("threads.daemon")) {
            threadInfo.put("threads_daemon", info.getString("threads.daemon"));
        }
        if (info.containsKey("threads.totalStarted")) {
            threadInfo.put("threads_totalStarted", info.getString("threads.totalStarted"));
        }
        metricsInfo.setThreadInfo(threadInfo);

        Map<String, Object> classesInfo = new HashMap<>();
        if (info.containsKey("classes")) {
            classesInfo.put("classes", info.getString("classes"));
        }
        if (info.containsKey("classes.loaded")) {
            classesInfo.put("classes_loaded", info.getString("classes.loaded"));
        }
        if (info.containsKey("classes.unloaded")) {
            classesInfo.put("classes_unloaded", info.getString("classes.unloaded"));
        }
        metricsInfo.setClassesInfo(classesInfo);

        Map<String, Object> gcInfo = new HashMap<>();
        // Only the ps_scavenge and ps_marksweep collector keys are looked up; keys for other
        // collectors do not reach gcInfo.
        if (info.containsKey("gc.ps_scavenge.count")) {
            gcInfo.put("gc_ps_scavenge_count", info.getString("gc.ps_scavenge.count"));
        }
        if (info.containsKey("gc.ps_scavenge.time")) {
            gcInfo.put("gc_ps_scavenge_time", info.getString("gc.ps_scavenge.time"));
        }
        if (info.containsKey("gc.ps_marksweep.count")) {
            gcInfo.put("gc_ps_marksweep_count", info.getString("gc.ps_marksweep.count"));
        }
        if (info.containsKey("gc.ps_marksweep.time")) {
            gcInfo.put("gc_ps_marksweep_time", info.getString("gc.ps_marksweep.time"));
        }
        metricsInfo.setGcInfo(gcInfo);

        Map<String, Object> httpsessionsInfo = new HashMap<>();
        if (info.containsKey("httpsessions.max")) {
            httpsessionsInfo.put("httpsessions_max", info.getString("httpsessions.max"));
        }
        if (info.containsKey("httpsessions.active")) {
            httpsessionsInfo.put("httpsessions_active", info.getString("httpsessions.active"));
        }
        metricsInfo.setHttpsessionsInfo(httpsessionsInfo);

        Map<String, Object> gaugeInfo = new HashMap<>();
        Map<String, Object> counterInfo = new HashMap<>();
        // Dynamic keys are matched by substring anywhere in the name, not by prefix. The else-if
        // order sends a key matching both a gauge and a counter pattern to gaugeInfo. For example,
        // gauge.response.api is stored as gauge_response_api.
        info.keySet().forEach(key -> {
            if (key.contains("gauge.response")) {
                gaugeInfo.put(key.replace(".", "_"), info.getString(key));
            } else if (key.contains("gauge.servo.response")) {
                gaugeInfo.put(key.replace(".", "_"), info.getString(key));
            } else if (key.contains("counter.status")) {
                counterInfo.put(key.replace(".", "_"), info.getString(key));
            } else if (key.contains("counter.servo")) {
                counterInfo.put(key.replace(".", "_"), info.getString(key));
            }
        });
        metricsInfo.setGaugeInfo(gaugeInfo);
        metricsInfo.setCounterInfo(counterInfo);
        return metricsInfo;
    }
}
