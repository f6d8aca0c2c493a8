package com.tencent.cloud.tsf.lane.sync;

/**
 * One condition of a lane rule: the request's custom tag of this name compared with the value by
 * the operator (EQUAL, NOT_EQUAL, IN, NOT_IN or REGEX).
 */
public class LaneRuleTag {

  private String tagName;
  private String tagOperator;
  private String tagValue;

  public String getTagName() {
    return tagName;
  }

  public void setTagName(final String tagName) {
    this.tagName = tagName;
  }

  public String getTagOperator() {
    return tagOperator;
  }

  public void setTagOperator(final String tagOperator) {
    this.tagOperator = tagOperator;
  }

  public String getTagValue() {
    return tagValue;
  }

  public void setTagValue(final String tagValue) {
    this.tagValue = tagValue;
  }
}
