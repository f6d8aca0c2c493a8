// Stand-in for the API client of the remote SQL service. The service is played in-process: each
// endpoint has its own embedded H2 database (its one catalog) that runs the tasks' SQL, and results
// are kept in memory, or written as meta/result.meta.json plus CSV data files into the object-store
// stand-in (stub-cos) of the client's region. Credentials are not checked.
package com.tencentcloudapi.dlc.v20210125;

import com.google.gson.Gson;
import com.qcloud.cos.COSClient;
import com.qcloud.cos.model.ObjectMetadata;
import com.qcloud.cos.model.PutObjectRequest;
import com.tencentcloudapi.dlc.v20210125.models.Column;
import com.tencentcloudapi.dlc.v20210125.models.ResultPage;
import com.tencentcloudapi.dlc.v20210125.models.TaskInfo;
import com.tencentcloudapi.dlc.v20210125.models.TaskRequest;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class DlcClient {

    /** The bucket object-store results are written to, under {@code <taskId>/}. */
    public static final String RESULT_BUCKET = "dlc-results";
    private static final int ROWS_PER_FILE = 1000;
    private static final Map<String, TaskInfo> TASKS = new ConcurrentHashMap<>();
    private static final Map<String, List<String[]>> RESULTS = new ConcurrentHashMap<>();

    private final String h2Url;
    private final COSClient cosClient;

    /**
     * Takes the keys, region and endpoint directly, whereas the SDK's DlcClient is built from a
     * Credential, a region and optionally a ClientProfile that holds the endpoint.
     */
    public DlcClient(String secretId, String secretKey, String token, String region, String endpoint) {
        String name = endpoint == null || endpoint.isEmpty() ? "dlc" : endpoint.replaceAll("[^A-Za-z0-9]", "_");
        this.h2Url = "jdbc:h2:mem:" + name + ";DB_CLOSE_DELAY=-1;DATABASE_TO_LOWER=TRUE";
        this.cosClient = new COSClient(region);
    }

    /** Runs the task's SQL and returns its id; a failing SQL gives a FAILED task, not an exception. */
    public String createTask(TaskRequest request) {
        // The SQL runs to completion within this call, so the task is already SUCCEEDED or FAILED
        // when its id returns, whereas the service runs tasks asynchronously and callers poll for
        // their state.
        TaskInfo info = new TaskInfo(UUID.randomUUID().toString());
        TASKS.put(info.getTaskId(), info);
        try (Connection c = open(request.getCatalog()); Statement st = c.createStatement()) {
            if (request.getDatabase() != null) {
                c.setSchema(request.getDatabase());
            }
            boolean cos = "COS".equals(request.getResultType());
            if (cos) {
                info.setOutputPath("cosn://" + RESULT_BUCKET + "/" + info.getTaskId() + "/");
            }
            if (st.execute(request.getSql())) {
                List<String[]> rows = new ArrayList<>();
                try (ResultSet rs = st.getResultSet()) {
                    ResultSetMetaData md = rs.getMetaData();
                    List<Column> columns = new ArrayList<>();
                    for (int i = 1; i <= md.getColumnCount(); i++) {
                        columns.add(new Column(md.getColumnLabel(i),
                                typeName(md.getColumnType(i), md.getPrecision(i), md.getScale(i))));
                    }
                    info.setColumns(columns);
                    while (rs.next()) {
                        String[] row = new String[columns.size()];
                        for (int i = 0; i < row.length; i++) {
                            row[i] = md.getColumnType(i + 1) == Types.BOOLEAN && rs.getString(i + 1) != null
                                    ? Boolean.toString(rs.getBoolean(i + 1)) : rs.getString(i + 1);
                        }
                        rows.add(row);
                    }
                }
                if (cos) {
                    writeResult(info, rows);
                } else {
                    RESULTS.put(info.getTaskId(), rows);
                }
            } else {
                info.setAffectedRows(Math.max(0, st.getUpdateCount()));
            }
            info.setState(TaskInfo.SUCCEEDED);
        } catch (SQLException e) {
            info.setErrorMessage(e.getMessage());
            info.setState(TaskInfo.FAILED);
        }
        return info.getTaskId();
    }

    public TaskInfo describeTask(String taskId) {
        TaskInfo info = TASKS.get(taskId);
        if (info == null) {
            // Unknown ids give IllegalArgumentException here, and the metadata calls below surface
            // H2's SQLException. The Tencent Cloud SDK reports service errors as
            // TencentCloudSDKException instead.
            throw new IllegalArgumentException("task not found: " + taskId);
        }
        return info;
    }

    /** Pages through a result the service keeps; a null token starts at the first row. */
    public ResultPage describeTaskResult(String taskId, String nextToken, int maxResults) {
        List<String[]> rows = RESULTS.get(taskId);
        if (rows == null) {
            throw new IllegalArgumentException("no result kept for task: " + taskId);
        }
        int from = nextToken == null ? 0 : Integer.parseInt(nextToken);
        int to = Math.min(rows.size(), from + maxResults);
        return new ResultPage(new ArrayList<>(rows.subList(from, to)), to < rows.size() ? Integer.toString(to) : null);
    }

    public List<String> describeCatalogs() throws SQLException {
        try (Connection c = open(null)) {
            return Collections.singletonList(c.getCatalog());
        }
    }

    public List<String> describeDatabases(String catalog) throws SQLException {
        try (Connection c = open(catalog); ResultSet rs = c.getMetaData().getSchemas(c.getCatalog(), null)) {
            return names(rs, "TABLE_SCHEM");
        }
    }

    public List<String> describeTables(String catalog, String database) throws SQLException {
        try (Connection c = open(catalog)) {
            DatabaseMetaData md = c.getMetaData();
            try (ResultSet rs = md.getTables(c.getCatalog(), escape(md, database), null, null)) {
                return names(rs, "TABLE_NAME");
            }
        }
    }

    public List<Column> describeColumns(String catalog, String database, String table) throws SQLException {
        try (Connection c = open(catalog)) {
            DatabaseMetaData md = c.getMetaData();
            List<Column> columns = new ArrayList<>();
            try (ResultSet rs = md.getColumns(c.getCatalog(), escape(md, database), escape(md, table), null)) {
                while (rs.next()) {
                    columns.add(new Column(rs.getString("COLUMN_NAME"),
                            typeName(rs.getInt("DATA_TYPE"), rs.getInt("COLUMN_SIZE"), rs.getInt("DECIMAL_DIGITS"))));
                }
            }
            return columns;
        }
    }

    private Connection open(String catalog) throws SQLException {
        Connection c = new org.h2.Driver().connect(h2Url, new Properties());
        if (catalog != null && !catalog.equalsIgnoreCase(c.getCatalog())) {
            c.close();
            throw new SQLException("catalog not found: " + catalog);
        }
        return c;
    }

    private void writeResult(TaskInfo info, List<String[]> rows) {
        String prefix = info.getTaskId() + "/";
        StringBuilder header = new StringBuilder();
        for (Column column : info.getColumns()) {
            header.append(header.length() == 0 ? "" : ",").append(csv(column.getName()));
        }
        for (int file = 0; file == 0 || file * ROWS_PER_FILE < rows.size(); file++) {
            StringBuilder data = new StringBuilder(header).append('\n');
            for (String[] row : rows.subList(file * ROWS_PER_FILE, Math.min(rows.size(), (file + 1) * ROWS_PER_FILE))) {
                for (int i = 0; i < row.length; i++) {
                    data.append(i == 0 ? "" : ",").append(csv(row[i]));
                }
                data.append('\n');
            }
            put(prefix + String.format("data/part-%05d.csv", file), data.toString());
        }
        put(prefix + "meta/result.meta.json", new Gson().toJson(Collections.singletonMap("columns", info.getColumns())));
    }

    private void put(String key, String text) {
        cosClient.putObject(new PutObjectRequest(RESULT_BUCKET, key,
                new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), new ObjectMetadata()));
    }

    /** NULL is an empty field; any other value with a separator, quote or newline, or empty, is quoted. */
    private static String csv(String value) {
        if (value == null) {
            return "";
        }
        if (value.isEmpty() || value.matches("(?s).*[,\"\r\n].*")) {
            return "\"" + value.replace("\"", "\"\"") + "\"";
        }
        return value;
    }

    private static String typeName(int sqlType, int precision, int scale) {
        switch (sqlType) {
            case Types.TINYINT:
                return "tinyint";
            case Types.SMALLINT:
                return "smallint";
            case Types.INTEGER:
                return "int";
            case Types.BIGINT:
                return "bigint";
            case Types.REAL:
                return "float";
            case Types.FLOAT:
            case Types.DOUBLE:
                return "double";
            case Types.DECIMAL:
            case Types.NUMERIC:
                return "decimal(" + precision + "," + scale + ")";
            case Types.BOOLEAN:
                return "boolean";
            case Types.DATE:
                return "date";
            case Types.TIMESTAMP:
            case Types.TIMESTAMP_WITH_TIMEZONE:
                return "timestamp";
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.BLOB:
                return "binary";
            default:
                return "string";
        }
    }

    private static String escape(DatabaseMetaData md, String name) throws SQLException {
        return name == null ? null : name.replaceAll("([_%\\\\])", md.getSearchStringEscape().replace("\\", "\\\\") + "$1");
    }

    private static List<String> names(ResultSet rs, String column) throws SQLException {
        List<String> names = new ArrayList<>();
        while (rs.next()) {
            names.add(rs.getString(column));
        }
        return names;
    }
}
