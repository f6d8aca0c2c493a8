/*
 * Says how a lane rule combines its tag checks: all must match, or any.
 */
package com.tencent.cloud.tsf.lane.constant;

public enum RuleTagRelationship {
    RELEATION_AND,
    RELEATION_OR;
}
