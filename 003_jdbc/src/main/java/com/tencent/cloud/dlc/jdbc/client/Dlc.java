package com.tencent.cloud.dlc.jdbc.client;

import com.qcloud.cos.COSClient;
import com.tencent.cloud.dlc.jdbc.cos.COSResultMeta;
import com.tencent.cloud.dlc.jdbc.cos.DataPage;
import com.tencent.cloud.dlc.jdbc.utils.TaskUtils;
import com.tencentcloudapi.dlc.v20210125.DlcClient;
import com.tencentcloudapi.dlc.v20210125.models.Column;
import com.tencentcloudapi.dlc.v20210125.models.KVPair;
import com.tencentcloudapi.dlc.v20210125.models.ResultPage;
import com.tencentcloudapi.dlc.v20210125.models.TaskInfo;
import com.tencentcloudapi.dlc.v20210125.models.TaskRequest;

import java.sql.SQLException;
import java.sql.SQLTimeoutException;
import java.util.ArrayList;
import java.util.List;

/**
 * Client of the SQL service for one connection: submits SQL tasks, waits for them, pages through
 * the results the service keeps, and lists catalogs, databases, tables and columns. Results written
 * to the object store are read through {@link #getCosClient()}. Service errors become
 * {@link SQLException}s.
 */
public class Dlc {

    private static final long POLL_INTERVAL_MS = 200;

    private final DlcClient client;
    private final COSClient cosClient;

    public Dlc(Account account, String region, String endpoint) {
        this.client = new DlcClient(account.getSecretId(), account.getSecretKey(), account.getToken(), region, endpoint);
        this.cosClient = new COSClient(region);
    }

    public COSClient getCosClient() {
        return cosClient;
    }

    /**
     * Submits the SQL and waits until the task ends.
     *
     * @param timeoutSeconds at most this long, 0 for no limit
     * @return the ended task
     * @throws SQLException if the task failed or timed out
     */
    public TaskInfo execute(String sql, TaskUtils.TaskType taskType, TaskUtils.ResultType resultType, String catalog,
                            String database, String dataEngineName, KVPair[] config, int timeoutSeconds)
            throws SQLException {
        TaskRequest request = new TaskRequest();
        request.setSql(sql);
        request.setTaskType(taskType.name());
        request.setResultType(resultType.name());
        request.setCatalog(catalog);
        request.setDatabase(database);
        request.setDataEngineName(dataEngineName);
        request.setConfig(config);
        long deadline = System.currentTimeMillis() + timeoutSeconds * 1000L;
        try {
            String taskId = client.createTask(request);
            TaskInfo info = client.describeTask(taskId);
            while (TaskInfo.RUNNING.equals(info.getState())) {
                if (timeoutSeconds > 0 && System.currentTimeMillis() >= deadline) {
                    throw new SQLTimeoutException("task " + taskId + " did not end in " + timeoutSeconds + " s");
                }
                Thread.sleep(POLL_INTERVAL_MS);
                info = client.describeTask(taskId);
            }
            if (TaskInfo.FAILED.equals(info.getState())) {
                throw new SQLException("task " + taskId + " failed: " + info.getErrorMessage());
            }
            return info;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new SQLException("interrupted while waiting for the task", e);
        } catch (RuntimeException e) {
            throw new SQLException(e.getMessage(), e);
        }
    }

    /**
     * @return up to maxRows rows of the task's result from the token on (null for the first page)
     */
    public DataPage getResultPage(String taskId, String token, int maxRows) throws SQLException {
        try {
            ResultPage page = client.describeTaskResult(taskId, token, maxRows);
            return new DataPage(new ArrayList<>(page.getRows()), page.getNextToken());
        } catch (RuntimeException e) {
            throw new SQLException(e.getMessage(), e);
        }
    }

    public List<String> listCatalogs() throws SQLException {
        return client.describeCatalogs();
    }

    public List<String> listDatabases(String catalog) throws SQLException {
        return client.describeDatabases(catalog);
    }

    public List<String> listTables(String catalog, String database) throws SQLException {
        return client.describeTables(catalog, database);
    }

    public List<COSResultMeta.Column> listColumns(String catalog, String database, String table) throws SQLException {
        return toColumns(client.describeColumns(catalog, database, table));
    }

    /**
     * @return the service's columns in the form the result set metadata takes
     */
    public static List<COSResultMeta.Column> toColumns(List<Column> columns) {
        List<COSResultMeta.Column> result = new ArrayList<>();
        for (Column column : columns) {
            result.add(new COSResultMeta.Column(column.getName(), column.getType()));
        }
        return result;
    }
}
