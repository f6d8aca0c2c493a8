package com.tencent.tsf.discovery;

/**
 * Stand-in for TSF's Consul-backed Ribbon server list. The lane part only checks that this class is
 * on the class path, so the stand-in holds nothing.
 */
public class TsfServerList {
}
