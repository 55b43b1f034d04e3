/*
 * mutable holder for ten groups of runtime metrics, each kept as an open-ended map from name to
 * value. Every group has a matching getter and setter that simply store and return the reference,
 * with no checks or defaults, so a group the caller never sets reads back as null. No group
 * depends on another, so the setters can be called in any order.
 */
package com.obratix.ec.core.entity;

import java.util.Map;

public class MetricsInfo {

    /**
     * values are typed as Object, so readers must cast them to whatever the filler put in.
     */
    private Map<String, Object> systemInfo;
    private Map<String, Object> memoryInfo;
    private Map<String, Object> heapInfo;
    private Map<String, Object> nonHeapInfo;
    private Map<String, Object> threadInfo;
    private Map<String, Object> classesInfo;
    private Map<String, Object> gcInfo;
    private Map<String, Object> httpsessionsInfo;
    private Map<String, Object> gaugeInfo;
    private Map<String, Object> counterInfo;

    public Map<String, Object> getSystemInfo() {
        return systemInfo;
    }

    /**
     * the given map is stored as is, so a map shared with the caller stays live in both places.
     */
    public void setSystemInfo(Map<String, Object> systemInfo) {
        this.systemInfo = systemInfo;
    }

    public Map<String, Object> getMemoryInfo() {
        return memoryInfo;
    }

    public void setMemoryInfo(Map<String, Object> memoryInfo) {
        this.memoryInfo = memoryInfo;
    }

    public Map<String, Object> getHeapInfo() {
        return heapInfo;
    }

    public void setHeapInfo(Map<String, Object> heapInfo) {
        this.heapInfo = heapInfo;
    }

    public Map<String, Object> getNonHeapInfo() {
        return nonHeapInfo;
    }

    public void setNonHeapInfo(Map<String, Object> nonHeapInfo) {
        this.nonHeapInfo = nonHeapInfo;
    }

    public Map<String, Object> getThreadInfo() {
        return threadInfo;
    }

    public void setThreadInfo(Map<String, Object> threadInfo) {
        this.threadInfo = threadInfo;
    }

    public Map<String, Object> getClassesInfo() {
        return classesInfo;
    }

    public void setClassesInfo(Map<String, Object> classesInfo) {
        this.classesInfo = classesInfo;
    }

    public Map<String, Object> getGcInfo() {
        return gcInfo;
    }

    public void setGcInfo(Map<String, Object> gcInfo) {
        this.gcInfo = gcInfo;
    }

    public Map<String, Object> getHttpsessionsInfo() {
        return httpsessionsInfo;
    }

    public void setHttpsessionsInfo(Map<String, Object> httpsessionsInfo) {
        this.httpsessionsInfo = httpsessionsInfo;
    }

    public Map<String, Object> getGaugeInfo() {
        return gaugeInfo;
    }

    public void setGaugeInfo(Map<String, Object> gaugeInfo) {
        this.gaugeInfo = gaugeInfo;
    }

    public Map<String, Object> getCounterInfo() {
        return counterInfo;
    }

    public void setCounterInfo(Map<String, Object> counterInfo) {
        this.counterInfo = counterInfo;
    }
}
