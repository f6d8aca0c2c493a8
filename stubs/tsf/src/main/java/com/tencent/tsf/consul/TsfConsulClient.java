package com.tencent.tsf.consul;

import com.ecwid.consul.v1.ConsulClient;
import com.ecwid.consul.v1.ConsulRawClient;

/**
 * Stand-in for TSF's Consul client: a Consul client bound to one agent host and port that also
 * hands out its raw HTTP client for direct KV requests.
 */
public class TsfConsulClient extends ConsulClient {

    private final ConsulRawClient rawClient;

    public TsfConsulClient(String host, int port) {
        this(new ConsulRawClient(host, port));
    }

    private TsfConsulClient(ConsulRawClient rawClient) {
        super(rawClient);
        this.rawClient = rawClient;
    }

    public ConsulRawClient consulRawClient() {
        return rawClient;
    }
}
