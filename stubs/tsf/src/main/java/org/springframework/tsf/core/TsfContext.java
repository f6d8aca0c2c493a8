package org.springframework.tsf.core;

/**
 * Stand-in for the TSF core's deployment facts of this instance, read from the system property or
 * else the environment variable of the same name: {@code tsf_token} (the Consul ACL token) and
 * {@code tsf_group_id} (the deployment group).
 */
public class TsfContext {

    public static String getToken() {
        return get("tsf_token");
    }

    public static String getGroupId() {
        return get("tsf_group_id");
    }

    private static String get(String name) {
        return System.getProperty(name, System.getenv(name));
    }
}
