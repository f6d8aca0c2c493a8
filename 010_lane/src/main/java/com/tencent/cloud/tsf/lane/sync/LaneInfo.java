package com.tencent.cloud.tsf.lane.sync;

import com.google.common.collect.Lists;

import java.util.List;

/**
 * One lane as stored under the lane/info prefix: its id and the deployment groups that belong to
 * it. The group list starts empty.
 */
public class LaneInfo {

  private String laneId;
  private List<LaneGroup> laneGroupList = Lists.newArrayList();

  public String getLaneId() {
    return laneId;
  }

  public void setLaneId(final String laneId) {
    this.laneId = laneId;
  }

  public List<LaneGroup> getLaneGroupList() {
    return laneGroupList;
  }

  public void setLaneGroupList(final List<LaneGroup> laneGroupList) {
    // A value with an empty group list key gives null here; the lane then has no groups.
    this.laneGroupList = laneGroupList == null ? Lists.newArrayList() : laneGroupList;
  }
}
