// Stand-in model of the remote SQL service API (see DlcClient): only what the driver uses.
package com.tencentcloudapi.dlc.v20210125.models;

/** A SQL task to run, with the session it runs in. */
public class TaskRequest {

    private String sql;
    private String taskType;
    private String resultType;
    private String catalog;
    private String database;
    private String dataEngineName;
    private KVPair[] config;

    public String getSql() {
        return sql;
    }

    public void setSql(String sql) {
        this.sql = sql;
    }

    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }

    /** "COS": the result is written to the object store; otherwise the service keeps it. */
    public String getResultType() {
        return resultType;
    }

    public void setResultType(String resultType) {
        this.resultType = resultType;
    }

    public String getCatalog() {
        return catalog;
    }

    public void setCatalog(String catalog) {
        this.catalog = catalog;
    }

    public String getDatabase() {
        return database;
    }

    public void setDatabase(String database) {
        this.database = database;
    }

    public void setDataEngineName(String dataEngineName) {
        this.dataEngineName = dataEngineName;
    }

    public void setConfig(KVPair[] config) {
        this.config = config;
    }
}
