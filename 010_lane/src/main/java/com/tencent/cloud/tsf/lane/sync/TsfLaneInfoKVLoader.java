/*
 * Keeps an in-memory copy of the lane definitions stored in Consul KV under the lane info prefix,
 * refreshed by a scheduled poll with a one second fixed delay. Each poll is a blocking Consul
 * query that parses every key's YAML value into a LaneInfo. It rebuilds two static snapshots:
 * lanes by id, and the primary object holding the lanes for which this application's group is an
 * entrance. Whether that primary list is empty decides whether TsfLaneRuleManager runs or stops
 * its rule polling.
 */
package com.tencent.cloud.tsf.lane.sync;

import com.ecwid.consul.SingleUrlParameters;
import com.ecwid.consul.UrlParameters;
import com.ecwid.consul.json.GsonFactory;
import com.ecwid.consul.transport.RawResponse;
import com.ecwid.consul.v1.QueryParams;
import com.ecwid.consul.v1.kv.model.GetValue;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.tsf.consul.TsfConsulClient;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.tsf.core.TsfContext;
import org.springframework.tsf.core.annotation.TsfScheduled;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

public class TsfLaneInfoKVLoader {

  private static final Logger logger = LoggerFactory.getLogger(TsfLaneInfoKVLoader.class);
  /**
   * Snapshot of lanes by lane id, swapped as a whole on each change so static readers always get
   * one complete version.
   */
  private static volatile Map<String, LaneInfo> LANE_INFO_MAP = Maps.newConcurrentMap();
  /**
   * Lanes whose entrance group is this application's group; null before the first load and after a
   * 404.
   */
  private static volatile TsfLanePrimary TSF_LANE_PRIMARY;
  private TsfConsulClient client;
  private Integer watchTime = 55;
  /**
   * Last Consul index seen; -1 makes the first query return at once, later queries block up to the
   * 55-second wait until the index moves.
   */
  private Long index = -1L;

  public TsfLaneInfoKVLoader(final TsfConsulClient client) {
    this.client = client;
  }

  @TsfScheduled(fixedDelay = 1000)
  public void syncLaneInfo() {

    String laneInfoPrefixKey = "/v1/kv/lane/info/";

    logger.trace("tsf lane info, consul kv key: {}", laneInfoPrefixKey);
    try {
      UrlParameters tokenParam = new SingleUrlParameters("token", TsfContext.getToken());
      UrlParameters recurseParam = new SingleUrlParameters("recurse");
      RawResponse response =
          client.consulRawClient().makeGetRequest(laneInfoPrefixKey, recurseParam, tokenParam,
              new QueryParams(watchTime, index));

      logger.trace("tsf lane info , response: {}", response);
      // An unchanged index means the blocking query timed out with no change, so the snapshots are
      // kept. For example, with index 42 stored, a reply carrying 42 is skipped.
      if (response.getConsulIndex() == null || index.equals(response.getConsulIndex())) {
        return;
      }
      index = response.getConsulIndex();
      if (response.getStatusCode() == 200) {
        if (response.getContent() != null) {
          List<LaneInfo> laneInfoList = parseResponse(response);

          // Build map data for store to local mem.
          Map<String, LaneInfo> tempMap = Maps.newConcurrentMap();
          TsfLanePrimary tempPrimary = new TsfLanePrimary();
          laneInfoList.forEach(laneInfo -> {

            // Example: if this application's group is g1 and a lane has groups {g1, entrance, lane
            // L1} and {g2, entrance, lane L2}, only L1 joins the primary list.
            laneInfo.getLaneGroupList().forEach(laneGroup -> {
              if (laneGroup.getGroupId() != null && laneGroup.getGroupId().equals(TsfContext.getGroupId())
                  && laneGroup.isEntrance()) {
                tempPrimary.getLaneIdList().add(laneGroup.getLaneId());
              }
            });

            // If two keys carry the same lane id, the later one in the response replaces the
            // earlier.
            tempMap.put(laneInfo.getLaneId(), laneInfo);
          });

          // Replace data in local mem
          TSF_LANE_PRIMARY = tempPrimary;
          // Both fields are assigned only after the new data is fully built, so readers never see
          // a half-filled map.
          LANE_INFO_MAP = tempMap;

          // Rule polling is needed only while this group is an entrance of some lane; starting
          // blocks on one rule fetch first.
          if(!TSF_LANE_PRIMARY.getLaneIdList().isEmpty()){
            TsfLaneRuleManager.startScheduleTask(true);
          }else{
            TsfLaneRuleManager.stopScheduleTask();
          }

          logger.info("tsf lane info, consul kv, value: {}", response.getContent());
        }
      } else if (response.getStatusCode() == 404) {
        // A 404 means no keys exist under the prefix, so every lane is dropped and callers of
        // getTsfLanePrimary can get null.
        TSF_LANE_PRIMARY = null;
        LANE_INFO_MAP.clear();
        TsfLaneRuleManager.stopScheduleTask();
      }
    } catch (Exception e) {
      logger.error("tsf lane info load error", e);
      try {
        // After a failure the poll thread sleeps, 60000 ms unless the consulErrorSleep system
        // property sets another number.
        String value = System.getProperty("consulErrorSleep", "60000");
        Thread.sleep(Long.valueOf(value));
      } catch (Exception e2) {
        logger.error("error in sleep, msg: " + e2.getMessage());
      }
    }
  }

  /**
   * Consul returns a JSON array of entries; each decoded value is read as YAML with the safe
   * constructor, written back out as JSON and bound to LaneInfo, ignoring unknown fields. An entry
   * that fails is logged and left out, so one bad key does not stop the others loading.
   */
  private List<LaneInfo> parseResponse(final RawResponse response) {

    Gson gson = GsonFactory.getGson();
    java.lang.reflect.Type type = new TypeToken<List<GetValue>>() {
    }.getType();
    List<GetValue> valueList = gson.fromJson(response.getContent(), type);

    Yaml yaml = new Yaml(new SafeConstructor());

    ObjectMapper mapper = new ObjectMapper();
    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    List<LaneInfo> laneInfoList = Lists.newArrayList();
    valueList.forEach(value -> {
      try {
        String jsonString = mapper.writeValueAsString(yaml.load(value.getDecodedValue()));
        laneInfoList.add(mapper.readValue(jsonString, new TypeReference<LaneInfo>() {
        }));
      } catch (Exception ex) {
        logger.error("tsf lane info load error, ex", ex);
      }
    });
    return laneInfoList;
  }

  public static LaneInfo getLaneInfo(final String laneId) {
    return LANE_INFO_MAP.get(laneId);
  }

  public static Map<String, LaneInfo> getLaneInfoMap() {
    return LANE_INFO_MAP;
  }

  public static TsfLanePrimary getTsfLanePrimary() {
    return TSF_LANE_PRIMARY;
  }
}
