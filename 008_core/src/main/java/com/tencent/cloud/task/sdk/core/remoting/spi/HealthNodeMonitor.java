/*
 * Supplies the current list of healthy node identifiers as strings.
 */
package com.tencent.cloud.task.sdk.core.remoting.spi;

import java.util.List;

public interface HealthNodeMonitor {
    List<String> getHealthNodes();
}
