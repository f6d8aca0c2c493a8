package org.springframework.tsf.core;

import java.util.ArrayList;
import java.util.List;

import org.springframework.tsf.core.context.TsfCoreContextHolder;
import org.springframework.tsf.core.entity.Tag;

/**
 * Stand-in for the TSF core's access to the current request's custom tags. Every custom tag applies
 * to every scene here.
 */
public class TsfContextCore {

    public static List<Tag> getCurrentTags(Tag.Scene scene) {
        return new ArrayList<>(TsfCoreContextHolder.get().getCustomTags());
    }
}
