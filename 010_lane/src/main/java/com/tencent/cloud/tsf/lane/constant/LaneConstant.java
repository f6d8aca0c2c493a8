/*
 * Holds the key of the system tag that carries a request's lane id.
 */
package com.tencent.cloud.tsf.lane.constant;

public class LaneConstant {
    public static final String TSF_SYSTEM_TAG_LANE = "lane";
}
