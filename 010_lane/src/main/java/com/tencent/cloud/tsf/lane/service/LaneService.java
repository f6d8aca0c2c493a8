/*
 * Decides which lane a request belongs to and narrows server lists to that lane.
 * checkAndRecordLane matches lane rules of the primary lanes against the request's LANE-scene tags
 * and writes the first matching rule's lane id through TsfLaneIdHolder. filterServerList reads
 * that id back. It keeps servers whose TSF group is in the lane, or else servers belonging to no
 * lane. Lane and rule data come from static caches in TsfLaneInfoKVLoader and TsfLaneRuleManager,
 * and one shared instance is served by a lazily created holder.
 */
package com.tencent.cloud.tsf.lane.service;

import com.google.common.collect.Lists;
import com.netflix.loadbalancer.Server;
import com.tencent.cloud.tsf.lane.constant.RuleTagRelationship;
import com.tencent.cloud.tsf.lane.sync.LaneInfo;
import com.tencent.cloud.tsf.lane.sync.LaneRule;
import com.tencent.cloud.tsf.lane.sync.LaneRuleTag;
import com.tencent.cloud.tsf.lane.sync.TsfLaneInfoKVLoader;
import com.tencent.cloud.tsf.lane.sync.TsfLanePrimary;
import com.tencent.cloud.tsf.lane.sync.TsfLaneRuleManager;
import com.tencent.tsf.discovery.ConsulServer;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.tsf.core.TsfContextCore;
import org.springframework.tsf.core.entity.Tag;
import org.springframework.util.CollectionUtils;

public class LaneService {

    private static final Logger log = LoggerFactory.getLogger(LaneService.class);


    /**
     * The instance is created on the first getInstance call, and class initialization makes that
     * creation happen once even with concurrent callers.
     */
    private static class LaneServiceHolder {
        static final LaneService instance = new LaneService();
    }

    public static LaneService getInstance() {
        return LaneServiceHolder.instance;
    }

    /**
     * Returns an empty list rather than null when no primary-lane record is loaded, so callers
     * only need to test for emptiness.
     */
    public List<String> getPrimaryLaneIdList() {
        TsfLanePrimary tsfLanePrimary = TsfLaneInfoKVLoader.getTsfLanePrimary();
        if (tsfLanePrimary != null) {
            return tsfLanePrimary.getLaneIdList();
        } else {
            return Lists.newArrayList();
        }
    }

    /**
     * 1、如果没有主泳道，则继承上游设置的lane id
     * 2、否则根据泳道规则及RequestTag进行LaneId填充
     */
    public void checkAndRecordLane() {
        List<String> primaryLaneIdList = getPrimaryLaneIdList();
        if (CollectionUtils.isEmpty(primaryLaneIdList)) {
            String tsfUpstreamLane = TsfLaneIdHolder.getUpstreamLaneId();
            if (StringUtils.isNotEmpty(tsfUpstreamLane)) {
                TsfLaneIdHolder.setLaneId(tsfUpstreamLane);
            }
            return;
        }
        // Rules are kept only if their lane is a primary lane, grouped in primary-list order. A
        // duplicated primary id duplicates its rules.
        List<LaneRule> allLaneRuleList = getLaneRuleList();
        List<LaneRule> laneRuleList = Lists.newArrayList();
        primaryLaneIdList.forEach(primaryLaneId -> {
            allLaneRuleList.forEach(laneRule -> {
                if (laneRule.getLaneId().equals(primaryLaneId)) {
                    laneRuleList.add(laneRule);
                }
            });
        });
        // Primary lanes exist but none has rules, so no lane id is set and the upstream lane is
        // not inherited either.
        if (CollectionUtils.isEmpty(laneRuleList)) {
            return;
        }
        resortLaneRule(laneRuleList);
        for (LaneRule laneRule : laneRuleList) {
            if (checkRuleHit(laneRule)) {
                // The first hit in sorted order wins; if no rule hits, the lane id stays unset.
                TsfLaneIdHolder.setLaneId(laneRule.getLaneId());
                log.info("lane rule hit, laneRule = {}, laneId = {}", laneRule.getRuleId(), laneRule.getLaneId());
                return;
            }
        }
    }

    protected List<LaneRule> getLaneRuleList() {
        return TsfLaneRuleManager.getLaneRuleList();
    }

    /**
     * Sorts in place by ascending priority number, with newer createTime first on ties. For
     * example, (p2,t100), (p1,t50), (p1,t80) become (p1,t80), (p1,t50), (p2,t100).
     */
    protected static void resortLaneRule(final List<LaneRule> laneRuleList) {
        laneRuleList.sort((r1, r2) -> {
            if (r1.getPriority().equals(r2.getPriority())) {
                return Long.compare(r2.getCreateTime().getTime(), r1.getCreateTime().getTime());
            } else {
                return r1.getPriority().intValue() - r2.getPriority().intValue();
            }
        });
    }

    /**
     * A null or unknown relationship never hits. With an empty tag list, AND hits because allMatch
     * of nothing is true, while OR does not.
     */
    protected boolean checkRuleHit(final LaneRule laneRule) {
        List<LaneRuleTag> ruleTagList = laneRule.getRuleTagList();
        if (RuleTagRelationship.RELEATION_AND.equals(laneRule.getRuleTagRelationship())) {
            return ruleTagList.stream().allMatch(this::checkRuleTag);
        } else if (RuleTagRelationship.RELEATION_OR.equals(laneRule.getRuleTagRelationship())) {
            return ruleTagList.stream().anyMatch(this::checkRuleTag);
        }
        return false;
    }

    private boolean checkRuleTag(final LaneRuleTag ruleTag) {
        // A tag missing from the request yields null, which fails EQUAL and IN but satisfies
        // NOT_EQUAL and NOT_IN.
        String userDefinedTagValue = findUserDefinedTagValue(ruleTag.getTagName());
        return checkLaneRuleTagMatch(ruleTag.getTagValue(), ruleTag.getTagOperator(), userDefinedTagValue);
    }

    /**
     * 从request custom tags 当中寻找匹配用户定义的泳道路标的值
     */
    public String findUserDefinedTagValue(String tagField) {
        List<Tag> requestTagList = TsfContextCore.getCurrentTags(Tag.Scene.LANE);
        if (requestTagList != null && !CollectionUtils.isEmpty(requestTagList)) {
            for (Tag tag : requestTagList) {
                if (StringUtils.equals(tagField, tag.getKey())) {
                    return tag.getValue();
                }
            }
        }
        return null;
    }

    /**
     * IN and NOT_IN split the rule value on commas without trimming, so "a, b" holds " b" rather
     * than "b". REGEX must match the whole request value and fails when the value is null. An
     * unknown operator never matches.
     */
    public Boolean checkLaneRuleTagMatch(String laneTagValue, String laneTagOperator,
                                         String requestTagValue) {
        // == ; !=; in ; not in; reg
        if (StringUtils.equals(laneTagOperator, "EQUAL")) {
            return StringUtils.equals(laneTagValue, requestTagValue);
        } else if (StringUtils.equals(laneTagOperator, "NOT_EQUAL")) {
            return !StringUtils.equals(laneTagValue, requestTagValue);
        } else if (StringUtils.equals(laneTagOperator, "IN")) {
            List<String> laneTagValueList = Arrays.asList(laneTagValue.split(","));
            return laneTagValueList.contains(requestTagValue);
        } else if (StringUtils.equals(laneTagOperator, "NOT_IN")) {
            List<String> laneTagValueList = Arrays.asList(laneTagValue.split(","));
            return !laneTagValueList.contains(requestTagValue);
        } else if (StringUtils.equals(laneTagOperator, "REGEX")) {
            return requestTagValue != null && Pattern.matches(laneTagValue, requestTagValue);
        } else {
            return false;
        }
    }

    public List<Server> filterServerList(List<Server> originServerList) {
        //匹配染色集群服务列表
        List<Server> serverList = Lists.newArrayList();
        String laneId = TsfLaneIdHolder.getLaneId();
        if (StringUtils.isNotBlank(laneId)) {
            // A lane id with no loaded lane info falls through to lane-free selection.
            LaneInfo laneInfo = TsfLaneInfoKVLoader.getLaneInfo(laneId);
            if (laneInfo != null) {
                // The lane applies only if some Consul server's application and namespace metadata
                // equal those of one of the lane's groups. Otherwise the request is routed as
                // lane-free.
                boolean configMatch = originServerList.stream().anyMatch(server -> {
                    if (server instanceof ConsulServer) {
                        ConsulServer consulServer = (ConsulServer) server;
                        Map<String, String> metadata = consulServer.getMetadata();
                        String applicationId = metadata.get("TSF_APPLICATION_ID");
                        String namespaceId = metadata.get("TSF_NAMESPACE_ID");

                        return laneInfo.getLaneGroupList().stream()
                                .anyMatch(laneGroup -> laneGroup.getApplicationId().equals(applicationId) &&
                                        laneGroup.getNamespaceId().equals(namespaceId));
                    } else {
                        return false;
                    }
                });

                if (configMatch) {
                    // Keeps the Consul servers whose group id is one of the lane's groups and
                    // drops non-Consul servers. The result can be empty even though the lane
                    // matched.
                    originServerList.forEach(server -> {
                        if (server instanceof ConsulServer) {
                            ConsulServer consulServer = (ConsulServer) server;
                            Map<String, String> metadata = consulServer.getMetadata();
                            String groupId = metadata.get("TSF_GROUP_ID");
                            boolean groupMatch = laneInfo.getLaneGroupList().stream()
                                    .anyMatch(tsfLaneGroup -> groupId != null
                                            && groupId.equals(tsfLaneGroup.getGroupId()));
                            if (groupMatch) {
                                serverList.add(consulServer);
                            }
                        }
                    });

                    log.debug("lane take effect, laneId = {}. lane service list = {}", laneId, serverList);
                    return serverList;
                }
            }
        }

        // 查询是否可以走到无泳道
        Collection<LaneInfo> laneInfoList = TsfLaneInfoKVLoader.getLaneInfoMap().values();
        // With no lane info loaded at all, the original list is returned unchanged.
        if (!CollectionUtils.isEmpty(laneInfoList)) {
            // 过滤出无泳道集群列表，只要服务在泳道当中就不属于无泳道服务
            originServerList.forEach(server -> {
                if (server instanceof ConsulServer) {
                    ConsulServer consulServer = (ConsulServer) server;
                    Map<String, String> metadata = consulServer.getMetadata();
                    String groupId = metadata.get("TSF_GROUP_ID");

                    boolean isColor = TsfLaneInfoKVLoader.getLaneInfoMap().values().stream().anyMatch(laneInfo ->
                            laneInfo.getLaneGroupList().stream()
                                    .anyMatch(tsfLaneGroup -> groupId != null
                                            && groupId.equals(tsfLaneGroup.getGroupId())));
                    if (!isColor) {
                        serverList.add(consulServer);
                    }
                } else {
                    serverList.add(server);
                }
            });
            log.debug("lane take effect, lane colorless service list = {}", serverList);
            return serverList;
        }

        return originServerList;
    }

}
