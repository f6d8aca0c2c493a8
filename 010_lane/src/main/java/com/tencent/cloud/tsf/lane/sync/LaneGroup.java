package com.tencent.cloud.tsf.lane.sync;

/**
 * A deployment group in a lane, named by its application and namespace. An entrance group colours
 * the requests it sends by the lane rules.
 */
public class LaneGroup {

  private String laneId;
  private String groupId;
  private String applicationId;
  private String namespaceId;
  private boolean entrance;

  public String getLaneId() {
    return laneId;
  }

  public void setLaneId(final String laneId) {
    this.laneId = laneId;
  }

  public String getGroupId() {
    return groupId;
  }

  public void setGroupId(final String groupId) {
    this.groupId = groupId;
  }

  public String getApplicationId() {
    return applicationId;
  }

  public void setApplicationId(final String applicationId) {
    this.applicationId = applicationId;
  }

  public String getNamespaceId() {
    return namespaceId;
  }

  public void setNamespaceId(final String namespaceId) {
    this.namespaceId = namespaceId;
  }

  public boolean isEntrance() {
    return entrance;
  }

  public void setEntrance(final boolean entrance) {
    this.entrance = entrance;
  }
}
