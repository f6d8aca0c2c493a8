// Stand-in model of the remote SQL service API (see DlcClient): only what the driver uses.
package com.tencentcloudapi.dlc.v20210125.models;

import java.util.List;

/** The state of a task and, once it succeeded, what its result is. */
public class TaskInfo {

    public static final String RUNNING = "RUNNING";
    public static final String SUCCEEDED = "SUCCEEDED";
    public static final String FAILED = "FAILED";

    private final String taskId;
    private String state = RUNNING;
    private String errorMessage;
    private long affectedRows;
    private List<Column> columns;
    private String outputPath;

    public TaskInfo(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public long getAffectedRows() {
        return affectedRows;
    }

    public void setAffectedRows(long affectedRows) {
        this.affectedRows = affectedRows;
    }

    /** The result columns of a query, null for a statement that returns no rows. */
    public List<Column> getColumns() {
        return columns;
    }

    public void setColumns(List<Column> columns) {
        this.columns = columns;
    }

    /** For an object-store result, where it is written: {@code cosn://<bucket>/<prefix>/}. */
    public String getOutputPath() {
        return outputPath;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }
}
