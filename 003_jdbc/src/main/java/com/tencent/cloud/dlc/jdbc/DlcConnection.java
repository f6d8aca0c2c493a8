/*
 * Implements a JDBC Connection for DLC. The constructor parses the URL and properties through
 * ConnectionResource and builds one Dlc client from the credentials, region and endpoint. It also
 * keeps the session settings (database, datasource connection, data engine, sub-account, task
 * type, result type, engine config) and exposes them through public getters and setters.
 * Statements created here are recorded in stmtHandles and removed again through statementClosed,
 * and close() closes any that are still open. Auto-commit is fixed on. Transactions, savepoints,
 * callable statements, LOB and XML factories and most other optional features log the calling
 * method's name and throw SQLFeatureNotSupportedException.
 */
package com.tencent.cloud.dlc.jdbc;

import com.tencent.cloud.dlc.jdbc.client.Account;
import com.tencent.cloud.dlc.jdbc.client.Dlc;
import com.tencent.cloud.dlc.jdbc.utils.DlcLogger;
import com.tencent.cloud.dlc.jdbc.utils.TaskUtils;
import com.tencent.cloud.dlc.jdbc.utils.Utils;
import com.tencentcloudapi.dlc.v20210125.models.KVPair;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.MDC;

public class DlcConnection extends WrapperAdapter implements Connection {
    /**
     * Shared by every connection in the JVM; incrementAndGet makes the first connection's id "1",
     * the next "2", and so on, even when connections are opened from several threads.
     */
    private static final AtomicLong CONNECTION_ID_GENERATOR = new AtomicLong(0);
    private final Dlc dlc;
    private final Properties info;
    /**
     * Holds the statements made by createStatement and the one-argument prepareStatement, in
     * creation order. It is a plain ArrayList with no locking of its own.
     */
    private final List<Statement> stmtHandles;
    private final String charset;
    protected DlcLogger log;
    /**
     * Set by close and checked by checkClosed; once true it is never reset.
     */
    private boolean isClosed = false;
    /**
     * Only ever assigned null in this class, so getWarnings returns null unless a subclass or
     * other code in the package sets it.
     */
    private SQLWarning warningChain = null;
    private String connectionId;

    private boolean disableConnSetting = false;
    private String databaseName = null;
    private String datasourceConnectionName = null;
    /**
     * This default is replaced in the constructor by the parsed task type, or the constructor
     * throws.
     */
    private TaskUtils.TaskType taskType = TaskUtils.TaskType.SQLTask;
    private String dataEngineName;
    private String subUin;
    private TaskUtils.ResultType resultType;
    private KVPair[] engineConfig;

    /**
     * Order matters: the connection id goes into the MDC before the logger is built, so the
     * driver-version and endpoint lines are already tagged with it. The Dlc client is built before
     * the task and result types are checked, so a bad type still fails the whole connect with an
     * SQLException.
     */
    DlcConnection(String url, Properties info) throws SQLException {
        ConnectionResource connectionResource;
        connectionResource = new ConnectionResource(url, info);

        String secretId = connectionResource.getSecretId();
        String secretKey = connectionResource.getSecretKey();
        String region = connectionResource.getRegion();
        String endpoint = connectionResource.getEndpoint();
        String token = connectionResource.getToken();
        String logConfFile = connectionResource.getLogConfFile();

        this.connectionId = Long.toString(CONNECTION_ID_GENERATOR.incrementAndGet());
        // MDC is thread-local, so only log calls on the thread that opened the connection carry
        // this id; close removes it only from the thread that calls close.
        MDC.put("connectionId", this.connectionId);
        this.log = new DlcLogger(connectionId, null, logConfFile, false, connectionResource.isEnableDlcLogger());
        String version = Utils.retrieveVersion("driver.version");
        this.log.info("DLC JDBC driver version : " + version);
        this.log.info(String.format("endpoint : %s", endpoint));

        Account account = new Account(secretId, secretKey, token);
        this.dlc = new Dlc(account, region, endpoint);
        this.info = info;
        charset = connectionResource.getCharset();
        stmtHandles = new ArrayList<>();

        disableConnSetting = connectionResource.isDisableConnSetting();
        databaseName = connectionResource.getDatabaseName();
        datasourceConnectionName = connectionResource.getDatasourceConnectionName();
        dataEngineName = connectionResource.getDataEngineName();
        subUin = connectionResource.getSubUin();
        engineConfig = connectionResource.getEngineConfig();

        try {
            // Enum.valueOf is case-sensitive and throws IllegalArgumentException for an unknown
            // name or NullPointerException for null. Both are caught here, so "SparkSQLTask"
            // selects that constant while "sparksqltask" or a missing value becomes the
            // SQLException below.
            taskType = TaskUtils.TaskType.valueOf(connectionResource.getTaskType());
        } catch (Exception e) {
            throw new SQLException("the task type must be SQLTask or SparkSQLTask");
        }

        try {
            // Parsed the same way as the task type, so the result type must also match a constant
            // name exactly.
            resultType = TaskUtils.ResultType.valueOf(connectionResource.getResultType());
        } catch (Exception e) {
            throw new SQLException("the result type must be COS or Service");
        }

        log.info("Connect to dlc successfully");
    }

    @Override
    public CallableStatement prepareCall(String sql) throws SQLException {
        // Index 1 of the current stack trace is this method itself (index 0 is getStackTrace), so
        // the log line names the unsupported call, here "prepareCall". Every unsupported method
        // below uses the same pattern.
        log.error("unsupported method : " + Thread.currentThread().getStackTrace()[1].getMethodName());
        throw new SQLFeatureNotSupportedException();
    }

    @Override
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        log.error("unsupported method : " + Thread.currentThread().getStackTrace()[1].getMethodName());
        throw new SQLFeatureNotSupportedException();
    }

    @Override
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability)
            throws SQLException {
        log.error("unsupported method : " + Thread.currentThread().getStackTrace()[1].getMethodName());
        throw new SQLFeatureNotSupportedException();
    }

    @Override
    public String nativeSQL(String sql) throws SQLException {
        log.error("unsupported method : " + Thread.currentThread().getStackTrace()[1].getMethodName());
        throw new SQLFeatureNotSupportedException();
    }

    @Override
    public boolean getAutoCommit() throws SQLException {
        // Always true, to match setAutoCommit, which discards its argument.
        return true;
    }

    @Override
    public void setAutoCommit(boolean autoCommit)
            throws SQLException {
        // 永远自动提交，忽略设置
    }

    @Override
    public void commit() throws SQLException {
        // Even with auto-commit on, an explicit commit or rollback is rejected rather than treated
        // as a no-op.
        log.error("unsupported method : " + Thread.currentThread().getStackTrace()[1].getMethodName());
        throw new SQLFeatureNotSupportedException();
    }

    @Override
    public void rollback() throws SQLException {
        log.error("unsupported method : " + Thread.currentThread().getStackTrace()[1].getMethodName());
        throw new SQLFeatureNotSupportedException();
    }

    @Override
    public void rollback(Savepoint savepoint) throws SQLException {
        log.error("unsupported method : " + Thread.currentThread().getStackTrace()[1].getMethodName());
        throw new SQLFeatureNotSupportedException();
    }

    @Override
    public void close() throws SQLException {
        // Runs on every call, including calls on an already closed connection.
        MDC.remove("connectionId");
        if (!isClosed) {
            // A copy is walked, because each statement's close removes it from the list.
            for (Statement stmt : new ArrayList<>(stmtHandles)) {
                // Statements that are already closed or null are skipped, so their own close logic
                // is not run a second time.
                if (stmt != null && !stmt.isClosed()) {
                    stmt.close();
                }
            }
        }
        // Set outside the if, so a second close() does nothing except remove the MDC key again and
        // log another "connection closed".
        isClosed = true;
        log.info("connection closed");
    }

    /**
     * Called by a statement's close, so that a long-lived connection does not keep every statement it made.
     */
    void statementClosed(Statement stmt) {
        // List.remove matches by equals. A statement that is not in the list leaves it unchanged,
        // so a repeated callback does no harm.
        stmtHandles.remove(stmt);
    }

    @Override
    public boolean isClosed() throws SQLException {
        return isClosed;
    }

    @Override
    public DatabaseMetaData getMetaData() throws SQLException {
        // A new metadata object is built on every call and holds a reference to this connection.
        this.checkClosed();
        return new DlcDatabaseMetaData(this);
    }

    @Override
    public boolean isReadOnly() throws SQLException {
        return false;
    }

    @Override
    public void setReadOnly(boolean readOnly) throws SQLException {}

    @Override
    public String getCatalog() throws SQLException {
        // The JDBC catalog is the datasource connection name. getDatasourceConnectionName and
        // setDatasourceConnectionName read and write the same field.
        return datasourceConnectionName;
    }

    @Override
    public void setCatalog(String catalog) throws SQLException {
        // No closed check here; the new name replaces the one from the URL or properties.
        this.datasourceConnectionName = catalog;
    }

    @Override
    public int getTransactionIsolation() throws SQLException {
        // Reports no isolation, and setTransactionIsolation below refuses any level.
        return Connection.TRANSACTION_NONE;
    }

    @Override
    public void setTransactionIsolation(int level) throws SQLException {
        log.error("unsupported method : " + Thread.currentThread().getStackTrace()[1].getMethodName());
        throw new SQLFeatureNotSupportedException();
    }

    @Override
    public SQLWarning getWarnings() throws SQLException {
        return warningChain;
    }

    @Override
    public void clearWarnings() throws SQLException {
        warningChain = null;
    }

    @Override
    public Map<String, Class<?>> getTypeMap() throws SQLException {
        // Collections.emptyMap is immutable, so a caller that tries to add to the returned map
        // gets UnsupportedOperationException.
        return Collections.emptyMap();
    }

    @Override
    public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
        // just ignore the setting
    }

    @Override
    public int getHoldability() throws SQLException {
        // Fixed value; setHoldability below discards its argument.
        return ResultSet.CLOSE_CURSORS_AT_COMMIT;
    }

    @Override
    public void setHoldability(int holdability) throws SQLException {
        // just ignore the setting
    }

    @Override
    public Savepoint setSavepoint() throws SQLException {
        log.error("unsupported method : " + Thread.currentThread().getStackTrace()[1].getMethodName());
        throw new SQLFeatureNotSupportedException();
    }

    @Override
    public Savepoint setSavepoint(String name) throws SQLException {
        log.error("unsupported method : " + Thread.currentThread().getStackTrace()[1].getMethodName());
        throw new SQLFeatureNotSupportedException();
    }

    @Override
    public void releaseSavepoint(Savepoint savepoint) throws SQLException {
        log.error("unsupported method : " + Thread.currentThread().getStackTrace()[1].getMethodName());
        throw new SQLFeatureNotSupportedException();
    }

    @Override
    public Statement createStatement() throws SQLException {
        checkClosed();
        DlcStatement stmt = new DlcStatement(this, false);
        // The statement is kept until it is closed, so that closing this connection also closes it.
        stmtHandles.add(stmt);
        return stmt;
    }

    @Override
    public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability)
            throws SQLException {
        // Holdability is dropped and the two-argument overload checks type and concurrency.
        return createStatement(resultSetType, resultSetConcurrency);

    }

    @Override
    public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
        checkClosed();
        // The type is checked first. For example, TYPE_SCROLL_INSENSITIVE throws here even when
        // the concurrency is CONCUR_READ_ONLY.
        switch (resultSetType) {
            case ResultSet.TYPE_FORWARD_ONLY:
                break;
            default:
                throw new SQLFeatureNotSupportedException("only support statement with ResultSet type: ResultSet.TYPE_FORWARD_ONLY");
        }
        switch (resultSetConcurrency) {
            case ResultSet.CONCUR_READ_ONLY:
                // With TYPE_FORWARD_ONLY and CONCUR_READ_ONLY the result is the same as
                // createStatement(): a tracked DlcStatement built with false.
                DlcStatement stmt = new DlcStatement(this, false);
                stmtHandles.add(stmt);
                return stmt;
            default:
                throw new SQLFeatureNotSupportedException("only support statement with ResultSet concurrency: CONCUR_READ_ONLY");
        }
    }

    @Override
    public PreparedStatement prepareStatement(String sql) throws SQLException {
        // The SQL text is handed to the statement when it is built; nothing is sent to the service
        // here.
        DlcPreparedStatement stmt = new DlcPreparedStatement(this, sql);
        // The statement is kept until it is closed, so that closing this connection also closes it.
        stmtHandles.add(stmt);
        return stmt;
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        // Type and concurrency are ignored here. createStatement with the same arguments would
        // reject anything but forward-only, read-only.
        return prepareStatement(sql);
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability)
            throws SQLException {
        // The info line tells which prepareStatement overload was hit, since all four log the same
        // method name below.
        log.info("prepareStatement2");
        log.error("unsupported method : " + Thread.currentThread().getStackTrace()[1].getMethodName());
        throw new SQLFeatureNotSupportedException();
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
        log.info("prepareStatement3");
        log.error("unsupported method : " + Thread.currentThread().getStackTrace()[1].getMethodName());
        throw new SQLFeatureNotSupportedException();
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
        log.info("prepareStatement4");
        log.error("unsupported method : " + Thread.currentThread().getStackTrace()[1].getMethodName());
        throw new SQLFeatureNotSupportedException();
    }

    @Override
    public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
        log.info("prepareStatement5");
        log.error("unsupported method : " + Thread.currentThread().getStackTrace()[1].getMethodName());
        throw new SQLFeatureNotSupportedException();
    }

    @Override
    public Clob createClob() throws SQLException {
        log.error("unsupported method : " + Thread.currentThread().getStackTrace()[1].getMethodName());
        throw new SQLFeatureNotSupportedException();
    }

    @Override
    public Blob createBlob() throws SQLException {
        log.error("unsupported method : " + Thread.currentThread().getStackTrace()[1].getMethodName());
        throw new SQLFeatureNotSupportedException();
    }

    @Override
    public NClob createNClob() throws SQLException {
        log.error("unsupported method : " + Thread.currentThread().getStackTrace()[1].getMethodName());
        throw new SQLFeatureNotSupportedException();
    }

    @Override
    public SQLXML createSQLXML() throws SQLException {
        log.error("unsupported method : " + Thread.currentThread().getStackTrace()[1].getMethodName());
        throw new SQLFeatureNotSupportedException();
    }

    @Override
    public boolean isValid(int timeout) throws SQLException {
        // Returns true without calling the service; the timeout is not used.
        return true;
    }

    @Override
    public void setClientInfo(String name, String value) throws SQLClientInfoException {
        // Writes into the same Properties object that was passed to the constructor, so the caller
        // that built that object sees the change.
        info.put(name, value);
    }

    @Override
    public String getClientInfo(String name) throws SQLException {
        return info.getProperty(name);
    }

    @Override
    public Properties getClientInfo() throws SQLException {
        // Returns the stored object itself, not a copy, so changes made by the caller also change
        // this connection's client info.
        return info;
    }

    @Override
    public void setClientInfo(Properties properties) throws SQLClientInfoException {
        // Existing keys are overwritten by the new values, and keys absent from the argument are
        // kept.
        info.putAll(properties);
    }

    @Override
    public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
        log.error("unsupported method : " + Thread.currentThread().getStackTrace()[1].getMethodName());
        throw new SQLFeatureNotSupportedException();
    }

    @Override
    public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
        log.error("unsupported method : " + Thread.currentThread().getStackTrace()[1].getMethodName());
        throw new SQLFeatureNotSupportedException();
    }

    @Override
    public String getSchema() throws SQLException {
        checkClosed();
        // The schema is the database name taken from the URL or properties. setSchema is refused,
        // but setDatabaseName changes the value this returns.
        return databaseName;
    }

    @Override
    public void setSchema(String schema) throws SQLException {
        log.error("unsupported method : " + Thread.currentThread().getStackTrace()[1].getMethodName());
        throw new SQLFeatureNotSupportedException();
    }

    @Override
    public void abort(Executor executor) throws SQLException {
        log.error("unsupported method : " + Thread.currentThread().getStackTrace()[1].getMethodName());
        throw new SQLFeatureNotSupportedException();
    }

    @Override
    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
        log.error("unsupported method : " + Thread.currentThread().getStackTrace()[1].getMethodName());
        throw new SQLFeatureNotSupportedException();
    }

    @Override
    public int getNetworkTimeout() throws SQLException {
        log.error("unsupported method : " + Thread.currentThread().getStackTrace()[1].getMethodName());
        throw new SQLFeatureNotSupportedException();
    }
    public Dlc getDlc() {
        // Returns the one client built in the constructor; every call gives the same instance.
        return dlc;
    }

    private void checkClosed() throws SQLException {
        // Used by getMetaData, both createStatement paths and getSchema; other methods keep
        // working after close.
        if (isClosed) {
            throw new SQLException("the connection has already been closed");
        }
    }

    public boolean disableConnSetting() {
        // Value read once from ConnectionResource in the constructor; there is no setter for it.
        return disableConnSetting;
    }

    public String getCharset() {
        // Read once in the constructor; it cannot be changed after connect.
        return charset;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public void setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
    }

    public String getDatasourceConnectionName() {
        return datasourceConnectionName;
    }

    public void setDatasourceConnectionName(String datasourceConnectionName) {
        this.datasourceConnectionName = datasourceConnectionName;
    }

    public void setDataEngineName(String dataEngineName) {
        // Replaces the engine named at connect time for later use of this connection.
        this.dataEngineName = dataEngineName;
    }

    public String getDataEngineName() {
        return dataEngineName;
    }

    public String getSubUin() {
        // Read once in the constructor; there is no setter.
        return subUin;
    }

    public TaskUtils.TaskType getTaskType() {
        return taskType;
    }

    public void setTaskType(TaskUtils.TaskType taskType) {
        // Bypasses the name check the constructor applies, so any constant, or null, can be set
        // here.
        this.taskType = taskType;
    }

    public TaskUtils.ResultType getResultType() {
        return resultType;
    }

    public void setResultType(TaskUtils.ResultType resultType) {
        // Like setTaskType, this accepts any constant or null with no check.
        this.resultType = resultType;
    }

    public KVPair[] getEngineConfig() {
        // Returns the stored array itself, so changes to its elements are seen by this connection.
        return engineConfig;
    }

    public void setEngineConfig(KVPair[] engineConfig) {
        // Stores the caller's array as is; later changes the caller makes to it are seen here.
        this.engineConfig = engineConfig;
    }
}
