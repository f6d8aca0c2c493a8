// Stand-in model of the remote SQL service API (see DlcClient): only what the driver uses.
package com.tencentcloudapi.dlc.v20210125.models;

/** A column: its name and the service's type name (int, bigint, string, decimal(10,2), ...). */
public class Column {

    private final String name;
    private final String type;

    public Column(String name, String type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }
}
