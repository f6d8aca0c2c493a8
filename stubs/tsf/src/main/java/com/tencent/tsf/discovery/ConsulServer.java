package com.tencent.tsf.discovery;

import com.netflix.loadbalancer.Server;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for TSF's Ribbon server of a Consul service instance: a host and port with the metadata
 * the instance registered (such as TSF_APPLICATION_ID, TSF_NAMESPACE_ID and TSF_GROUP_ID).
 */
public class ConsulServer extends Server {

    private final Map<String, String> metadata;

    public ConsulServer(String host, int port, Map<String, String> metadata) {
        super(host, port);
        this.metadata = Collections.unmodifiableMap(new HashMap<>(metadata));
    }

    public Map<String, String> getMetadata() {
        return metadata;
    }
}
