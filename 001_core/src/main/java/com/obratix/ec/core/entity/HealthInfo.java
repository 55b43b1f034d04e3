/*
 * mutable holder for a service health snapshot: a text description, three Status values and two
 * open-ended maps, each read and written through a plain getter and setter pair that does no
 * checking, so every field stays null until it is set.
 */
package com.obratix.ec.core.entity;

import java.util.Map;

public class HealthInfo {

    private String description;
    private Status serviceStatus;
    /**
     * the setters keep the caller's map itself, not a copy, so later changes to that map show
     * through the getters.
     */
    private Map<String, Object> discoveryComposite;
    private Map<String, Object> diskSpace;
    private Status refreshScope;
    private Status hystrix;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Status getServiceStatus() {
        return serviceStatus;
    }

    public void setServiceStatus(Status serviceStatus) {
        this.serviceStatus = serviceStatus;
    }

    public Map<String, Object> getDiscoveryComposite() {
        return discoveryComposite;
    }

    public void setDiscoveryComposite(Map<String, Object> discoveryComposite) {
        this.discoveryComposite = discoveryComposite;
    }

    public Map<String, Object> getDiskSpace() {
        return diskSpace;
    }

    public void setDiskSpace(Map<String, Object> diskSpace) {
        this.diskSpace = diskSpace;
    }

    public Status getRefreshScope() {
        return refreshScope;
    }

    public void setRefreshScope(Status refreshScope) {
        this.refreshScope = refreshScope;
    }

    public Status getHystrix() {
        return hystrix;
    }

    public void setHystrix(Status hystrix) {
        this.hystrix = hystrix;
    }
}
