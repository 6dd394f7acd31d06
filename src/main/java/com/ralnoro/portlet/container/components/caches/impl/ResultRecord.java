/*
 * Pairs a cached result with its absolute expiry in epoch milliseconds; EhCacheContentCache reads
 * both package-visible fields directly.
 */
package com.ralnoro.portlet.container.components.caches.impl;

import java.io.Serializable;

class ResultRecord implements Serializable {

    private static final long serialVersionUID = 4182915619063118771L;

    Serializable result;

    long expirationTime;

    public ResultRecord() {
    }

    public ResultRecord(Serializable result, long expirationTime) {
        this.result = result;
        this.expirationTime = expirationTime;
    }
}
