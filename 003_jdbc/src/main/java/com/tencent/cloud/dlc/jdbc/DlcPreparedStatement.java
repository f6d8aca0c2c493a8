/*
 * Holds SQL with ? placeholders and turns each parameter setter into the text of a SQL literal,
 * stored under its 1-based index. Nothing reaches the service until an execute method runs. At
 * that point bind() walks the SQL, copies quoted sections unchanged, replaces each unquoted ? in
 * order with its stored literal, and hands the finished text to the matching DlcStatement execute
 * call. Literals stay set across executions until clearParameters runs or a later setter for the
 * same index replaces them. Setters for streams, LOBs and the other listed types throw the
 * exception built by unsupported().
 */
package com.tencent.cloud.dlc.jdbc;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * A statement whose SQL has {@code ?} placeholders. The service takes SQL text only, so each
 * placeholder outside quotes is replaced by its parameter written as a SQL literal (strings in
 * single quotes with quotes doubled) when the statement runs.
 */
public class DlcPreparedStatement extends DlcStatement implements PreparedStatement {

    private final String sql;
    /**
     * Maps a 1-based parameter index to its literal text. A key missing when bind() reaches its
     * placeholder makes execution fail, and keys beyond the number of placeholders are never read.
     */
    private final Map<Integer, String> literals = new HashMap<>();

    DlcPreparedStatement(DlcConnection connection, String sql) {
        super(connection, false);
        this.sql = sql;
    }

    /**
     * @return the SQL with every placeholder replaced by its parameter's literal
     */
    String bind() throws SQLException {
        StringBuilder bound = new StringBuilder();
        // Holds the opening quote character while inside a quoted section, or 0 outside one. A ?
        // inside quotes is copied as plain text and is not counted as a placeholder.
        char quote = 0;
        int index = 0;
        for (char c : sql.toCharArray()) {
            if (quote != 0) {
                // Only the same character ends the section, so a double quote or backtick inside
                // single quotes is ignored. An escaped '' closes the section and reopens it at
                // once, which leaves the state correct.
                quote = c == quote ? 0 : quote;
            } else if (c == '\'' || c == '"' || c == '`') {
                quote = c;
            } else if (c == '?') {
                // Placeholders are numbered in order of appearance. For example, "a = ? AND b =
                // '?' AND c = ?" after setInt(1, 5) and setString(2, "x") binds to "a = 5 AND b =
                // '?' AND c = 'x'".
                String literal = literals.get(++index);
                if (literal == null) {
                    throw new SQLException("parameter " + index + " is not set");
                }
                bound.append(literal);
                // Skips the append below, so the ? itself is not copied after its literal.
                continue;
            }
            bound.append(c);
        }
        return bound.toString();
    }

    @Override
    public ResultSet executeQuery() throws SQLException {
        // Each execute binds again, so every call uses the literals set at that moment.
        return executeQuery(bind());
    }

    @Override
    public int executeUpdate() throws SQLException {
        return executeUpdate(bind());
    }

    @Override
    public long executeLargeUpdate() throws SQLException {
        return executeLargeUpdate(bind());
    }

    @Override
    public boolean execute() throws SQLException {
        return execute(bind());
    }

    @Override
    public void clearParameters() throws SQLException {
        literals.clear();
    }

    /**
     * @return the columns of the last result, or null before a query ran
     */
    @Override
    public ResultSetMetaData getMetaData() throws SQLException {
        // Column information exists only once the service has returned rows, so it comes from this
        // statement's last result rather than from the SQL.
        ResultSet rs = getResultSet();
        return rs == null ? null : rs.getMetaData();
    }

    /**
     * The SQL type is ignored, and every null parameter is written as the bare keyword NULL.
     */
    @Override
    public void setNull(int parameterIndex, int sqlType) throws SQLException {
        set(parameterIndex, "NULL");
    }

    @Override
    public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException {
        set(parameterIndex, "NULL");
    }

    /**
     * Written as the SQL keywords TRUE and FALSE, unquoted.
     */
    @Override
    public void setBoolean(int parameterIndex, boolean x) throws SQLException {
        set(parameterIndex, x ? "TRUE" : "FALSE");
    }

    @Override
    public void setByte(int parameterIndex, byte x) throws SQLException {
        set(parameterIndex, Byte.toString(x));
    }

    @Override
    public void setShort(int parameterIndex, short x) throws SQLException {
        set(parameterIndex, Short.toString(x));
    }

    @Override
    public void setInt(int parameterIndex, int x) throws SQLException {
        set(parameterIndex, Integer.toString(x));
    }

    @Override
    public void setLong(int parameterIndex, long x) throws SQLException {
        set(parameterIndex, Long.toString(x));
    }

    /**
     * Float.toString and Double.toString may produce exponent form, for example 1.0E10, and give
     * NaN or Infinity for special values. That text is used as the literal unchanged.
     */
    @Override
    public void setFloat(int parameterIndex, float x) throws SQLException {
        set(parameterIndex, Float.toString(x));
    }

    @Override
    public void setDouble(int parameterIndex, double x) throws SQLException {
        set(parameterIndex, Double.toString(x));
    }

    /**
     * toPlainString avoids exponent form; for example, new BigDecimal("1E+3") is written as 1000.
     */
    @Override
    public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
        set(parameterIndex, x == null ? "NULL" : x.toPlainString());
    }

    /**
     * Each single quote is doubled inside the quoted literal, so O'Brien becomes 'O''Brien'.
     */
    @Override
    public void setString(int parameterIndex, String x) throws SQLException {
        set(parameterIndex, x == null ? "NULL" : "'" + x.replace("'", "''") + "'");
    }

    @Override
    public void setNString(int parameterIndex, String value) throws SQLException {
        setString(parameterIndex, value);
    }

    @Override
    public void setBytes(int parameterIndex, byte[] x) throws SQLException {
        if (x == null) {
            set(parameterIndex, "NULL");
            return;
        }
        // Each byte becomes two lowercase hex digits inside X'...'. For example, {10, -1} gives
        // X'0aff', because %02x formats a negative byte as its unsigned value. An empty array
        // gives X''.
        StringBuilder hex = new StringBuilder("X'");
        for (byte b : x) {
            hex.append(String.format("%02x", b));
        }
        set(parameterIndex, hex.append('\'').toString());
    }

    /**
     * Date.toString gives yyyy-mm-dd, which is wrapped in a typed DATE literal.
     */
    @Override
    public void setDate(int parameterIndex, Date x) throws SQLException {
        set(parameterIndex, x == null ? "NULL" : "DATE '" + x + "'");
    }

    /**
     * A time is written as a plain quoted string in hh:mm:ss form, with no type keyword.
     */
    @Override
    public void setTime(int parameterIndex, Time x) throws SQLException {
        set(parameterIndex, x == null ? "NULL" : "'" + x + "'");
    }

    /**
     * Timestamp.toString always includes fractional seconds, so a value on the exact hour still
     * ends in .0 inside the TIMESTAMP literal.
     */
    @Override
    public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
        set(parameterIndex, x == null ? "NULL" : "TIMESTAMP '" + x + "'");
    }

    /**
     * The calendar is ignored, and the value is written exactly as the two-argument setter writes
     * it.
     */
    @Override
    public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException {
        setDate(parameterIndex, x);
    }

    @Override
    public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException {
        setTime(parameterIndex, x);
    }

    @Override
    public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException {
        setTimestamp(parameterIndex, x);
    }

    @Override
    public void setObject(int parameterIndex, Object x) throws SQLException {
        // BigDecimal is tested before Number so that it keeps its plain-string form. Other numbers
        // use their own toString, LocalDate and LocalDateTime are first converted to the java.sql
        // types, and any unlisted type is written as its toString in a quoted string.
        if (x == null) {
            set(parameterIndex, "NULL");
        } else if (x instanceof String) {
            setString(parameterIndex, (String) x);
        } else if (x instanceof BigDecimal) {
            setBigDecimal(parameterIndex, (BigDecimal) x);
        } else if (x instanceof Number) {
            set(parameterIndex, x.toString());
        } else if (x instanceof Boolean) {
            setBoolean(parameterIndex, (Boolean) x);
        } else if (x instanceof Date) {
            setDate(parameterIndex, (Date) x);
        } else if (x instanceof Time) {
            setTime(parameterIndex, (Time) x);
        } else if (x instanceof Timestamp) {
            setTimestamp(parameterIndex, (Timestamp) x);
        } else if (x instanceof LocalDate) {
            setDate(parameterIndex, Date.valueOf((LocalDate) x));
        } else if (x instanceof LocalDateTime) {
            setTimestamp(parameterIndex, Timestamp.valueOf((LocalDateTime) x));
        } else if (x instanceof byte[]) {
            setBytes(parameterIndex, (byte[]) x);
        } else {
            setString(parameterIndex, x.toString());
        }
    }

    /**
     * The target SQL type, and in the next overload the scale or length, is ignored. The literal
     * depends only on the Java type of x.
     */
    @Override
    public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {
        setObject(parameterIndex, x);
    }

    @Override
    public void setObject(int parameterIndex, Object x, int targetSqlType, int scaleOrLength) throws SQLException {
        setObject(parameterIndex, x);
    }

    @Override
    public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException {
        // Stream, LOB, array, ref, URL, row-id and XML parameters, batches and parameter metadata
        // have no conversion here. Each of these methods throws the exception built by
        // unsupported().
        throw unsupported();
    }

    @Override
    public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException {
        throw unsupported();
    }

    @Override
    public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException {
        throw unsupported();
    }

    @Override
    public void addBatch() throws SQLException {
        throw unsupported();
    }

    @Override
    public void setCharacterStream(int parameterIndex, Reader x, int length) throws SQLException {
        throw unsupported();
    }

    @Override
    public void setRef(int parameterIndex, Ref x) throws SQLException {
        throw unsupported();
    }

    @Override
    public void setBlob(int parameterIndex, Blob x) throws SQLException {
        throw unsupported();
    }

    @Override
    public void setClob(int parameterIndex, Clob x) throws SQLException {
        throw unsupported();
    }

    @Override
    public void setArray(int parameterIndex, Array x) throws SQLException {
        throw unsupported();
    }

    @Override
    public void setURL(int parameterIndex, URL x) throws SQLException {
        throw unsupported();
    }

    @Override
    public ParameterMetaData getParameterMetaData() throws SQLException {
        throw unsupported();
    }

    @Override
    public void setRowId(int parameterIndex, RowId x) throws SQLException {
        throw unsupported();
    }

    @Override
    public void setNCharacterStream(int parameterIndex, Reader x, long length) throws SQLException {
        throw unsupported();
    }

    @Override
    public void setNClob(int parameterIndex, NClob x) throws SQLException {
        throw unsupported();
    }

    @Override
    public void setClob(int parameterIndex, Reader x, long length) throws SQLException {
        throw unsupported();
    }

    @Override
    public void setBlob(int parameterIndex, InputStream x, long length) throws SQLException {
        throw unsupported();
    }

    @Override
    public void setNClob(int parameterIndex, Reader x, long length) throws SQLException {
        throw unsupported();
    }

    @Override
    public void setSQLXML(int parameterIndex, SQLXML x) throws SQLException {
        throw unsupported();
    }

    @Override
    public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException {
        throw unsupported();
    }

    @Override
    public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException {
        throw unsupported();
    }

    @Override
    public void setCharacterStream(int parameterIndex, Reader x, long length) throws SQLException {
        throw unsupported();
    }

    @Override
    public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException {
        throw unsupported();
    }

    @Override
    public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException {
        throw unsupported();
    }

    @Override
    public void setCharacterStream(int parameterIndex, Reader x) throws SQLException {
        throw unsupported();
    }

    @Override
    public void setNCharacterStream(int parameterIndex, Reader x) throws SQLException {
        throw unsupported();
    }

    @Override
    public void setClob(int parameterIndex, Reader x) throws SQLException {
        throw unsupported();
    }

    @Override
    public void setBlob(int parameterIndex, InputStream x) throws SQLException {
        throw unsupported();
    }

    @Override
    public void setNClob(int parameterIndex, Reader x) throws SQLException {
        throw unsupported();
    }

    private void set(int parameterIndex, String literal) throws SQLException {
        checkClosed();
        // Only the lower bound can be checked here, because placeholders are counted only when
        // bind() runs. Setting the same index again replaces the earlier literal.
        if (parameterIndex < 1) {
            throw new SQLException("parameter index out of range: " + parameterIndex);
        }
        literals.put(parameterIndex, literal);
    }
}
