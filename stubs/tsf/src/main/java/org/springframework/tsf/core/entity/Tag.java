package org.springframework.tsf.core.entity;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

/**
 * Stand-in for the TSF core's request tag: a key and value with control flags saying how the tag
 * travels, such as {@link ControlFlag#TRANSITIVE} for one handed on to downstream calls.
 */
public class Tag {

    public enum ControlFlag {
        /** The tag is passed on to downstream calls. */
        TRANSITIVE
    }

    /** The feature a set of custom tags is read for. */
    public enum Scene {
        LANE
    }

    private final String key;
    private String value;
    private final Set<ControlFlag> flags = EnumSet.noneOf(ControlFlag.class);

    public Tag(String key, String value, ControlFlag[] flags) {
        this.key = key;
        this.value = value;
        this.flags.addAll(Arrays.asList(flags));
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Set<ControlFlag> getFlags() {
        return flags;
    }
}
