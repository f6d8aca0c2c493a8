/*
 * Answers JDBC metadata for one connection. Most answers are fixed capability values. The catalog,
 * schema, table and column listings walk the lists the Dlc client returns. They expand a null or
 * empty catalog to every listed catalog and filter databases, tables and columns with JDBC LIKE
 * patterns through matches. Rows are packed into a DlcResultSet by result, where a "NAME:type"
 * column spec becomes a typed column. Every list the class does not build comes back from empty
 * with no columns and no rows. This class keeps no cache, so each listing call goes back to the
 * client.
 */
package com.tencent.cloud.dlc.jdbc;

import com.tencent.cloud.dlc.jdbc.client.Dlc;
import com.tencent.cloud.dlc.jdbc.cos.COSResultMeta;
import com.tencent.cloud.dlc.jdbc.utils.Utils;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

/**
 * What the driver and the service support, and the catalogs (datasource connections), schemas
 * (databases), tables and columns as the service lists them. The service has no keys, indexes,
 * procedures, functions or user types to list: those lists are empty.
 */
public class DlcDatabaseMetaData extends WrapperAdapter implements DatabaseMetaData {

    private static final String PRODUCT_NAME = "DLC";
    private static final String DRIVER_NAME = "DLC JDBC Driver";
    /**
     * The only table type reported; getTableTypes returns it, and getTables uses it to filter the
     * requested types.
     */
    private static final String TABLE = "TABLE";

    /**
     * Source of the Dlc client for every listing and of the sub-account used as user name;
     * getConnection returns it.
     */
    private final DlcConnection connection;

    public DlcDatabaseMetaData(DlcConnection connection) {
        this.connection = connection;
    }

    @Override
    public ResultSet getCatalogs() throws SQLException {
        List<Object[]> rows = new ArrayList<>();
        for (String catalog : connection.getDlc().listCatalogs()) {
            rows.add(new Object[] {catalog});
        }
        return result(rows, "TABLE_CAT");
    }

    @Override
    public ResultSet getSchemas() throws SQLException {
        // Null catalog and null pattern mean every catalog and every database.
        return getSchemas(null, null);
    }

    @Override
    public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException {
        // Rows are (schema, catalog). A null or empty catalog walks every catalog, so a database
        // found under two catalogs appears twice, once with each.
        List<Object[]> rows = new ArrayList<>();
        for (String cat : catalogs(catalog)) {
            for (String schema : schemas(cat, schemaPattern)) {
                rows.add(new Object[] {schema, cat});
            }
        }
        return result(rows, "TABLE_SCHEM", "TABLE_CATALOG");
    }

    @Override
    public ResultSet getTableTypes() throws SQLException {
        // A single row holding TABLE, matching the only type getTables ever reports.
        return result(Collections.singletonList(new Object[] {TABLE}), "TABLE_TYPE");
    }

    @Override
    public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types)
            throws SQLException {
        List<Object[]> rows = new ArrayList<>();
        // A null types array means every type. Otherwise at least one entry must equal TABLE,
        // ignoring case, or the catalog loop runs over an empty list. For example, {"VIEW"} gives
        // a result with all ten columns and no rows, and no catalog is listed.
        boolean tables = types == null;
        // The loop stops as soon as a match sets tables to true.
        for (int i = 0; !tables && i < types.length; i++) {
            tables = TABLE.equalsIgnoreCase(types[i]);
        }
        Dlc dlc = connection.getDlc();
        for (String cat : tables ? catalogs(catalog) : Collections.<String>emptyList()) {
            for (String schema : schemas(cat, schemaPattern)) {
                // Tables are listed once per matching database, and the name pattern is applied
                // here in memory.
                for (String table : dlc.listTables(cat, schema)) {
                    if (matches(tableNamePattern, table)) {
                        // Every column after TABLE_TYPE is null, since the client gives no remarks
                        // or type details.
                        rows.add(new Object[] {cat, schema, table, TABLE, null, null, null, null, null, null});
                    }
                }
            }
        }
        return result(rows, "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "TABLE_TYPE", "REMARKS", "TYPE_CAT",
                "TYPE_SCHEM", "TYPE_NAME", "SELF_REFERENCING_COL_NAME", "REF_GENERATION");
    }

    @Override
    public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern,
                                String columnNamePattern) throws SQLException {
        // For each matching table, fetches its columns and builds DlcResultSetMetaData over that
        // same list, so the JDBC type, precision and scale are all derived from the service's
        // column types.
        List<Object[]> rows = new ArrayList<>();
        Dlc dlc = connection.getDlc();
        for (String cat : catalogs(catalog)) {
            for (String schema : schemas(cat, schemaPattern)) {
                for (String table : dlc.listTables(cat, schema)) {
                    if (!matches(tableNamePattern, table)) {
                        continue;
                    }
                    List<COSResultMeta.Column> columns = dlc.listColumns(cat, schema, table);
                    DlcResultSetMetaData types = new DlcResultSetMetaData(columns);
                    // i is the 1-based position that DlcResultSetMetaData expects, so the column
                    // list is read at i - 1.
                    for (int i = 1; i <= columns.size(); i++) {
                        if (matches(columnNamePattern, columns.get(i - 1).getName())) {
                            // ORDINAL_POSITION is i, the column's place in the whole table, even
                            // when the column pattern skips others. NUM_PREC_RADIX is 10, NULLABLE
                            // is unknown, IS_NULLABLE is the empty string for unknown, and both
                            // auto-increment flags are NO.
                            rows.add(new Object[] {cat, schema, table, columns.get(i - 1).getName(),
                                    types.getColumnType(i), columns.get(i - 1).getType(), types.getPrecision(i),
                                    null, types.getScale(i), 10, columnNullableUnknown, null, null, null, null,
                                    null, i, "", null, null, null, null, "NO", "NO"});
                        }
                    }
                }
            }
        }
        // Names with ":int" or ":smallint" give numeric columns; the rest default to string in
        // result. The 24 names line up with the 24 values in each row.
        return result(rows, "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "DATA_TYPE:int", "TYPE_NAME",
                "COLUMN_SIZE:int", "BUFFER_LENGTH:int", "DECIMAL_DIGITS:int", "NUM_PREC_RADIX:int", "NULLABLE:int",
                "REMARKS", "COLUMN_DEF", "SQL_DATA_TYPE:int", "SQL_DATETIME_SUB:int", "CHAR_OCTET_LENGTH:int",
                "ORDINAL_POSITION:int", "IS_NULLABLE", "SCOPE_CATALOG", "SCOPE_SCHEMA", "SCOPE_TABLE",
                "SOURCE_DATA_TYPE:smallint", "IS_AUTOINCREMENT", "IS_GENERATEDCOLUMN");
    }

    @Override
    public String getDatabaseProductName() throws SQLException {
        return PRODUCT_NAME;
    }

    /**
     * The service tells no version of its own, so the driver's stands for it.
     */
    @Override
    public String getDatabaseProductVersion() throws SQLException {
        return getDriverVersion();
    }

    @Override
    public int getDatabaseMajorVersion() throws SQLException {
        // Like the product version string, the major and minor numbers are the driver's.
        return getDriverMajorVersion();
    }

    @Override
    public int getDatabaseMinorVersion() throws SQLException {
        return getDriverMinorVersion();
    }

    @Override
    public String getDriverName() throws SQLException {
        return DRIVER_NAME;
    }

    @Override
    public String getDriverVersion() throws SQLException {
        // Read through Utils under the key driver.version.
        return Utils.retrieveVersion("driver.version");
    }

    @Override
    public int getDriverMajorVersion() {
        // Part 0 of the driver version is the major number and part 1 the minor.
        return DlcDriver.versionPart(0);
    }

    @Override
    public int getDriverMinorVersion() {
        return DlcDriver.versionPart(1);
    }

    @Override
    public int getJDBCMajorVersion() throws SQLException {
        // Reports JDBC 4.2.
        return 4;
    }

    @Override
    public int getJDBCMinorVersion() throws SQLException {
        return 2;
    }

    @Override
    public Connection getConnection() throws SQLException {
        return connection;
    }

    @Override
    public String getUserName() throws SQLException {
        // The user is the connection's sub-account, not the secret id.
        return connection.getSubUin();
    }

    @Override
    public String getIdentifierQuoteString() throws SQLException {
        // Identifiers are quoted with backticks. The escape string is the backslash that matches
        // treats as an escape, so callers escaping '_' or '%' in patterns get literal matches.
        return "`";
    }

    @Override
    public String getSearchStringEscape() throws SQLException {
        return "\\";
    }

    @Override
    public String getSchemaTerm() throws SQLException {
        // The terms follow the mapping used by the listings: schemas are databases and catalogs
        // are datasource connections.
        return "database";
    }

    @Override
    public String getCatalogTerm() throws SQLException {
        return "datasource connection";
    }

    @Override
    public String getCatalogSeparator() throws SQLException {
        // A name qualified with its catalog puts the catalog first, followed by a dot.
        return ".";
    }

    @Override
    public boolean isCatalogAtStart() throws SQLException {
        return true;
    }

    @Override
    public boolean isReadOnly() throws SQLException {
        return false;
    }

    @Override
    public boolean allTablesAreSelectable() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsResultSetType(int type) throws SQLException {
        // Only forward-only result sets are claimed, and only as read-only in the concurrency
        // check below.
        return type == ResultSet.TYPE_FORWARD_ONLY;
    }

    @Override
    public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException {
        return type == ResultSet.TYPE_FORWARD_ONLY && concurrency == ResultSet.CONCUR_READ_ONLY;
    }

    @Override
    public boolean supportsTransactionIsolationLevel(int level) throws SQLException {
        // Only TRANSACTION_NONE is accepted, matching the default below and supportsTransactions
        // returning false.
        return level == Connection.TRANSACTION_NONE;
    }

    @Override
    public int getDefaultTransactionIsolation() throws SQLException {
        return Connection.TRANSACTION_NONE;
    }

    @Override
    public int getResultSetHoldability() throws SQLException {
        return ResultSet.CLOSE_CURSORS_AT_COMMIT;
    }

    @Override
    public RowIdLifetime getRowIdLifetime() throws SQLException {
        return RowIdLifetime.ROWID_UNSUPPORTED;
    }

    @Override
    public boolean allProceduresAreCallable() throws SQLException {
        return false;
    }

    @Override
    public String getURL() throws SQLException {
        // Null tells callers no URL is available from the metadata.
        return null;
    }

    @Override
    public boolean nullsAreSortedHigh() throws SQLException {
        // None of the four null-ordering answers claims an ordering; all are false.
        return false;
    }

    @Override
    public boolean nullsAreSortedLow() throws SQLException {
        return false;
    }

    @Override
    public boolean nullsAreSortedAtStart() throws SQLException {
        return false;
    }

    @Override
    public boolean nullsAreSortedAtEnd() throws SQLException {
        return false;
    }

    @Override
    public boolean usesLocalFiles() throws SQLException {
        // Data stays with the service, so neither local-file answer is true.
        return false;
    }

    @Override
    public boolean usesLocalFilePerTable() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsMixedCaseIdentifiers() throws SQLException {
        // Every identifier-case answer, quoted or not, is false; none claims a storage case.
        return false;
    }

    @Override
    public boolean storesUpperCaseIdentifiers() throws SQLException {
        return false;
    }

    @Override
    public boolean storesLowerCaseIdentifiers() throws SQLException {
        return false;
    }

    @Override
    public boolean storesMixedCaseIdentifiers() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException {
        return false;
    }

    @Override
    public boolean storesUpperCaseQuotedIdentifiers() throws SQLException {
        return false;
    }

    @Override
    public boolean storesLowerCaseQuotedIdentifiers() throws SQLException {
        return false;
    }

    @Override
    public boolean storesMixedCaseQuotedIdentifiers() throws SQLException {
        return false;
    }

    @Override
    public String getSQLKeywords() throws SQLException {
        // The keyword and function lists are empty strings, so no extra keywords or functions are
        // advertised beyond standard SQL.
        return "";
    }

    @Override
    public String getNumericFunctions() throws SQLException {
        return "";
    }

    @Override
    public String getStringFunctions() throws SQLException {
        return "";
    }

    @Override
    public String getSystemFunctions() throws SQLException {
        return "";
    }

    @Override
    public String getTimeDateFunctions() throws SQLException {
        return "";
    }

    @Override
    public String getExtraNameCharacters() throws SQLException {
        return "";
    }

    @Override
    public boolean supportsAlterTableWithAddColumn() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsAlterTableWithDropColumn() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsColumnAliasing() throws SQLException {
        // Column aliasing, GROUP BY, UNION and UNION ALL are the only query features claimed in
        // this block, along with outer joins and minimum grammar below.
        return true;
    }

    @Override
    public boolean nullPlusNonNullIsNull() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsConvert() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsConvert(int fromType, int toType) throws SQLException {
        return false;
    }

    @Override
    public boolean supportsTableCorrelationNames() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsDifferentTableCorrelationNames() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsExpressionsInOrderBy() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsOrderByUnrelated() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsGroupBy() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsGroupByUnrelated() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsGroupByBeyondSelect() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsLikeEscapeClause() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsMultipleResultSets() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsMultipleTransactions() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsNonNullableColumns() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsMinimumSQLGrammar() throws SQLException {
        // Of the grammar levels, only the minimum one is claimed; every ANSI-92 level is false.
        return true;
    }

    @Override
    public boolean supportsCoreSQLGrammar() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsExtendedSQLGrammar() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsANSI92EntryLevelSQL() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsANSI92IntermediateSQL() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsANSI92FullSQL() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsIntegrityEnhancementFacility() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsOuterJoins() throws SQLException {
        // General outer joins are claimed, while both the full and the limited outer-join answers
        // are false.
        return true;
    }

    @Override
    public boolean supportsFullOuterJoins() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsLimitedOuterJoins() throws SQLException {
        return false;
    }

    @Override
    public String getProcedureTerm() throws SQLException {
        return "";
    }

    @Override
    public boolean supportsSchemasInDataManipulation() throws SQLException {
        // Databases may qualify names in data statements and table definitions; catalogs are
        // claimed nowhere.
        return true;
    }

    @Override
    public boolean supportsSchemasInProcedureCalls() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsSchemasInTableDefinitions() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsSchemasInIndexDefinitions() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsCatalogsInDataManipulation() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsCatalogsInProcedureCalls() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsCatalogsInTableDefinitions() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsCatalogsInIndexDefinitions() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException {
        return false;
    }

    /**
     * Positioned updates and deletes, SELECT FOR UPDATE, stored procedures and every subquery form
     * are all answered false.
     */
    @Override
    public boolean supportsPositionedDelete() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsPositionedUpdate() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsSelectForUpdate() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsStoredProcedures() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsSubqueriesInComparisons() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsSubqueriesInExists() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsSubqueriesInIns() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsSubqueriesInQuantifieds() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsCorrelatedSubqueries() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsUnion() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsUnionAll() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsOpenCursorsAcrossCommit() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsOpenCursorsAcrossRollback() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsOpenStatementsAcrossCommit() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsOpenStatementsAcrossRollback() throws SQLException {
        return false;
    }

    @Override
    public int getMaxBinaryLiteralLength() throws SQLException {
        // For each of these limits, 0 means there is no known limit.
        return 0;
    }

    @Override
    public int getMaxCharLiteralLength() throws SQLException {
        return 0;
    }

    @Override
    public int getMaxColumnNameLength() throws SQLException {
        return 0;
    }

    @Override
    public int getMaxColumnsInGroupBy() throws SQLException {
        return 0;
    }

    @Override
    public int getMaxColumnsInIndex() throws SQLException {
        return 0;
    }

    @Override
    public int getMaxColumnsInOrderBy() throws SQLException {
        return 0;
    }

    @Override
    public int getMaxColumnsInSelect() throws SQLException {
        return 0;
    }

    @Override
    public int getMaxColumnsInTable() throws SQLException {
        return 0;
    }

    @Override
    public int getMaxConnections() throws SQLException {
        return 0;
    }

    @Override
    public int getMaxCursorNameLength() throws SQLException {
        return 0;
    }

    @Override
    public int getMaxIndexLength() throws SQLException {
        return 0;
    }

    @Override
    public int getMaxSchemaNameLength() throws SQLException {
        return 0;
    }

    @Override
    public int getMaxProcedureNameLength() throws SQLException {
        return 0;
    }

    @Override
    public int getMaxCatalogNameLength() throws SQLException {
        return 0;
    }

    @Override
    public int getMaxRowSize() throws SQLException {
        return 0;
    }

    @Override
    public boolean doesMaxRowSizeIncludeBlobs() throws SQLException {
        return false;
    }

    @Override
    public int getMaxStatementLength() throws SQLException {
        return 0;
    }

    @Override
    public int getMaxStatements() throws SQLException {
        return 0;
    }

    @Override
    public int getMaxTableNameLength() throws SQLException {
        return 0;
    }

    @Override
    public int getMaxTablesInSelect() throws SQLException {
        return 0;
    }

    @Override
    public int getMaxUserNameLength() throws SQLException {
        return 0;
    }

    @Override
    public boolean supportsTransactions() throws SQLException {
        // Every transaction answer is false, consistent with TRANSACTION_NONE as the only
        // isolation level.
        return false;
    }

    @Override
    public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsDataManipulationTransactionsOnly() throws SQLException {
        return false;
    }

    @Override
    public boolean dataDefinitionCausesTransactionCommit() throws SQLException {
        return false;
    }

    @Override
    public boolean dataDefinitionIgnoredInTransactions() throws SQLException {
        return false;
    }

    @Override
    public ResultSet getProcedures(String catalog, String schemaPattern, String namePattern) throws SQLException {
        // This and the other listings answered by empty() return no columns at all, not the column
        // layout JDBC defines for them.
        return empty();
    }

    @Override
    public ResultSet getProcedureColumns(String catalog, String schemaPattern, String namePattern, String name) throws SQLException {
        return empty();
    }

    @Override
    public ResultSet getColumnPrivileges(String catalog, String schemaPattern, String namePattern, String name) throws SQLException {
        return empty();
    }

    @Override
    public ResultSet getTablePrivileges(String catalog, String schemaPattern, String namePattern) throws SQLException {
        return empty();
    }

    @Override
    public ResultSet getBestRowIdentifier(String catalog, String schemaPattern, String namePattern, int scope, boolean approximate) throws SQLException {
        return empty();
    }

    @Override
    public ResultSet getVersionColumns(String catalog, String schemaPattern, String namePattern) throws SQLException {
        return empty();
    }

    @Override
    public ResultSet getPrimaryKeys(String catalog, String schemaPattern, String namePattern) throws SQLException {
        return empty();
    }

    @Override
    public ResultSet getImportedKeys(String catalog, String schemaPattern, String namePattern) throws SQLException {
        return empty();
    }

    @Override
    public ResultSet getExportedKeys(String catalog, String schemaPattern, String namePattern) throws SQLException {
        return empty();
    }

    @Override
    public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable, String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException {
        return empty();
    }

    @Override
    public ResultSet getTypeInfo() throws SQLException {
        return empty();
    }

    @Override
    public ResultSet getIndexInfo(String catalog, String schemaPattern, String namePattern, boolean unique, boolean approximate) throws SQLException {
        return empty();
    }

    @Override
    public boolean ownUpdatesAreVisible(int type) throws SQLException {
        // Row changes are never visible or detected, since only forward-only read-only results are
        // claimed.
        return false;
    }

    @Override
    public boolean ownDeletesAreVisible(int type) throws SQLException {
        return false;
    }

    @Override
    public boolean ownInsertsAreVisible(int type) throws SQLException {
        return false;
    }

    @Override
    public boolean othersUpdatesAreVisible(int type) throws SQLException {
        return false;
    }

    @Override
    public boolean othersDeletesAreVisible(int type) throws SQLException {
        return false;
    }

    @Override
    public boolean othersInsertsAreVisible(int type) throws SQLException {
        return false;
    }

    @Override
    public boolean updatesAreDetected(int type) throws SQLException {
        return false;
    }

    @Override
    public boolean deletesAreDetected(int type) throws SQLException {
        return false;
    }

    @Override
    public boolean insertsAreDetected(int type) throws SQLException {
        return false;
    }

    @Override
    public boolean supportsBatchUpdates() throws SQLException {
        return false;
    }

    @Override
    public ResultSet getUDTs(String catalog, String schemaPattern, String namePattern, int[] types) throws SQLException {
        return empty();
    }

    @Override
    public boolean supportsSavepoints() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsNamedParameters() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsMultipleOpenResults() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsGetGeneratedKeys() throws SQLException {
        return false;
    }

    @Override
    public ResultSet getSuperTypes(String catalog, String schemaPattern, String namePattern) throws SQLException {
        return empty();
    }

    @Override
    public ResultSet getSuperTables(String catalog, String schemaPattern, String namePattern) throws SQLException {
        return empty();
    }

    @Override
    public ResultSet getAttributes(String catalog, String schemaPattern, String namePattern, String name) throws SQLException {
        return empty();
    }

    @Override
    public boolean supportsResultSetHoldability(int type) throws SQLException {
        // False for every holdability value passed in.
        return false;
    }

    @Override
    public int getSQLStateType() throws SQLException {
        // 0 matches neither DatabaseMetaData.sqlStateXOpen (1) nor sqlStateSQL (2).
        return 0;
    }

    @Override
    public boolean locatorsUpdateCopy() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsStatementPooling() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException {
        return false;
    }

    @Override
    public boolean autoCommitFailureClosesAllResultSets() throws SQLException {
        return false;
    }

    @Override
    public ResultSet getClientInfoProperties() throws SQLException {
        return empty();
    }

    @Override
    public ResultSet getFunctions(String catalog, String schemaPattern, String namePattern) throws SQLException {
        return empty();
    }

    @Override
    public ResultSet getFunctionColumns(String catalog, String schemaPattern, String namePattern, String name) throws SQLException {
        return empty();
    }

    @Override
    public ResultSet getPseudoColumns(String catalog, String schemaPattern, String namePattern, String name) throws SQLException {
        return empty();
    }

    @Override
    public boolean generatedKeyAlwaysReturned() throws SQLException {
        return false;
    }

    /** The named catalog, or all the service lists when it is null or empty. */
    private List<String> catalogs(String catalog) throws SQLException {
        // An empty catalog is treated like null and lists every catalog, so "" does not mean "no
        // catalog" here.
        if (catalog == null || catalog.isEmpty()) {
            return connection.getDlc().listCatalogs();
        }
        return Collections.singletonList(catalog);
    }

    /**
     * Makes one listDatabases call for the catalog and keeps the names the pattern matches, in the
     * client's order.
     */
    private List<String> schemas(String catalog, String schemaPattern) throws SQLException {
        List<String> schemas = new ArrayList<>();
        for (String schema : connection.getDlc().listDatabases(catalog)) {
            if (matches(schemaPattern, schema)) {
                schemas.add(schema);
            }
        }
        return schemas;
    }

    /**
     * Matches a JDBC name pattern: % any chars, _ one char, \ escapes; a null pattern matches all.
     */
    static boolean matches(String pattern, String name) {
        // Builds a regex whose literal characters are each quoted, and matches the whole name,
        // case-sensitively. For "a\_b%", the result is quote(a), quote(_), quote(b), then .*,
        // which matches "a_bx" but not "aXb". A lone backslash at the end is kept as a literal
        // backslash.
        if (pattern == null) {
            return true;
        }
        StringBuilder regex = new StringBuilder();
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c == '\\' && i + 1 < pattern.length()) {
                regex.append(Pattern.quote(String.valueOf(pattern.charAt(++i))));
            } else if (c == '%') {
                regex.append(".*");
            } else if (c == '_') {
                regex.append('.');
            } else {
                regex.append(Pattern.quote(String.valueOf(c)));
            }
        }
        // DOTALL lets % and _ also match line terminators inside a name.
        return Pattern.compile(regex.toString(), Pattern.DOTALL).matcher(name).matches();
    }

    /**
     * @param columns column names, each "NAME" (a string) or "NAME:type"
     */
    private static ResultSet result(List<Object[]> rows, String... columns) {
        // Splits each spec at ':', so "DATA_TYPE:int" becomes the name DATA_TYPE with type int,
        // and "TABLE_CAT" becomes a string column.
        List<COSResultMeta.Column> meta = new ArrayList<>();
        for (String column : columns) {
            String[] nameType = column.split(":");
            meta.add(new COSResultMeta.Column(nameType[0], nameType.length > 1 ? nameType[1] : "string"));
        }
        return new DlcResultSet(null, meta, rows);
    }

    private static ResultSet empty() {
        // With no column specs, the result has neither columns nor rows.
        return result(Collections.emptyList());
    }
}
