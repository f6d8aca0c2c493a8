/*
 * Reads and writes the lane id held as the "lane" system tag of the current TsfCoreContext, and
 * reads the lane id found among the upstream system tags.
 */
package com.tencent.cloud.tsf.lane.service;

import com.tencent.cloud.tsf.lane.constant.LaneConstant;

import java.util.List;
import java.util.Optional;

import org.springframework.tsf.core.context.TsfCoreContext;
import org.springframework.tsf.core.context.TsfCoreContextHolder;
import org.springframework.tsf.core.entity.Tag;

public class TsfLaneIdHolder {

    /**
     * Scans every tag, so if several lane tags exist the last one wins. Returns null when there is
     * none.
     */
    public static String getLaneId() {
        TsfCoreContext tsfCoreContext = TsfCoreContextHolder.get();
        List<Tag> systemTags = tsfCoreContext.getSystemTags();
        final String[] laneId = new String[1];
        systemTags.forEach(systemTag -> {
            if (systemTag.getKey().equals(LaneConstant.TSF_SYSTEM_TAG_LANE)) {
                laneId[0] = systemTag.getValue();
            }
        });
        return laneId[0];
    }

    /**
     * An existing lane tag has its value replaced in place; otherwise a new transitive tag is
     * appended. The list is then set back on the context.
     */
    public static void setLaneId(String laneId) {
        TsfCoreContext tsfCoreContext = TsfCoreContextHolder.get();
        Tag systemTag = new Tag(LaneConstant.TSF_SYSTEM_TAG_LANE, laneId, new Tag.ControlFlag[]{Tag.ControlFlag.TRANSITIVE});

        List<Tag> systemTags = tsfCoreContext.getSystemTags();
        Optional<Tag> optTag = systemTags.stream().filter(tag -> LaneConstant.TSF_SYSTEM_TAG_LANE.equals(tag.getKey())).findAny();

        if (optTag.isPresent()) {
            optTag.get().setValue(systemTag.getValue());
        } else {
            systemTags.add(systemTag);
        }

        tsfCoreContext.setSystemTags(systemTags);
    }

    /**
     * Uses the same last-wins scan as getLaneId, but over the context's upstream system tags.
     */
    public static String getUpstreamLaneId() {
        TsfCoreContext tsfCoreContext = TsfCoreContextHolder.get();
        List<Tag> systemTags = tsfCoreContext.getUpstreamSystemTags();
        final String[] laneId = new String[1];
        systemTags.forEach(systemTag -> {
            if (systemTag.getKey().equals(LaneConstant.TSF_SYSTEM_TAG_LANE)) {
                laneId[0] = systemTag.getValue();
            }
        });
        return laneId[0];
    }
}
