/*
 * Holds the ids of the lanes for which this application's group is an entrance; it starts with an
 * empty, mutable list.
 */
package com.tencent.cloud.tsf.lane.sync;

import com.google.common.collect.Lists;

import java.util.List;

public class TsfLanePrimary {

  private List<String> laneIdList;

  public TsfLanePrimary() {
    this.laneIdList = Lists.newArrayList();
  }

  public List<String> getLaneIdList() {
    return laneIdList;
  }

  public void setLaneIdList(final List<String> laneIdList) {
    this.laneIdList = laneIdList;
  }
}
