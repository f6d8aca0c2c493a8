package com.tencent.cloud.tsf.lane.sync;

import com.google.common.collect.Lists;
import com.tencent.cloud.tsf.lane.constant.RuleTagRelationship;

import java.util.Date;
import java.util.List;

/**
 * A colouring rule as stored under the lane/rule prefix: a request whose custom tags satisfy the
 * rule's tags (all or any, by the relationship) is put in the rule's lane. A lower priority number
 * is tried first. The tag list starts empty.
 */
public class LaneRule {

  private String ruleId;
  private String laneId;
  private Integer priority;
  private Date createTime;
  private RuleTagRelationship ruleTagRelationship;
  private List<LaneRuleTag> ruleTagList = Lists.newArrayList();

  public String getRuleId() {
    return ruleId;
  }

  public void setRuleId(final String ruleId) {
    this.ruleId = ruleId;
  }

  public String getLaneId() {
    return laneId;
  }

  public void setLaneId(final String laneId) {
    this.laneId = laneId;
  }

  public Integer getPriority() {
    return priority;
  }

  public void setPriority(final Integer priority) {
    this.priority = priority;
  }

  public Date getCreateTime() {
    return createTime;
  }

  public void setCreateTime(final Date createTime) {
    this.createTime = createTime;
  }

  public RuleTagRelationship getRuleTagRelationship() {
    return ruleTagRelationship;
  }

  public void setRuleTagRelationship(final RuleTagRelationship ruleTagRelationship) {
    this.ruleTagRelationship = ruleTagRelationship;
  }

  public List<LaneRuleTag> getRuleTagList() {
    return ruleTagList;
  }

  public void setRuleTagList(final List<LaneRuleTag> ruleTagList) {
    this.ruleTagList = ruleTagList;
  }
}
