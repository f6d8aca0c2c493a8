/*
 * Turns the column list of a query result into JDBC column metadata. Every type question goes
 * through getColumnType, which passes the column's service type name to toSqlType. Precision,
 * scale, sign, case sensitivity, display size and Java class are then chosen from that JDBC type.
 * For decimals, precision and scale are parsed back out of the type name. Columns are addressed
 * 1-based through get, which rejects an index outside the list with an SQLException.
 */
package com.tencent.cloud.dlc.jdbc;

import com.tencent.cloud.dlc.jdbc.cos.COSResultMeta;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;
import java.util.Locale;

/**
 * Describes the columns of a query result: their names and the type names the service gives them
 * (int, bigint, string, decimal(10,2), timestamp, ...), mapped to {@link Types}.
 */
public class DlcResultSetMetaData extends WrapperAdapter implements ResultSetMetaData {

    /**
     * Held as given; JDBC column i is element i-1 of this list.
     */
    private final List<COSResultMeta.Column> columns;

    public DlcResultSetMetaData(List<COSResultMeta.Column> columns) {
        this.columns = columns;
    }

    /**
     * @return the {@link Types} constant for a service type name; unknown names are VARCHAR
     */
    public static int toSqlType(String typeName) {
        // Lower-cases the name, cuts it at the first '(' or '<' and trims it. So "Decimal(10,2)"
        // becomes "decimal" and maps to DECIMAL, while "array<int>" becomes "array" and, like
        // "string", falls through to VARCHAR.
        String t = typeName.toLowerCase(Locale.ROOT).replaceAll("[(<].*", "").trim();
        switch (t) {
            case "tinyint":
                return Types.TINYINT;
            case "smallint":
                return Types.SMALLINT;
            case "int":
            case "integer":
                return Types.INTEGER;
            case "bigint":
                return Types.BIGINT;
            case "float":
            case "real":
                return Types.REAL;
            case "double":
                return Types.DOUBLE;
            case "decimal":
            case "numeric":
                return Types.DECIMAL;
            case "boolean":
                return Types.BOOLEAN;
            case "date":
                return Types.DATE;
            case "timestamp":
                return Types.TIMESTAMP;
            case "binary":
                return Types.BINARY;
            default:
                return Types.VARCHAR;
        }
    }

    @Override
    public int getColumnCount() {
        return columns.size();
    }

    @Override
    public boolean isAutoIncrement(int column) {
        return false;
    }

    @Override
    public boolean isCaseSensitive(int column) throws SQLException {
        // Only VARCHAR columns report true, which covers string and every type name toSqlType does
        // not know.
        return getColumnType(column) == Types.VARCHAR;
    }

    @Override
    public boolean isSearchable(int column) {
        return true;
    }

    @Override
    public boolean isCurrency(int column) {
        return false;
    }

    @Override
    public int isNullable(int column) {
        return columnNullableUnknown;
    }

    @Override
    public boolean isSigned(int column) throws SQLException {
        // Only the numeric types count; BOOLEAN, DATE, TIMESTAMP, BINARY and VARCHAR report false.
        switch (getColumnType(column)) {
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
            case Types.BIGINT:
            case Types.REAL:
            case Types.DOUBLE:
            case Types.DECIMAL:
                return true;
            default:
                return false;
        }
    }

    @Override
    public int getColumnDisplaySize(int column) throws SQLException {
        // A numeric column gets its precision plus two, e.g. int gives 10 + 2 = 12 and
        // decimal(10,2) also gives 12. Every other type has precision 0 and so reports
        // Integer.MAX_VALUE.
        int precision = getPrecision(column);
        return precision > 0 ? precision + 2 : Integer.MAX_VALUE;
    }

    @Override
    public String getColumnLabel(int column) throws SQLException {
        return getColumnName(column);
    }

    @Override
    public String getColumnName(int column) throws SQLException {
        return get(column).getName();
    }

    @Override
    public String getSchemaName(int column) {
        return "";
    }

    @Override
    public int getPrecision(int column) throws SQLException {
        // Integer and floating types have fixed digit counts, only DECIMAL reads the type name,
        // and non-numeric types give 0.
        switch (getColumnType(column)) {
            case Types.TINYINT:
                return 3;
            case Types.SMALLINT:
                return 5;
            case Types.INTEGER:
                return 10;
            case Types.BIGINT:
                return 19;
            case Types.REAL:
                return 7;
            case Types.DOUBLE:
                return 15;
            case Types.DECIMAL:
                return decimalPart(column, 0);
            default:
                return 0;
        }
    }

    @Override
    public int getScale(int column) throws SQLException {
        // Every non-decimal type, floating types included, has scale 0.
        return getColumnType(column) == Types.DECIMAL ? decimalPart(column, 1) : 0;
    }

    @Override
    public String getTableName(int column) {
        return "";
    }

    @Override
    public String getCatalogName(int column) {
        return "";
    }

    @Override
    public int getColumnType(int column) throws SQLException {
        // Recomputed from the type name on every call; nothing is cached.
        return toSqlType(get(column).getType());
    }

    @Override
    public String getColumnTypeName(int column) throws SQLException {
        return get(column).getType();
    }

    @Override
    public boolean isReadOnly(int column) {
        return true;
    }

    @Override
    public boolean isWritable(int column) {
        return false;
    }

    @Override
    public boolean isDefinitelyWritable(int column) {
        return false;
    }

    @Override
    public String getColumnClassName(int column) throws SQLException {
        switch (getColumnType(column)) {
            case Types.TINYINT:
            // TINYINT and SMALLINT are reported as Integer, not as Byte or Short.
            case Types.SMALLINT:
            case Types.INTEGER:
                return Integer.class.getName();
            case Types.BIGINT:
                return Long.class.getName();
            case Types.REAL:
                return Float.class.getName();
            case Types.DOUBLE:
                return Double.class.getName();
            case Types.DECIMAL:
                return java.math.BigDecimal.class.getName();
            case Types.BOOLEAN:
                return Boolean.class.getName();
            case Types.DATE:
                return java.sql.Date.class.getName();
            case Types.TIMESTAMP:
                return java.sql.Timestamp.class.getName();
            case Types.BINARY:
                return byte[].class.getName();
            default:
                return String.class.getName();
        }
    }

    private COSResultMeta.Column get(int column) throws SQLException {
        // Indexes are 1-based: 0, negatives and anything past the list size throw an SQLException
        // rather than reaching List.get.
        if (column < 1 || column > columns.size()) {
            throw new SQLException("column index out of range: " + column);
        }
        return columns.get(column - 1);
    }

    /** Precision (part 0) or scale (part 1) of "decimal(p,s)"; a bare "decimal" is (10,0). */
    private int decimalPart(int column, int part) throws SQLException {
        String type = get(column).getType();
        int open = type.indexOf('(');
        if (open < 0) {
            return part == 0 ? 10 : 0;
        }
        // The text between '(' and ')' is split on commas. "decimal(10,2)" gives ["10","2"], so
        // part 0 is 10 and part 1 is 2, while "decimal(5)" gives ["5"], so its scale is 0. Names
        // such as numeric, which toSqlType also maps to DECIMAL, are parsed the same way.
        String[] ps = type.substring(open + 1, type.indexOf(')')).split(",");
        return part < ps.length ? Integer.parseInt(ps[part].trim()) : 0;
    }
}
