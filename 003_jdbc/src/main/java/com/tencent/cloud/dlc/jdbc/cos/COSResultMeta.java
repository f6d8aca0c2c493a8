package com.tencent.cloud.dlc.jdbc.cos;

import java.util.List;

/**
 * The query-result metadata file {@code <prefix>/meta/result.meta.json}, for example
 * {@code {"columns":[{"name":"id","type":"int"},{"name":"name","type":"string"}]}}.
 */
public class COSResultMeta {

    private List<Column> columns;

    public List<Column> getColumns() {
        return columns;
    }

    /**
     * One result column: its name and its type name as the service writes it (int, bigint, string,
     * decimal(10,2), timestamp, ...).
     */
    public static class Column {
        private String name;
        private String type;

        public Column() {
        }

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
}
