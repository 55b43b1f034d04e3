/*
 * Health states that MetricInfoAdapter assigns for the UP and DOWN strings.
 */
package com.obratix.ec.core.entity;

public enum Status {
    UP,
    DWON
}
