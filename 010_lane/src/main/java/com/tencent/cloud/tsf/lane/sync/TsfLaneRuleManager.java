/*
 * Owns the current lane rules and the scheduled task that refreshes them. The constructor stores
 * the scheduler and Consul client in static fields, so it must run before startScheduleTask is
 * called. TsfLaneInfoKVLoader starts or stops the task, and TsfLaneRuleKVLoader writes the rules
 * through refreshLaneRuleList and clearLaneRuleList.
 */
package com.tencent.cloud.tsf.lane.sync;

import com.tencent.tsf.consul.TsfConsulClient;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ScheduledFuture;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.TaskScheduler;

public class TsfLaneRuleManager {

  private static ScheduledFuture<?> SCHEDULED_FUTURE = null;
  private static final Logger logger = LoggerFactory.getLogger(TsfLaneRuleManager.class);

  private static TaskScheduler taskScheduler;
  private static volatile List<LaneRule> LANE_RULE_LIST = Collections.emptyList();
  private static TsfConsulClient client;

  public TsfLaneRuleManager(final TaskScheduler taskScheduler, final TsfConsulClient client) {
    TsfLaneRuleManager.taskScheduler = taskScheduler;
    TsfLaneRuleManager.client = client;
  }

  /**
   * Does nothing if a task already exists, so repeated calls from each lane info change schedule
   * only one poller.
   */
  public static void startScheduleTask(boolean blockGet) {
    if (SCHEDULED_FUTURE != null) {
      return;
    }
    logger.info("start tsf lane rule fetch data schedule task");
    SCHEDULED_FUTURE = taskScheduler.scheduleWithFixedDelay(new TsfLaneRuleKVLoader(client), 1000);

    // The scheduled loader first runs after its delay; blockGet also fetches once in the calling
    // thread so rules exist on return.
    if (blockGet) {
      // Active refresh
      new TsfLaneRuleKVLoader(client).execute();
    }
  }

  public static void stopScheduleTask() {
    if (SCHEDULED_FUTURE != null) {
      // Cancels with interrupt, which can cut short a running blocking query or error sleep.
      SCHEDULED_FUTURE.cancel(true);
    }
    SCHEDULED_FUTURE = null;
  }

  public static List<LaneRule> getLaneRuleList() {
    return LANE_RULE_LIST;
  }

  public static void refreshLaneRuleList(final List<LaneRule> laneRuleList) {
    LANE_RULE_LIST = laneRuleList;
  }

  public static void clearLaneRuleList() {
    LANE_RULE_LIST = Collections.emptyList();
  }
}
