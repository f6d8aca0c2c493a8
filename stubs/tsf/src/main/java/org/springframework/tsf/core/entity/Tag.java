package org.springframework.tsf.core.entity;

/**
 * Stand-in for the TSF core's request tag: a key and value. Its control flags (such as
 * {@link ControlFlag#TRANSITIVE} for one handed on to downstream calls) are not kept, as this
 * stand-in hands no tag on.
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

    public Tag(String key, String value, ControlFlag[] flags) {
        this.key = key;
        this.value = value;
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
}
