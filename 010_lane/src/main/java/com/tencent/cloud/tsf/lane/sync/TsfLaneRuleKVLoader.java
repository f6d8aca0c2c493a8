/*
 * Polls Consul KV under the lane rule prefix and hands the parsed rules to TsfLaneRuleManager. It
 * runs as a Runnable on the manager's scheduler and is also called directly through execute for an
 * immediate fetch. Each call is one blocking Consul query. Each key's YAML value becomes a
 * LaneRule, and the whole list replaces the rules held by the manager.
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
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.tsf.consul.TsfConsulClient;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.tsf.core.TsfContext;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

public class TsfLaneRuleKVLoader implements Runnable {

  private static final Logger logger = LoggerFactory.getLogger(TsfLaneRuleKVLoader.class);
  private TsfConsulClient client;
  private Integer watchTime = 55;
  /**
   * Kept per instance, so every new loader starts at -1 and does a full, non-blocking first fetch.
   */
  private Long index = -1L;

  public TsfLaneRuleKVLoader(final TsfConsulClient client) {
    this.client = client;
  }


  public void execute() {

    String laneRulePrefixKey = "/v1/kv/lane/rule/";

    logger.trace("tsf lane rule, consul kv key: {}", laneRulePrefixKey);
    try {
      UrlParameters tokenParam = new SingleUrlParameters("token", TsfContext.getToken());
      UrlParameters recurseParam = new SingleUrlParameters("recurse");
      RawResponse response =
          client.consulRawClient().makeGetRequest(laneRulePrefixKey, recurseParam, tokenParam,
              new QueryParams(watchTime, index));

      logger.trace("tsf lane rule , response: {}", response);
      // A null or unchanged index means nothing changed while the query waited, so the current
      // rules are left in place.
      if (response.getConsulIndex() == null || index.equals(response.getConsulIndex())) {
        return;
      }
      index = response.getConsulIndex();
      if (response.getStatusCode() == 200) {
        if (response.getContent() != null) {
          // The new list replaces the old one as a whole rather than being merged into it.
          TsfLaneRuleManager.refreshLaneRuleList(parseResponse(response));
          logger.info("tsf lane rule, consul kv, value: {}", response.getContent());
        }
      } else if (response.getStatusCode() == 404) {
        // With no rule keys left, the manager falls back to an empty list, not null.
        TsfLaneRuleManager.clearLaneRuleList();
      }
    } catch (Exception e) {
      // Any failure, including an interrupt when the task is cancelled, is logged here and
      // followed by the configured sleep.
      logger.error("tsf lane rule load error", e);
      try {
        String value = System.getProperty("consulErrorSleep", "60000");
        Thread.sleep(Long.valueOf(value));
      } catch (Exception e2) {
        logger.error("error in sleep, msg: " + e2.getMessage());
      }
    }
  }

  /**
   * Parses the same way as the lane info loader: YAML to JSON to LaneRule, skipping and logging
   * any entry that fails.
   */
  private List<LaneRule> parseResponse(final RawResponse response) {

    Gson gson = GsonFactory.getGson();
    java.lang.reflect.Type type = new TypeToken<List<GetValue>>() {
    }.getType();
    List<GetValue> valueList = gson.fromJson(response.getContent(), type);

    Yaml yaml = new Yaml(new SafeConstructor());

    ObjectMapper mapper = new ObjectMapper();
    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    List<LaneRule> laneRuleList = Lists.newArrayList();
    valueList.forEach(value -> {
      try {
        String jsonString = mapper.writeValueAsString(yaml.load(value.getDecodedValue()));
        laneRuleList.add(mapper.readValue(jsonString, new TypeReference<LaneRule>() {
        }));
      } catch (Exception ex) {
        logger.error("tsf lane rule load error, ex", ex);
      }
    });

    return laneRuleList;
  }

  @Override
  public void run() {
    // Lets the task scheduler run the same fetch that a direct execute call does.
    execute();
  }
}
