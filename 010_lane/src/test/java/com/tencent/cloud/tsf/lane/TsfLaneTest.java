/*
 * Boots a non-web Spring Boot app with lanes enabled, pointed at a local ConsulKvServer that holds
 * lane infos under lane/info and YAML rules under lane/rule. It checks what the app loads, how a
 * request is coloured, how rule tags compare, which instances the lane balancer picks, and how KV
 * changes are picked up. colour simulates a request: it fills the thread's TsfCoreContext, runs
 * every ContextToHeaderInterceptor and then reads TsfLaneIdHolder. The KV server, the context and
 * the loaded lanes and rules are shared by all tests, so a test that changes KV puts the original
 * entries back and waits for them to reload.
 */
package com.tencent.cloud.tsf.lane;

import com.netflix.loadbalancer.ILoadBalancer;
import com.netflix.loadbalancer.Server;
import com.netflix.loadbalancer.ServerList;
import com.tencent.cloud.stub.consul.ConsulKvServer;
import com.tencent.cloud.tsf.lane.annotation.EnableTsfLane;
import com.tencent.cloud.tsf.lane.instrument.loadbalancer.TsfRibbonLaneLoadbalancer;
import com.tencent.cloud.tsf.lane.service.LaneService;
import com.tencent.cloud.tsf.lane.service.TsfLaneIdHolder;
import com.tencent.cloud.tsf.lane.sync.LaneRule;
import com.tencent.cloud.tsf.lane.sync.TsfLaneInfoKVLoader;
import com.tencent.cloud.tsf.lane.sync.TsfLaneRuleManager;
import com.tencent.tsf.discovery.ConsulServer;

import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.cloud.netflix.ribbon.RibbonClient;
import org.springframework.cloud.netflix.ribbon.SpringClientFactory;
import org.springframework.cloud.netflix.ribbon.StaticServerList;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.tsf.core.context.TsfCoreContext;
import org.springframework.tsf.core.context.TsfCoreContextHolder;
import org.springframework.tsf.core.entity.Tag;
import org.springframework.tsf.core.filter.ContextToHeaderInterceptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * An app with {@code @EnableTsfLane}, this instance in group-a (an entrance of lane-1 and lane-2),
 * lanes and rules served by the Consul KV stand-in.
 */
public class TsfLaneTest {

    /**
     * Built before start, and also used to restore lane-1 and lane-2 after tests that change them.
     */
    private static final String LANE_1 = lane("lane-1", true, "group-b");
    private static final String LANE_2 = lane("lane-2", true, "group-c");

    private static ConsulKvServer kv;
    private static ConfigurableApplicationContext ctx;

    /**
     * svc takes its server list from SvcServers instead of from discovery.
     */
    @SpringBootConfiguration
    @EnableAutoConfiguration
    @EnableTsfLane
    @RibbonClient(name = "svc", configuration = SvcServers.class)
    static class App {
    }

    /** Instances of app-b: one in each lane's group, one in no lane, and one not from Consul. */
    public static class SvcServers {
        @Bean
        public ServerList<Server> ribbonServerList() {
            return new StaticServerList<>(server(1002, "group-b"), server(1003, "group-c"),
                    server(1004, "group-d"), new Server("127.0.0.1", 1005));
        }
    }

    @BeforeClass
    public static void start() throws Exception {
        // Set before the context starts; it places this instance in group-a, the entrance group of
        // LANE_1 and LANE_2.
        System.setProperty("tsf_group_id", "group-a");
        System.setProperty("consulErrorSleep", "200");
        kv = new ConsulKvServer(0);
        kv.put("lane/info/lane-1", LANE_1);
        kv.put("lane/info/lane-2", LANE_2);
        // rule-and: lane-1, priority 2, and both user EQUAL alice and region IN gz,sh must hold.
        kv.put("lane/rule/rule-and", rule("rule-and", "lane-1", 2, "RELEATION_AND",
                "user EQUAL alice", "region IN gz,sh"));
        // rule-vip: lane-2, priority 1, so it is tried before rule-and.
        kv.put("lane/rule/rule-vip", rule("rule-vip", "lane-2", 1, "RELEATION_AND", "vip EQUAL yes"));
        // rule-or: lane-2, priority 3; either a user matching b.* or channel app is enough.
        kv.put("lane/rule/rule-or", rule("rule-or", "lane-2", 3, "RELEATION_OR",
                "user REGEX b.*", "channel EQUAL app"));
        // Would hit every request, but lane-3 is no lane this instance is an entrance of.
        kv.put("lane/rule/rule-other", rule("rule-other", "lane-3", 0, "RELEATION_AND"));
        // Points the app's Consul client at the local KV server's port.
        ctx = new SpringApplicationBuilder(App.class).web(WebApplicationType.NONE)
                .properties("spring.cloud.consul.host=127.0.0.1", "spring.cloud.consul.port=" + kv.getPort())
                .run();
        // Loading is polled for, so the tests begin only once all four rules are present.
        await(() -> ruleIds().size() == 4);
    }

    @AfterClass
    public static void stop() {
        if (ctx != null) {
            ctx.close();
        }
        if (kv != null) {
            kv.close();
        }
    }

    @Test
    public void loadsLaneInfosAndRulesFromConsulKv() {
        assertEquals(Set.of("lane-1", "lane-2"), TsfLaneInfoKVLoader.getLaneInfoMap().keySet());
        // Index 1, because lane puts this instance's group-a first and the app-b group second.
        assertEquals("group-b", TsfLaneInfoKVLoader.getLaneInfo("lane-1").getLaneGroupList().get(1).getGroupId());
        // Both lanes appear, since group-a is an entrance of each; the list goes into a set so
        // that order does not count.
        assertEquals(Set.of("lane-1", "lane-2"), new TreeSet<>(TsfLaneInfoKVLoader.getTsfLanePrimary().getLaneIdList()));
        // rule-other is loaded too, even though it never colours a request here.
        assertEquals(Set.of("rule-and", "rule-vip", "rule-or", "rule-other"), ruleIds());
    }

    @Test
    public void coloursRequestByFirstMatchingRuleAsLaneSystemTag() {
        // With user alice and region sh, rule-other is passed over and rule-vip lacks vip;
        // rule-and then matches both tags, giving lane-1.
        assertEquals("lane-1", colour(null, "user", "alice", "region", "sh"));
        // AND needs every tag; priority 1 beats 2; OR needs any one tag.
        assertNull(colour(null, "user", "alice", "region", "bj"));
        assertEquals("lane-2", colour(null, "user", "alice", "region", "gz", "vip", "yes"));
        assertEquals("lane-2", colour(null, "user", "bob"));
        // channel app alone satisfies rule-or's second tag, with no user tag at all.
        assertEquals("lane-2", colour(null, "channel", "app"));
    }

    @Test
    public void comparesRequestTagByEachOperator() {
        LaneService service = LaneService.getInstance();
        // The arguments are the rule value, the operator and the request's tag value; IN and
        // NOT_IN split the rule value at commas.
        assertTrue(service.checkLaneRuleTagMatch("a", "EQUAL", "a"));
        assertFalse(service.checkLaneRuleTagMatch("a", "EQUAL", "b"));
        assertTrue(service.checkLaneRuleTagMatch("a", "NOT_EQUAL", "b"));
        assertFalse(service.checkLaneRuleTagMatch("a", "NOT_EQUAL", "a"));
        assertTrue(service.checkLaneRuleTagMatch("a,b", "IN", "b"));
        assertFalse(service.checkLaneRuleTagMatch("a,b", "IN", "c"));
        assertTrue(service.checkLaneRuleTagMatch("a,b", "NOT_IN", "c"));
        assertFalse(service.checkLaneRuleTagMatch("a,b", "NOT_IN", "a"));
        assertTrue(service.checkLaneRuleTagMatch("v[0-9]+", "REGEX", "v12"));
        // A match inside the value is not enough: v[0-9]+ finds v12 inside xv12, yet the result is
        // false.
        assertFalse(service.checkLaneRuleTagMatch("v[0-9]+", "REGEX", "xv12"));
        // A null request value gives false rather than an exception.
        assertFalse(service.checkLaneRuleTagMatch("v[0-9]+", "REGEX", null));
        // An unknown operator gives false.
        assertFalse(service.checkLaneRuleTagMatch("a", "LIKE", "a"));
    }

    @Test
    public void balancerPicksOnlyLaneInstancesElseInstancesInNoLane() {
        // The balancer for svc comes from that client's own Ribbon context.
        ILoadBalancer balancer = ctx.getBean(SpringClientFactory.class).getLoadBalancer("svc");
        assertTrue(balancer instanceof TsfRibbonLaneLoadbalancer);
        // Colouring on this thread sets the lane that the picks below are expected to follow.
        colour(null, "user", "alice", "region", "sh");
        // lane-1 holds group-b, so only 1002 may be chosen.
        assertEquals(Set.of(1002), picks(balancer));
        colour(null, "user", "bob");
        assertEquals(Set.of(1003), picks(balancer));
        colour(null);
        // With no lane, only instances outside every lane can be picked: group-d's 1004, and 1005,
        // which has no group metadata at all.
        assertEquals(Set.of(1004, 1005), picks(balancer));
    }

    @Test
    public void picksUpChangesAndInheritsUpstreamLaneWhenNoEntrance() {
        kv.put("lane/rule/rule-dave", rule("rule-dave", "lane-1", 1, "RELEATION_AND", "user EQUAL dave"));
        // Waits until the new rule is loaded and wins for user dave.
        await(() -> "lane-1".equals(colour(null, "user", "dave")));

        kv.put("lane/info/lane-1", lane("lane-1", false, "group-b"));
        kv.put("lane/info/lane-2", lane("lane-2", false, "group-c"));
        // With no entrance group left, this instance is an entrance of no lane.
        await(() -> TsfLaneInfoKVLoader.getTsfLanePrimary().getLaneIdList().isEmpty());
        // No rule may colour the request now, so the upstream lane tag is passed on unchanged,
        // even for a lane that is not in KV.
        assertEquals("lane-9", colour("lane-9", "user", "alice", "region", "sh"));
        assertNull(colour(null, "user", "alice", "region", "sh"));

        // Restores KV to the state start left, since other tests expect four rules and two
        // entrance lanes, and JUnit does not fix test order.
        kv.delete("lane/rule/rule-dave");
        kv.put("lane/info/lane-1", LANE_1);
        kv.put("lane/info/lane-2", LANE_2);
        await(() -> TsfLaneInfoKVLoader.getTsfLanePrimary().getLaneIdList().size() == 2 && ruleIds().size() == 4);
    }

    @Test
    public void appliesLaneInfosWithoutGroupListOrGroupId() {
        // Adds a lane with an empty group list, which LaneInfo turns into an empty list, and a
        // lane whose only group names app-b but has no groupId.
        kv.put("lane/info/lane-3", "laneId: lane-3\nlaneGroupList:\n");
        kv.put("lane/info/lane-4", "laneId: lane-4\nlaneGroupList:\n  - {laneId: lane-4, applicationId: app-b, namespaceId: ns-1}\n");
        await(() -> TsfLaneInfoKVLoader.getLaneInfoMap().size() == 4);
        colour(null);
        // Neither lane may take app-b's instances away from requests in no lane: the picks stay
        // 1004 and 1005.
        assertEquals(Set.of(1004, 1005), picks(ctx.getBean(SpringClientFactory.class).getLoadBalancer("svc")));
        kv.delete("lane/info/lane-3");
        kv.delete("lane/info/lane-4");
        // Waits for the two lanes to be removed again before the next test runs.
        await(() -> TsfLaneInfoKVLoader.getLaneInfoMap().size() == 2);
    }

    /** One request: upstream lane and custom tags (name, value, ...), then the core's pre-header step. */
    private static String colour(String upstreamLane, String... tags) {
        // Clears whatever the previous call left in this thread's context.
        TsfCoreContextHolder.clear();
        TsfCoreContext context = TsfCoreContextHolder.get();
        if (upstreamLane != null) {
            // The upstream lane arrives as a transitive system tag named lane.
            context.getUpstreamSystemTags().add(new Tag("lane", upstreamLane, new Tag.ControlFlag[]{Tag.ControlFlag.TRANSITIVE}));
        }
        for (int i = 0; i < tags.length; i += 2) {
            context.getCustomTags().add(new Tag(tags[i], tags[i + 1], new Tag.ControlFlag[0]));
        }
        // Colouring happens in beforeContextToHeader, and every interceptor bean is run.
        ctx.getBeansOfType(ContextToHeaderInterceptor.class).values().forEach(ContextToHeaderInterceptor::beforeContextToHeader);
        return TsfLaneIdHolder.getLaneId();
    }

    private static Set<Integer> picks(ILoadBalancer balancer) {
        Set<Integer> ports = new TreeSet<>();
        // Makes six picks, so with two eligible servers both are expected to appear in the set.
        for (int i = 0; i < 6; i++) {
            ports.add(balancer.chooseServer(null).getPort());
        }
        return ports;
    }

    private static Set<String> ruleIds() {
        return TsfLaneRuleManager.getLaneRuleList().stream().map(LaneRule::getRuleId).collect(Collectors.toSet());
    }

    private static void await(BooleanSupplier condition) {
        // Polls every 50 ms for up to 15 s; an interrupt fails the test instead of being
        // swallowed.
        long deadline = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static ConsulServer server(int port, String group) {
        // The metadata gives each instance the application, namespace and group that the lane
        // groups name.
        return new ConsulServer("127.0.0.1", port,
                Map.of("TSF_APPLICATION_ID", "app-b", "TSF_NAMESPACE_ID", "ns-1", "TSF_GROUP_ID", group));
    }

    /** A lane of this instance's group-a (entrance or not) and one group of app-b. */
    private static String lane(String laneId, boolean entrance, String group) {
        // group-a is always first in the list and carries the entrance flag; the other group has
        // none.
        return "laneId: " + laneId + "\nlaneGroupList:\n"
                + "  - {laneId: " + laneId + ", groupId: group-a, applicationId: app-a, namespaceId: ns-1, entrance: " + entrance + "}\n"
                + "  - {laneId: " + laneId + ", groupId: " + group + ", applicationId: app-b, namespaceId: ns-1}\n";
    }

    /** A rule with tags written "name OPERATOR value". */
    private static String rule(String ruleId, String laneId, int priority, String relationship, String... tags) {
        // With no tags, ruleTagList is written as [] so that it reads as an empty list rather than
        // null; the create time is a fixed value.
        StringBuilder yaml = new StringBuilder("ruleId: " + ruleId + "\nlaneId: " + laneId + "\npriority: " + priority
                + "\ncreateTime: 2021-03-01 10:00:00\nruleTagRelationship: " + relationship + "\nruleTagList:"
                + (tags.length == 0 ? " []\n" : "\n"));
        for (String tag : tags) {
            // Splits at spaces, so a tag value must not contain one.
            String[] parts = tag.split(" ");
            // Values are single-quoted so that ones like gz,sh or b.* stay plain YAML strings.
            yaml.append("  - {tagName: ").append(parts[0]).append(", tagOperator: ").append(parts[1])
                    .append(", tagValue: '").append(parts[2]).append("'}\n");
        }
        return yaml.toString();
    }
}
