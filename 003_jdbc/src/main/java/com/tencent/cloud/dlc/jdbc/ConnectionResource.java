/*
 * Turns a connection URL and a Properties object into one ordered map of settings and serves typed
 * getters with defaults from it. The constructor checks the prefix, splits the endpoint off at the
 * first '?', and URL-decodes each name=value pair. It then lays the Properties over those pairs,
 * replacing URL values of the same name. The getters read the map without checking values, and
 * engine settings are the entries whose names start with engineConfig.
 */
package com.tencent.cloud.dlc.jdbc;

import com.tencentcloudapi.dlc.v20210125.models.KVPair;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The settings of a connection, read from a URL of the form
 * {@code jdbc:dlc:<endpoint>[?name=value[&name=value]...]} (values URL-encoded) and from the
 * connection Properties, which win over the URL. Names: see {@link #NAMES}; each
 * {@code engineConfig.<key>=<value>} gives one engine setting.
 */
public class ConnectionResource {

    public static final String URL_PREFIX = "jdbc:dlc:";
    public static final String ENGINE_CONFIG_PREFIX = "engineConfig.";

    /** Setting names and what they are. */
    public static final String[][] NAMES = {
            {"secretId", "secret id of the account"},
            {"secretKey", "secret key of the account"},
            {"token", "token of temporary credentials"},
            {"region", "region of the service"},
            {"database", "database the SQL runs in"},
            {"datasourceConnectionName", "catalog (datasource connection) the SQL runs in"},
            {"dataEngineName", "data engine that runs the SQL"},
            {"subUin", "sub-account the SQL runs as"},
            {"taskType", "SQLTask (default) or SparkSQLTask"},
            {"resultType", "Service (default): rows paged from the service; COS: rows read from the object store"},
            {"charset", "charset, default UTF-8"},
            {"logConfFile", "log configuration file"},
            {"enableDlcLogger", "true to log through SLF4J, default false"},
            {"disableConnSetting", "true to send no database, catalog or engine config with the SQL, default false"},
    };

    private final String endpoint;
    /**
     * Holds the URL parameters in URL order, then any new property names. Replacing a value keeps
     * its first position, and that order is the order getEngineConfig returns.
     */
    private final Map<String, String> values = new LinkedHashMap<>();

    public ConnectionResource(String url, Properties info) throws SQLException {
        if (url == null || !url.startsWith(URL_PREFIX)) {
            throw new SQLException("not a DLC JDBC URL: " + url);
        }
        // For "jdbc:dlc:host?region=r", rest is "host?region=r", query is 4 and the endpoint is
        // "host".
        String rest = url.substring(URL_PREFIX.length());
        int query = rest.indexOf('?');
        endpoint = query < 0 ? rest : rest.substring(0, query);
        if (endpoint.isEmpty()) {
            throw new SQLException("the URL must name the endpoint: " + URL_PREFIX + "<endpoint>[?name=value&...]");
        }
        // A URL ending in a bare "?" has nothing after it and yields no parameters.
        if (query >= 0 && query < rest.length() - 1) {
            // split drops trailing empty strings, so "a=1&" is accepted. "a=1&&b=2" gives an empty
            // pair, which fails the check below.
            for (String pair : rest.substring(query + 1).split("&")) {
                int eq = pair.indexOf('=');
                // eq <= 0 rejects a pair with no '=' and one with an empty name such as "=x";
                // "name=" is kept with an empty value.
                if (eq <= 0) {
                    throw new SQLException("bad URL parameter \"" + pair + "\", expected name=value");
                }
                // Only the value is decoded, with '+' turning into a space; if a name repeats, its
                // last value stays.
                values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        // Properties are applied last, so they replace URL values of the same name.
        if (info != null) {
            for (String name : info.stringPropertyNames()) {
                values.put(name, info.getProperty(name));
            }
        }
    }

    /**
     * @return what {@link java.sql.Driver#getPropertyInfo} answers for these settings
     */
    public DriverPropertyInfo[] getPropertyInfo() {
        // Gives one entry per row of NAMES, holding the raw value or null. Getter defaults such as
        // SQLTask or UTF-8 are not reported here.
        DriverPropertyInfo[] result = new DriverPropertyInfo[NAMES.length];
        for (int i = 0; i < NAMES.length; i++) {
            result[i] = new DriverPropertyInfo(NAMES[i][0], values.get(NAMES[i][0]));
            result[i].description = NAMES[i][1];
        }
        return result;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public String getSecretId() {
        return values.get("secretId");
    }

    public String getSecretKey() {
        return values.get("secretKey");
    }

    public String getToken() {
        return values.get("token");
    }

    public String getRegion() {
        return values.get("region");
    }

    public String getDatabaseName() {
        return values.get("database");
    }

    public String getDatasourceConnectionName() {
        return values.get("datasourceConnectionName");
    }

    public String getDataEngineName() {
        return values.get("dataEngineName");
    }

    public String getSubUin() {
        return values.get("subUin");
    }

    public String getTaskType() {
        return values.getOrDefault("taskType", "SQLTask");
    }

    public String getResultType() {
        return values.getOrDefault("resultType", "Service");
    }

    public String getCharset() {
        return values.getOrDefault("charset", "UTF-8");
    }

    public String getLogConfFile() {
        return values.get("logConfFile");
    }

    public boolean isEnableDlcLogger() {
        // parseBoolean gives true only for "true" in any letter case; a missing or different value
        // gives false.
        return Boolean.parseBoolean(values.get("enableDlcLogger"));
    }

    public boolean isDisableConnSetting() {
        return Boolean.parseBoolean(values.get("disableConnSetting"));
    }

    /**
     * An entry engineConfig.spark.x=1 becomes the pair spark.x and 1. With no such entry the
     * result is null, not an empty array.
     */
    public KVPair[] getEngineConfig() {
        List<KVPair> config = new ArrayList<>();
        for (Map.Entry<String, String> e : values.entrySet()) {
            if (e.getKey().startsWith(ENGINE_CONFIG_PREFIX)) {
                config.add(new KVPair(e.getKey().substring(ENGINE_CONFIG_PREFIX.length()), e.getValue()));
            }
        }
        return config.isEmpty() ? null : config.toArray(new KVPair[0]);
    }
}
