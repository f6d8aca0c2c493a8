/*
 * Submits each SQL text as a service task through the connection's Dlc client, and wraps any
 * returned rows in a DlcResultSet that pulls pages on demand through a page-reading lambda.
 * execute is the single path: executeQuery and executeLargeUpdate, and through it executeUpdate,
 * call it and then demand or forbid a result set. A statement holds at most one result set, and a
 * new execute, getMoreResults or close closes the previous one first. resultClosed lets a closing
 * result set close the statement when close-on-completion is on. Fetch size, max rows and query
 * timeout are read each time execute runs.
 */
package com.tencent.cloud.dlc.jdbc;

import com.qcloud.cos.COSClient;
import com.tencent.cloud.dlc.jdbc.client.Dlc;
import com.tencent.cloud.dlc.jdbc.cos.DataPage;
import com.tencent.cloud.dlc.jdbc.cos.DlcCosDataParser;
import com.tencent.cloud.dlc.jdbc.utils.TaskUtils;
import com.tencentcloudapi.dlc.v20210125.models.TaskInfo;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.Statement;

/**
 * Runs SQL as a task of the service, in the connection's session (database, catalog, data engine,
 * task type, result type, engine config; with disableConnSetting only the engine, task type and
 * result type go along), and waits for it. A query's rows are then read page by page: for result
 * type COS from the files the task wrote to the object store, for Service from the service.
 */
public class DlcStatement extends WrapperAdapter implements Statement {

    /**
     * Page size handed to each new result set unless setFetchSize gives another.
     */
    private static final int DEFAULT_FETCH_SIZE = 1000;
    /**
     * Extension passed to the CSV page reader for the task's data files.
     */
    private static final String CSV_EXTENSION = ".csv";

    protected final DlcConnection connection;
    private boolean closeOnCompletion;
    private boolean closed = false;
    private DlcResultSet resultSet;
    /**
     * -1 means no update count; it holds after a query returns rows and after getMoreResults.
     */
    private long updateCount = -1;
    private int fetchSize = DEFAULT_FETCH_SIZE;
    private int maxRows = 0;
    /**
     * 0 is the initial value of both maxRows and queryTimeout. execute passes maxRows on to each
     * new result set and queryTimeout on to the task.
     */
    private int queryTimeout = 0;

    /**
     * @param closeOnCompletion close this statement once its result set is closed
     */
    DlcStatement(DlcConnection connection, boolean closeOnCompletion) {
        this.connection = connection;
        this.closeOnCompletion = closeOnCompletion;
    }

    @Override
    public boolean execute(String sql) throws SQLException {
        checkClosed();
        // The previous result set is closed before the new task runs, so at most one is open per
        // statement.
        closeResult();
        Dlc dlc = connection.getDlc();
        // With disableConnSetting, the datasource connection, database and engine config are sent
        // as null. Task type, result type and data engine name are always sent.
        boolean session = !connection.disableConnSetting();
        TaskUtils.ResultType resultType = connection.getResultType();
        TaskInfo task = dlc.execute(sql, connection.getTaskType(), resultType,
                session ? connection.getDatasourceConnectionName() : null,
                session ? connection.getDatabaseName() : null,
                connection.getDataEngineName(),
                session ? connection.getEngineConfig() : null,
                queryTimeout);
        // COS results are found through the task's output path. For any other result type, a task
        // without columns leaves resultSet null.
        if (resultType == TaskUtils.ResultType.COS) {
            resultSet = cosResult(dlc.getCosClient(), task.getOutputPath());
        } else if (task.getColumns() != null) {
            // No rows are read here; the lambda fetches a page by task id, the token of the
            // previous page and a row limit whenever the result set needs more.
            resultSet = new DlcResultSet(this, new DlcResultSetMetaData(Dlc.toColumns(task.getColumns())),
                    (token, max) -> dlc.getResultPage(task.getTaskId(), token, max), fetchSize, maxRows);
        }
        // Affected rows are kept only when no result set came back, including a COS task whose
        // output has no meta file.
        updateCount = resultSet == null ? task.getAffectedRows() : -1;
        return resultSet != null;
    }

    @Override
    public ResultSet executeQuery(String sql) throws SQLException {
        if (!execute(sql)) {
            throw new SQLException("the statement returned no result set");
        }
        return resultSet;
    }

    @Override
    public int executeUpdate(String sql) throws SQLException {
        return (int) executeLargeUpdate(sql);
    }

    @Override
    public long executeLargeUpdate(String sql) throws SQLException {
        if (execute(sql)) {
            throw new SQLException("the statement returned a result set");
        }
        return updateCount;
    }

    /**
     * The task wrote {@code meta/result.meta.json} and {@code data/*.csv} under the output path
     * {@code cosn://<bucket>/<prefix>/}; no meta file means the statement returned no rows.
     */
    private DlcResultSet cosResult(COSClient cosClient, String outputPath) throws SQLException {
        String path = outputPath.substring(outputPath.indexOf("://") + 3);
        String bucket = path.substring(0, path.indexOf('/'));
        String prefix = path.substring(path.indexOf('/') + 1);
        DlcCosDataParser parser = new DlcCosDataParser();
        DlcResultSetMetaData metaData;
        try {
            // Any failure of the read, checked or unchecked, becomes an SQLException naming the
            // output path.
            metaData = parser.readMetadata(cosClient, bucket, prefix);
        } catch (Exception e) {
            throw new SQLException("cannot read the result metadata under " + outputPath, e);
        }
        if (metaData == null) {
            return null;
        }
        return new DlcResultSet(this, metaData,
                (token, max) -> readCosPage(parser, cosClient, bucket, prefix, token, max), fetchSize, maxRows);
    }

    /**
     * Reads the page a token "nextMarker=...&amp;nextKey=...&amp;offset=..." points at, the first
     * one for a null token.
     */
    private static DataPage readCosPage(DlcCosDataParser parser, COSClient cosClient, String bucket, String prefix,
                                        String token, int max) throws SQLException {
        String marker = null;
        String key = null;
        long offset = 0;
        // A null token means the first page: no marker, no key, offset 0.
        if (token != null) {
            int keyAt = token.indexOf("&nextKey=");
            // Token "nextMarker=m&nextKey=k&offset=42" gives marker "m", key "k" and offset 42.
            // The marker ends at the first "&nextKey=" and the key at the last "&offset=", so the
            // marker must not contain "&nextKey=". An empty marker becomes null.
            int offsetAt = token.lastIndexOf("&offset=");
            marker = token.substring("nextMarker=".length(), keyAt);
            marker = marker.isEmpty() ? null : marker;
            key = token.substring(keyAt + "&nextKey=".length(), offsetAt);
            offset = Long.parseLong(token.substring(offsetAt + "&offset=".length()));
        }
        try {
            return parser.readCsvDataPage(cosClient, bucket, prefix, CSV_EXTENSION, max, marker, key, offset);
        } catch (Exception e) {
            throw new SQLException("cannot read the result under " + bucket + "/" + prefix, e);
        }
    }

    @Override
    public void close() throws SQLException {
        // Calling close twice is harmless here, because closeResult does nothing once resultSet is
        // null; the connection is notified on each call.
        closeResult();
        closed = true;
        connection.statementClosed(this);
    }

    @Override
    public boolean isClosed() throws SQLException {
        return closed;
    }

    @Override
    public ResultSet getResultSet() throws SQLException {
        checkClosed();
        return resultSet;
    }

    @Override
    public int getUpdateCount() throws SQLException {
        checkClosed();
        // Narrowed to int; getLargeUpdateCount returns the full long value.
        return (int) updateCount;
    }

    @Override
    public long getLargeUpdateCount() throws SQLException {
        checkClosed();
        return updateCount;
    }

    @Override
    public boolean getMoreResults() throws SQLException {
        // Only one result exists per execution: the current result set is closed, and -1 with
        // false tells the caller there is nothing more.
        closeResult();
        updateCount = -1;
        return false;
    }

    @Override
    public boolean getMoreResults(int current) throws SQLException {
        // The current flag is ignored; any open result set is closed.
        return getMoreResults();
    }

    @Override
    public int getMaxFieldSize() throws SQLException {
        return 0;
    }

    @Override
    public void setMaxFieldSize(int max) throws SQLException {
        // values are never cut
    }

    @Override
    public int getMaxRows() throws SQLException {
        return maxRows;
    }

    @Override
    public void setMaxRows(int max) throws SQLException {
        if (max < 0) {
            throw new SQLException("max rows must be >= 0");
        }
        this.maxRows = max;
    }

    @Override
    public void setEscapeProcessing(boolean enable) throws SQLException {
        // the SQL goes to the service as it is
    }

    @Override
    public int getQueryTimeout() throws SQLException {
        return queryTimeout;
    }

    @Override
    public void setQueryTimeout(int seconds) throws SQLException {
        if (seconds < 0) {
            throw new SQLException("query timeout must be >= 0");
        }
        this.queryTimeout = seconds;
    }

    @Override
    public SQLWarning getWarnings() throws SQLException {
        return null;
    }

    @Override
    public void clearWarnings() throws SQLException {
    }

    @Override
    public void setFetchDirection(int direction) throws SQLException {
        if (direction != ResultSet.FETCH_FORWARD) {
            throw new SQLFeatureNotSupportedException("only FETCH_FORWARD");
        }
    }

    @Override
    public int getFetchDirection() throws SQLException {
        return ResultSet.FETCH_FORWARD;
    }

    @Override
    public void setFetchSize(int rows) throws SQLException {
        if (rows < 0) {
            throw new SQLException("fetch size must be >= 0");
        }
        // 0 restores the default of 1000; the new size reaches only result sets created by later
        // executes.
        this.fetchSize = rows == 0 ? DEFAULT_FETCH_SIZE : rows;
    }

    @Override
    public int getFetchSize() throws SQLException {
        return fetchSize;
    }

    @Override
    public int getResultSetConcurrency() throws SQLException {
        return ResultSet.CONCUR_READ_ONLY;
    }

    @Override
    public int getResultSetType() throws SQLException {
        return ResultSet.TYPE_FORWARD_ONLY;
    }

    @Override
    public int getResultSetHoldability() throws SQLException {
        return ResultSet.CLOSE_CURSORS_AT_COMMIT;
    }

    @Override
    public Connection getConnection() throws SQLException {
        return connection;
    }

    @Override
    public void setPoolable(boolean poolable) throws SQLException {
    }

    @Override
    public boolean isPoolable() throws SQLException {
        return false;
    }

    @Override
    public void closeOnCompletion() throws SQLException {
        closeOnCompletion = true;
    }

    @Override
    public boolean isCloseOnCompletion() throws SQLException {
        return closeOnCompletion;
    }

    @Override
    public void cancel() throws SQLException {
        // Running tasks cannot be cancelled through this statement; batches, cursor names and
        // generated keys are refused the same way.
        throw unsupported();
    }

    @Override
    public void setCursorName(String name) throws SQLException {
        throw unsupported();
    }

    @Override
    public void addBatch(String sql) throws SQLException {
        throw unsupported();
    }

    @Override
    public void clearBatch() throws SQLException {
        throw unsupported();
    }

    @Override
    public int[] executeBatch() throws SQLException {
        throw unsupported();
    }

    @Override
    public ResultSet getGeneratedKeys() throws SQLException {
        throw unsupported();
    }

    @Override
    public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
        throw unsupported();
    }

    @Override
    public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
        throw unsupported();
    }

    @Override
    public int executeUpdate(String sql, String[] columnNames) throws SQLException {
        throw unsupported();
    }

    @Override
    public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
        throw unsupported();
    }

    @Override
    public boolean execute(String sql, int[] columnIndexes) throws SQLException {
        throw unsupported();
    }

    @Override
    public boolean execute(String sql, String[] columnNames) throws SQLException {
        throw unsupported();
    }

    /**
     * Closes this statement when its current result set was closed and close-on-completion is on.
     */
    void resultClosed(DlcResultSet closedResult) throws SQLException {
        // Only the current result set counts, so closing an older one leaves the statement open.
        if (closeOnCompletion && closedResult == resultSet) {
            close();
        }
    }

    protected void checkClosed() throws SQLException {
        if (closed) {
            throw new SQLException("the statement has already been closed");
        }
    }

    private void closeResult() throws SQLException {
        if (resultSet != null) {
            // The field is cleared before rs.close(). If that close calls resultClosed, the result
            // no longer matches resultSet, so execute and getMoreResults do not close the
            // statement while replacing it.
            DlcResultSet rs = resultSet;
            resultSet = null;
            rs.close();
        }
    }

    /**
     * Returned rather than thrown, so callers write "throw unsupported()" and the compiler sees
     * each method end.
     */
    protected static SQLFeatureNotSupportedException unsupported() {
        return new SQLFeatureNotSupportedException();
    }
}
