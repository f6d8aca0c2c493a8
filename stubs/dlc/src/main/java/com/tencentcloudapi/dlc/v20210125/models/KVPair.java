// Stand-in model of the remote SQL service API (see DlcClient): only what the driver uses.
package com.tencentcloudapi.dlc.v20210125.models;

/** One engine setting: a key and its value. */
public class KVPair {

    private String key;
    private String value;

    public KVPair(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
