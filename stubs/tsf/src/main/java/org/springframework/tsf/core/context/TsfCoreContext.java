package org.springframework.tsf.core.context;

import java.util.ArrayList;
import java.util.List;

import org.springframework.tsf.core.entity.Tag;

/**
 * Stand-in for the TSF core's per-request context: the system tags this service sets, the system
 * tags received from the caller, and the request's custom (user-defined) tags.
 */
public class TsfCoreContext {

    private List<Tag> systemTags = new ArrayList<>();
    private final List<Tag> upstreamSystemTags = new ArrayList<>();
    private final List<Tag> customTags = new ArrayList<>();

    public List<Tag> getSystemTags() {
        return systemTags;
    }

    public void setSystemTags(List<Tag> systemTags) {
        this.systemTags = systemTags;
    }

    public List<Tag> getUpstreamSystemTags() {
        return upstreamSystemTags;
    }

    public List<Tag> getCustomTags() {
        return customTags;
    }
}
