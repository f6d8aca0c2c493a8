/*
 * Task kinds the client can run; JAVA is the only one.
 */
package com.tencent.cloud.task.sdk.client.constants;

public enum TaskType {
    /**
     * java
     */
    JAVA;

    /**
     * Matches names ignoring case, e.g. "java" gives JAVA; null or an unknown name gives null.
     */
    public static TaskType getTaskType(String taskType) {
        for (TaskType type : TaskType.values()) {
            if (type.name().equalsIgnoreCase(taskType)) {
                return type;
            }
        }
        return null;
    }
}
