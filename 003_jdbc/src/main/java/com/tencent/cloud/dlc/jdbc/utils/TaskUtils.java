package com.tencent.cloud.dlc.jdbc.utils;

/**
 * The kinds of task the service runs and where it puts their results.
 */
public final class TaskUtils {

    private TaskUtils() {
    }

    /**
     * The engine side that runs the SQL.
     */
    public enum TaskType {
        SQLTask,
        SparkSQLTask
    }

    /**
     * Where a query result is read from: files in the object store, or pages the service keeps.
     */
    public enum ResultType {
        COS,
        Service
    }
}
