/*
 * Constant version string and bundle name for the client worker.
 */
package com.tencent.cloud.task.sdk.client.constants;

public interface Bundle {
    String Version = "1.0.0-SNAPSHOT";
    String BundleName = "Task-Client-Worker";
}
