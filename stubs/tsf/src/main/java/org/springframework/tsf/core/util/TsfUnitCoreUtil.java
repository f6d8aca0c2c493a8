package org.springframework.tsf.core.util;

/**
 * Stand-in for the TSF core's unit (cross-namespace) routing helper. This stand-in does no unit
 * routing, so no call is headed to another namespace.
 */
public class TsfUnitCoreUtil {

    public static boolean isTransToOtherNamespace() {
        return false;
    }
}
