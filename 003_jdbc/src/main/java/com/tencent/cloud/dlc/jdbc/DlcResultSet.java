/*
 * Walks forward through rows that a PageSource supplies in pages. The first call to next() fetches
 * with a null token, and each later fetch passes the token the previous page returned, until a
 * page comes back without one. Getters read the current row's raw value through value(), which
 * also records wasNull. convert() trims that text and parses it, turning any parse failure into
 * SQLException. Column types from DlcResultSetMetaData decide the class getObject returns. Closing
 * the result tells the owning DlcStatement, and scrolling and update methods throw.
 */
package com.tencent.cloud.dlc.jdbc;

import com.tencent.cloud.dlc.jdbc.cos.COSResultMeta;
import com.tencent.cloud.dlc.jdbc.cos.DataPage;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * A forward-only, read-only result. Rows come page by page from a {@link PageSource}: the first
 * page for a null token, each next one for the token the page before gave, until a page has no
 * token. Values arrive as text and are converted by the getters; a null value is SQL NULL.
 */
public class DlcResultSet extends WrapperAdapter implements ResultSet {

    /**
     * Fetches one page of rows.
     */
    public interface PageSource {
        /**
         * @param token null for the first page, else the token of the page before
         * @param maxRows the page holds at most this many rows
         */
        DataPage fetch(String token, int maxRows) throws SQLException;
    }

    private final Statement statement;
    private final DlcResultSetMetaData metaData;
    private final PageSource source;
    /**
     * Caps the rows next() returns, with 0 meaning no cap. It is checked against rowNumber before
     * any fetch, so no page is requested once the cap is reached.
     */
    private final int maxRows;
    /**
     * Passed to each fetch as the page limit. setFetchSize changes it only for pages fetched
     * afterwards.
     */
    private int fetchSize;
    /**
     * Iterator over the page being read. It is null until the first fetch, which is how next()
     * knows to fetch even though nextToken is also null then.
     */
    private Iterator<Object[]> rows;
    /**
     * Token for the following page, or null when the page being read is the last.
     */
    private String nextToken;
    /**
     * The row the getters read. It is null before the first row, after the end and after close.
     */
    private Object[] current;
    /**
     * Count of rows returned so far, which is also the 1-based number of the current row.
     */
    private int rowNumber = 0;
    private boolean afterLast = false;
    /**
     * Set by value() on every column read and returned by wasNull(). wasNullOr also reads it to
     * undo the 0 or false that primitive getters give for NULL.
     */
    private boolean wasNull = false;
    private boolean closed = false;

    /**
     * @param maxRows at most this many rows are returned, 0 for all
     */
    public DlcResultSet(Statement statement, DlcResultSetMetaData metaData, PageSource source, int fetchSize,
                        int maxRows) {
        this.statement = statement;
        this.metaData = metaData;
        this.source = source;
        this.fetchSize = fetchSize;
        this.maxRows = maxRows;
    }

    /**
     * A result of rows held in memory.
     */
    public DlcResultSet(Statement statement, List<COSResultMeta.Column> columns, List<Object[]> rows) {
        // The source ignores its arguments and returns every row with no next token, so next()
        // fetches exactly once. Fetch size and row cap are both 0, so all rows are returned.
        this(statement, new DlcResultSetMetaData(columns), (token, max) -> new DataPage(rows, null), 0, 0);
    }

    @Override
    public boolean next() throws SQLException {
        checkClosed();
        // Cleared first so that a getter called after next() returns false fails with "no current
        // row" instead of reading the old row.
        current = null;
        // Once afterLast is set, every later call returns false without fetching. For example,
        // with maxRows 2 the third call stops here even if the service holds more rows.
        if (afterLast || (maxRows > 0 && rowNumber >= maxRows)) {
            afterLast = true;
            return false;
        }
        // Loops because a page may be empty yet still carry a token. For example, pages [a, b]
        // with token t1, then [] with token t2, then [c] with no token give a, b, c and then
        // false.
        while (rows == null || !rows.hasNext()) {
            // rows is null only before the first fetch, so the first call always fetches with a
            // null token. After that, an exhausted page without a token means the end.
            if (rows != null && nextToken == null) {
                afterLast = true;
                return false;
            }
            // maxRows is not sent to the source; only fetchSize is, and it can be 0 as in the
            // in-memory constructor.
            DataPage page = source.fetch(nextToken, fetchSize);
            rows = page.getRows();
            nextToken = page.getNextToken();
        }
        current = rows.next();
        // Only rows actually returned are counted, so skipped empty pages never advance the row
        // number.
        rowNumber++;
        return true;
    }

    @Override
    public void close() throws SQLException {
        // A second close does nothing, so the statement hears of this result at most once.
        if (closed) {
            return;
        }
        closed = true;
        // Dropping the iterator and the current row leaves nothing to read; later getters fail on
        // the closed check before reaching them.
        rows = null;
        current = null;
        // Only a DlcStatement owner is notified. Any other statement, or null, is skipped by the
        // instanceof test.
        if (statement instanceof DlcStatement) {
            ((DlcStatement) statement).resultClosed(this);
        }
    }

    @Override
    public boolean wasNull() throws SQLException {
        checkClosed();
        return wasNull;
    }

    @Override
    public String getString(int columnIndex) throws SQLException {
        // The raw value is returned through toString, so values that are not strings are still
        // given as text.
        Object value = value(columnIndex);
        return value == null ? null : value.toString();
    }

    @Override
    public boolean getBoolean(int columnIndex) throws SQLException {
        // True only for "1" or, ignoring case, "true". Any other text, such as "yes" or "0", is
        // false without error, and NULL is false with wasNull set.
        Boolean value = convert(columnIndex, s -> "1".equals(s) || Boolean.parseBoolean(s));
        return value != null && value;
    }

    @Override
    public byte getByte(int columnIndex) throws SQLException {
        // Numeric getters give 0 for NULL. Text that does not parse raises SQLException from
        // convert; for example "12.5" fails for getInt, and "300" fails for getByte.
        Byte value = convert(columnIndex, Byte::valueOf);
        return value == null ? 0 : value;
    }

    @Override
    public short getShort(int columnIndex) throws SQLException {
        Short value = convert(columnIndex, Short::valueOf);
        return value == null ? 0 : value;
    }

    @Override
    public int getInt(int columnIndex) throws SQLException {
        Integer value = convert(columnIndex, Integer::valueOf);
        return value == null ? 0 : value;
    }

    @Override
    public long getLong(int columnIndex) throws SQLException {
        Long value = convert(columnIndex, Long::valueOf);
        return value == null ? 0 : value;
    }

    @Override
    public float getFloat(int columnIndex) throws SQLException {
        Float value = convert(columnIndex, Float::valueOf);
        // Float.valueOf and Double.valueOf also accept forms such as "1e3" and "NaN".
        return value == null ? 0 : value;
    }

    @Override
    public double getDouble(int columnIndex) throws SQLException {
        Double value = convert(columnIndex, Double::valueOf);
        return value == null ? 0 : value;
    }

    @Override
    @Deprecated
    public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
        // Rounds half up to the requested scale, so "2.345" with scale 2 gives 2.35.
        BigDecimal value = getBigDecimal(columnIndex);
        return value == null ? null : value.setScale(scale, RoundingMode.HALF_UP);
    }

    @Override
    public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
        // Unlike the primitive getters, this returns null for NULL rather than 0.
        return convert(columnIndex, BigDecimal::new);
    }

    @Override
    public byte[] getBytes(int columnIndex) throws SQLException {
        // The bytes are the UTF-8 encoding of the value's text.
        String value = getString(columnIndex);
        return value == null ? null : value.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public Date getDate(int columnIndex) throws SQLException {
        // Only the first 10 characters are parsed, so text in yyyy-mm-dd hh:mm:ss layout yields
        // its date part.
        return convert(columnIndex, s -> Date.valueOf(s.length() > 10 ? s.substring(0, 10) : s));
    }

    @Override
    public Time getTime(int columnIndex) throws SQLException {
        // Text longer than 8 characters is treated as having the timestamp layout, and the
        // characters from position 11 up to 19 (its hh:mm:ss part) are parsed. Text of 9 to 18
        // characters fails there and surfaces as SQLException.
        return convert(columnIndex, s -> Time.valueOf(s.length() > 8 ? s.substring(11, 19) : s));
    }

    @Override
    public Timestamp getTimestamp(int columnIndex) throws SQLException {
        // A 10-character date gets midnight appended, because Timestamp.valueOf requires a time
        // part.
        return convert(columnIndex, s -> Timestamp.valueOf(s.length() == 10 ? s + " 00:00:00" : s));
    }

    /**
     * The calendar is ignored, and parsing uses the JVM default time zone as the one-argument
     * getter does.
     */
    @Override
    public Date getDate(int columnIndex, Calendar cal) throws SQLException {
        return getDate(columnIndex);
    }

    @Override
    public Time getTime(int columnIndex, Calendar cal) throws SQLException {
        return getTime(columnIndex);
    }

    @Override
    public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
        return getTimestamp(columnIndex);
    }

    /**
     * ASCII and Unicode streams both deliver the UTF-8 bytes of the text, the same bytes
     * getBinaryStream gives.
     */
    @Override
    public InputStream getAsciiStream(int columnIndex) throws SQLException {
        return getBinaryStream(columnIndex);
    }

    @Override
    @Deprecated
    public InputStream getUnicodeStream(int columnIndex) throws SQLException {
        return getBinaryStream(columnIndex);
    }

    @Override
    public InputStream getBinaryStream(int columnIndex) throws SQLException {
        byte[] value = getBytes(columnIndex);
        return value == null ? null : new ByteArrayInputStream(value);
    }

    @Override
    public Reader getCharacterStream(int columnIndex) throws SQLException {
        String value = getString(columnIndex);
        return value == null ? null : new StringReader(value);
    }

    @Override
    public String getNString(int columnIndex) throws SQLException {
        return getString(columnIndex);
    }

    @Override
    public Reader getNCharacterStream(int columnIndex) throws SQLException {
        return getCharacterStream(columnIndex);
    }

    /**
     * @return the value as the column type's Java class (see {@link DlcResultSetMetaData#getColumnClassName})
     */
    @Override
    public Object getObject(int columnIndex) throws SQLException {
        // TINYINT and SMALLINT are widened to Integer. BOOLEAN needs wasNullOr because getBoolean
        // returns false for NULL, whereas the convert-based branches already return null. Any
        // other type code gives the text.
        switch (metaData.getColumnType(columnIndex)) {
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
                return convert(columnIndex, Integer::valueOf);
            case Types.BIGINT:
                return convert(columnIndex, Long::valueOf);
            case Types.REAL:
                return convert(columnIndex, Float::valueOf);
            case Types.DOUBLE:
                return convert(columnIndex, Double::valueOf);
            case Types.DECIMAL:
                return getBigDecimal(columnIndex);
            case Types.BOOLEAN:
                return wasNullOr(getBoolean(columnIndex));
            case Types.DATE:
                return getDate(columnIndex);
            case Types.TIMESTAMP:
                return getTimestamp(columnIndex);
            case Types.BINARY:
                return getBytes(columnIndex);
            default:
                return getString(columnIndex);
        }
    }

    @Override
    public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
        Object value;
        // Primitive getters give 0 or false for NULL, so wasNullOr turns those back into null
        // using the flag their read just set. Types not listed, such as Float or Time, throw.
        if (type == String.class) {
            value = getString(columnIndex);
        } else if (type == Integer.class) {
            value = wasNullOr(getInt(columnIndex));
        } else if (type == Long.class) {
            value = wasNullOr(getLong(columnIndex));
        } else if (type == Double.class) {
            value = wasNullOr(getDouble(columnIndex));
        } else if (type == Boolean.class) {
            value = wasNullOr(getBoolean(columnIndex));
        } else if (type == BigDecimal.class) {
            value = getBigDecimal(columnIndex);
        } else if (type == Date.class) {
            value = getDate(columnIndex);
        } else if (type == Timestamp.class) {
            value = getTimestamp(columnIndex);
        } else {
            throw new SQLFeatureNotSupportedException("getObject as " + type.getName());
        }
        // The cast cannot fail, because each branch produces exactly the class it tested for.
        return type.cast(value);
    }

    @Override
    public int findColumn(String columnLabel) throws SQLException {
        // Labels are compared ignoring case and the first match wins, so of two columns with the
        // same label only the lower index can be reached by name.
        for (int i = 1; i <= metaData.getColumnCount(); i++) {
            if (metaData.getColumnLabel(i).equalsIgnoreCase(columnLabel)) {
                return i;
            }
        }
        throw new SQLException("no column " + columnLabel);
    }

    @Override
    public ResultSetMetaData getMetaData() throws SQLException {
        checkClosed();
        return metaData;
    }

    @Override
    public SQLWarning getWarnings() throws SQLException {
        // No warnings are ever collected, so this is always null and clearWarnings has nothing to
        // clear.
        return null;
    }

    @Override
    public void clearWarnings() throws SQLException {
    }

    @Override
    public boolean isBeforeFirst() throws SQLException {
        // For an empty result, the first next() sets afterLast while rowNumber stays 0. In that
        // state both this method and isAfterLast return false.
        return rowNumber == 0 && !afterLast;
    }

    @Override
    public boolean isAfterLast() throws SQLException {
        // Also requires that at least one row was returned, so an exhausted empty result is not
        // reported as after the last row.
        return afterLast && rowNumber > 0;
    }

    @Override
    public boolean isFirst() throws SQLException {
        // current is checked too, because rowNumber stays 1 after a one-row result has ended.
        return rowNumber == 1 && current != null;
    }

    @Override
    public int getRow() throws SQLException {
        // Gives 0 before the first row and after the end, since current is null in both states.
        return current == null ? 0 : rowNumber;
    }

    @Override
    public void setFetchDirection(int direction) throws SQLException {
        // Only forward fetching exists, so any other direction throws.
        if (direction != FETCH_FORWARD) {
            throw new SQLFeatureNotSupportedException("only FETCH_FORWARD");
        }
    }

    @Override
    public int getFetchDirection() throws SQLException {
        return FETCH_FORWARD;
    }

    @Override
    public void setFetchSize(int rows) throws SQLException {
        // Zero or negative sizes are ignored and the previous size is kept.
        if (rows > 0) {
            fetchSize = rows;
        }
    }

    @Override
    public int getFetchSize() throws SQLException {
        return fetchSize;
    }

    @Override
    public int getType() throws SQLException {
        return TYPE_FORWARD_ONLY;
    }

    @Override
    public int getConcurrency() throws SQLException {
        return CONCUR_READ_ONLY;
    }

    @Override
    public boolean rowUpdated() throws SQLException {
        return false;
    }

    @Override
    public boolean rowInserted() throws SQLException {
        return false;
    }

    @Override
    public boolean rowDeleted() throws SQLException {
        return false;
    }

    @Override
    public Statement getStatement() throws SQLException {
        return statement;
    }

    @Override
    public int getHoldability() throws SQLException {
        return CLOSE_CURSORS_AT_COMMIT;
    }

    @Override
    public boolean isClosed() throws SQLException {
        return closed;
    }

    @Override
    public String getString(String columnLabel) throws SQLException {
        // Each label-based getter looks up its column with findColumn and delegates to the
        // index-based form, so it shares that form's conversion and NULL rules.
        return getString(findColumn(columnLabel));
    }

    @Override
    public boolean getBoolean(String columnLabel) throws SQLException {
        return getBoolean(findColumn(columnLabel));
    }

    @Override
    public byte getByte(String columnLabel) throws SQLException {
        return getByte(findColumn(columnLabel));
    }

    @Override
    public short getShort(String columnLabel) throws SQLException {
        return getShort(findColumn(columnLabel));
    }

    @Override
    public int getInt(String columnLabel) throws SQLException {
        return getInt(findColumn(columnLabel));
    }

    @Override
    public long getLong(String columnLabel) throws SQLException {
        return getLong(findColumn(columnLabel));
    }

    @Override
    public float getFloat(String columnLabel) throws SQLException {
        return getFloat(findColumn(columnLabel));
    }

    @Override
    public double getDouble(String columnLabel) throws SQLException {
        return getDouble(findColumn(columnLabel));
    }

    @Override
    public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException {
        return getBigDecimal(findColumn(columnLabel), scale);
    }

    @Override
    public byte[] getBytes(String columnLabel) throws SQLException {
        return getBytes(findColumn(columnLabel));
    }

    @Override
    public Date getDate(String columnLabel) throws SQLException {
        return getDate(findColumn(columnLabel));
    }

    @Override
    public Time getTime(String columnLabel) throws SQLException {
        return getTime(findColumn(columnLabel));
    }

    @Override
    public Timestamp getTimestamp(String columnLabel) throws SQLException {
        return getTimestamp(findColumn(columnLabel));
    }

    @Override
    public InputStream getAsciiStream(String columnLabel) throws SQLException {
        return getAsciiStream(findColumn(columnLabel));
    }

    @Override
    public InputStream getUnicodeStream(String columnLabel) throws SQLException {
        return getUnicodeStream(findColumn(columnLabel));
    }

    @Override
    public InputStream getBinaryStream(String columnLabel) throws SQLException {
        return getBinaryStream(findColumn(columnLabel));
    }

    @Override
    public String getCursorName() throws SQLException {
        throw unsupported();
    }

    @Override
    public Object getObject(String columnLabel) throws SQLException {
        return getObject(findColumn(columnLabel));
    }

    @Override
    public Reader getCharacterStream(String columnLabel) throws SQLException {
        return getCharacterStream(findColumn(columnLabel));
    }

    @Override
    public BigDecimal getBigDecimal(String columnLabel) throws SQLException {
        return getBigDecimal(findColumn(columnLabel));
    }

    @Override
    public boolean isLast() throws SQLException {
        // Only next() moves the cursor. isLast and every positioning or backward move throw the
        // exception from unsupported().
        throw unsupported();
    }

    @Override
    public void beforeFirst() throws SQLException {
        throw unsupported();
    }

    @Override
    public void afterLast() throws SQLException {
        throw unsupported();
    }

    @Override
    public boolean first() throws SQLException {
        throw unsupported();
    }

    @Override
    public boolean last() throws SQLException {
        throw unsupported();
    }

    @Override
    public boolean absolute(int columnIndex) throws SQLException {
        throw unsupported();
    }

    @Override
    public boolean relative(int columnIndex) throws SQLException {
        throw unsupported();
    }

    @Override
    public boolean previous() throws SQLException {
        throw unsupported();
    }

    @Override
    public void updateNull(int columnIndex) throws SQLException {
        // Rows are read-only, so every update, insert, delete, refresh and insert-row method
        // throws.
        throw unsupported();
    }

    @Override
    public void updateBoolean(int columnIndex, boolean x) throws SQLException {
        throw unsupported();
    }

    @Override
    public void updateByte(int columnIndex, byte x) throws SQLException {
        throw unsupported();
    }

    @Override
    public void updateShort(int columnIndex, short x) throws SQLException {
        throw unsupported();
    }

    @Override
    public void updateInt(int columnIndex, int x) throws SQLException {
        throw unsupported();
    }

    @Override
    public void updateLong(int columnIndex, long x) throws SQLException {
        throw unsupported();
    }

    @Override
    public void updateFloat(int columnIndex, float x) throws SQLException {
        throw unsupported();
    }

    @Override
    public void updateDouble(int columnIndex, double x) throws SQLException {
        throw unsupported();
    }

    @Override
    public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {
        throw unsupported();
    }

    @Override
    public void updateString(int columnIndex, String x) throws SQLException {
        throw unsupported();
    }

    @Override
    public void updateBytes(int columnIndex, byte[] x) throws SQLException {
        throw unsupported();
    }

    @Override
    public void updateDate(int columnIndex, Date x) throws SQLException {
        throw unsupported();
    }

    @Override
    public void updateTime(int columnIndex, Time x) throws SQLException {
        throw unsupported();
    }

    @Override
    public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
        throw unsupported();
    }

    @Override
    public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException {
        throw unsupported();
    }

    @Override
    public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException {
        throw unsupported();
    }

    @Override
    public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException {
        throw unsupported();
    }

    @Override
    public void updateObject(int columnIndex, Object x, int scaleOrLength) throws SQLException {
        throw unsupported();
    }

    @Override
    public void updateObject(int columnIndex, Object x) throws SQLException {
        throw unsupported();
    }

    @Override
    public void updateNull(String columnLabel) throws SQLException {
        throw unsupported();
    }

    @Override
    public void updateBoolean(String columnLabel, boolean x) throws SQLException {
        throw unsupported();
    }

    @Override
    public void updateByte(String columnLabel, byte x) throws SQLException {
        throw unsupported();
    }

    @Override
    public void updateShort(String columnLabel, short x) throws SQLException {
        throw unsupported();
    }

    @Override
    public void updateInt(String columnLabel, int x) throws SQLException {
        throw unsupported();
    }

    @Override
    public void updateLong(String columnLabel, long x) throws SQLException {
        throw unsupported();
    }

    @Override
    public void updateFloat(String columnLabel, float x) throws SQLException {
        throw unsupported();
    }

    @Override
    public void updateDouble(String columnLabel, double x) throws SQLException {
        throw unsupported();
    }

    @Override
    public void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException {
        throw unsupported();
    }

    @Override
    public void updateString(String columnLabel, String x) throws SQLException {
        throw unsupported();
    }

    @Override
    public void updateBytes(String columnLabel, byte[] x) throws SQLException {
        throw unsupported();
    }

    @Override
    public void updateDate(String columnLabel, Date x) throws SQLException {
        throw unsupported();
    }

    @Override
    public void updateTime(String columnLabel, Time x) throws SQLException {
        throw unsupported();
    }

    @Override
    public void updateTimestamp(String columnLabel, Timestamp x) throws SQLException {
        throw unsupported();
    }

    @Override
    public void updateAsciiStream(String columnLabel, InputStream x, int length) throws SQLException {
        throw unsupported();
    }

    @Override
    public void updateBinaryStream(String columnLabel, InputStream x, int length) throws SQLException {
        throw unsupported();
    }

    @Override
    public void updateCharacterStream(String columnLabel, Reader x, int length) throws SQLException {
        throw unsupported();
    }

    @Override
    public void updateObject(String columnLabel, Object x, int scaleOrLength) throws SQLException {
        throw unsupported();
    }

    @Override
    public void updateObject(String columnLabel, Object x) throws SQLException {
        throw unsupported();
    }

    @Override
    public void insertRow() throws SQLException {
        throw unsupported();
    }

    @Override
    public void updateRow() throws SQLException {
        throw unsupported();
    }

    @Override
    public void deleteRow() throws SQLException {
        throw unsupported();
    }

    @Override
    public void refreshRow() throws SQLException {
        throw unsupported();
    }

    @Override
    public void cancelRowUpdates() throws SQLException {
        throw unsupported();
    }

    @Override
    public void moveToInsertRow() throws SQLException {
        throw unsupported();
    }

    @Override
    public void moveToCurrentRow() throws SQLException {
        throw unsupported();
    }

    @Override
    public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException {
        // Type maps, refs, LOBs, arrays, URLs, row ids and SQLXML values have no conversion here,
        // so their getters throw.
        throw unsupported();
    }

    @Override
    public Ref getRef(int columnIndex) throws SQLException {
        throw unsupported();
    }

    @Override
    public Blob getBlob(int columnIndex) throws SQLException {
        throw unsupported();
    }

    @Override
    public Clob getClob(int columnIndex) throws SQLException {
        throw unsupported();
    }

    @Override
    public Array getArray(int columnIndex) throws SQLException {
        throw unsupported();
    }

    @Override
    public Object getObject(String columnLabel, Map<String, Class<?>> map) throws SQLException {
        throw unsupported();
    }

    @Override
    public Ref getRef(String columnLabel) throws SQLException {
        throw unsupported();
    }

    @Override
    public Blob getBlob(String columnLabel) throws SQLException {
        throw unsupported();
    }

    @Override
    public Clob getClob(String columnLabel) throws SQLException {
        throw unsupported();
    }

    @Override
    public Array getArray(String columnLabel) throws SQLException {
        throw unsupported();
    }

    @Override
    public Date getDate(String columnLabel, Calendar cal) throws SQLException {
        return getDate(findColumn(columnLabel), cal);
    }

    @Override
    public Time getTime(String columnLabel, Calendar cal) throws SQLException {
        return getTime(findColumn(columnLabel), cal);
    }

    @Override
    public Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException {
        return getTimestamp(findColumn(columnLabel), cal);
    }

    @Override
    public URL getURL(int columnIndex) throws SQLException {
        throw unsupported();
    }

    @Override
    public URL getURL(String columnLabel) throws SQLException {
        throw unsupported();
    }

    @Override
    public void updateRef(int columnIndex, Ref x) throws SQLException {
        throw unsupported();
    }

    @Override
    public void updateRef(String columnLabel, Ref x) throws SQLException {
        throw unsupported();
    }

    @Override
    public void updateBlob(int columnIndex, Blob x) throws SQLException {
        throw unsupported();
    }

    @Override
    public void updateBlob(String columnLabel, Blob x) throws SQLException {
        throw unsupported();
    }

    @Override
    public void updateClob(int columnIndex, Clob x) throws SQLException {
        throw unsupported();
    }

    @Override
    public void updateClob(String columnLabel, Clob x) throws SQLException {
        throw unsupported();
    }

    @Override
    public void updateArray(int columnIndex, Array x) throws SQLException {
        throw unsupported();
    }

    @Override
    public void updateArray(String columnLabel, Array x) throws SQLException {
        throw unsupported();
    }

    @Override
    public RowId getRowId(int columnIndex) throws SQLException {
        throw unsupported();
    }

    @Override
    public RowId getRowId(String columnLabel) throws SQLException {
        throw unsupported();
    }

    @Override
    public void updateRowId(int columnIndex, RowId x) throws SQLException {
        throw unsupported();
    }

    @Override
    public void updateRowId(String columnLabel, RowId x) throws SQLException {
        throw unsupported();
    }

    @Override
    public void updateNString(int columnIndex, String x) throws SQLException {
        throw unsupported();
    }

    @Override
    public void updateNString(String columnLabel, String x) throws SQLException {
        throw unsupported();
    }

    @Override
    public void updateNClob(int columnIndex, NClob x) throws SQLException {
        throw unsupported();
    }

    @Override
    public void updateNClob(String columnLabel, NClob x) throws SQLException {
        throw unsupported();
    }

    @Override
    public NClob getNClob(int columnIndex) throws SQLException {
        throw unsupported();
    }

    @Override
    public NClob getNClob(String columnLabel) throws SQLException {
        throw unsupported();
    }

    @Override
    public SQLXML getSQLXML(int columnIndex) throws SQLException {
        throw unsupported();
    }

    @Override
    public SQLXML getSQLXML(String columnLabel) throws SQLException {
        throw unsupported();
    }

    @Override
    public void updateSQLXML(int columnIndex, SQLXML x) throws SQLException {
        throw unsupported();
    }

    @Override
    public void updateSQLXML(String columnLabel, SQLXML x) throws SQLException {
        throw unsupported();
    }

    @Override
    public String getNString(String columnLabel) throws SQLException {
        return getNString(findColumn(columnLabel));
    }

    @Override
    public Reader getNCharacterStream(String columnLabel) throws SQLException {
        return getNCharacterStream(findColumn(columnLabel));
    }

    @Override
    public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
        throw unsupported();
    }

    @Override
    public void updateNCharacterStream(String columnLabel, Reader x, long length) throws SQLException {
        throw unsupported();
    }

    @Override
    public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException {
        throw unsupported();
    }

    @Override
    public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException {
        throw unsupported();
    }

    @Override
    public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
        throw unsupported();
    }

    @Override
    public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException {
        throw unsupported();
    }

    @Override
    public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException {
        throw unsupported();
    }

    @Override
    public void updateCharacterStream(String columnLabel, Reader x, long length) throws SQLException {
        throw unsupported();
    }

    @Override
    public void updateBlob(int columnIndex, InputStream x, long length) throws SQLException {
        throw unsupported();
    }

    @Override
    public void updateBlob(String columnLabel, InputStream x, long length) throws SQLException {
        throw unsupported();
    }

    @Override
    public void updateClob(int columnIndex, Reader x, long length) throws SQLException {
        throw unsupported();
    }

    @Override
    public void updateClob(String columnLabel, Reader x, long length) throws SQLException {
        throw unsupported();
    }

    @Override
    public void updateNClob(int columnIndex, Reader x, long length) throws SQLException {
        throw unsupported();
    }

    @Override
    public void updateNClob(String columnLabel, Reader x, long length) throws SQLException {
        throw unsupported();
    }

    @Override
    public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException {
        throw unsupported();
    }

    @Override
    public void updateNCharacterStream(String columnLabel, Reader x) throws SQLException {
        throw unsupported();
    }

    @Override
    public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException {
        throw unsupported();
    }

    @Override
    public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException {
        throw unsupported();
    }

    @Override
    public void updateCharacterStream(int columnIndex, Reader x) throws SQLException {
        throw unsupported();
    }

    @Override
    public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException {
        throw unsupported();
    }

    @Override
    public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException {
        throw unsupported();
    }

    @Override
    public void updateCharacterStream(String columnLabel, Reader x) throws SQLException {
        throw unsupported();
    }

    @Override
    public void updateBlob(int columnIndex, InputStream x) throws SQLException {
        throw unsupported();
    }

    @Override
    public void updateBlob(String columnLabel, InputStream x) throws SQLException {
        throw unsupported();
    }

    @Override
    public void updateClob(int columnIndex, Reader x) throws SQLException {
        throw unsupported();
    }

    @Override
    public void updateClob(String columnLabel, Reader x) throws SQLException {
        throw unsupported();
    }

    @Override
    public void updateNClob(int columnIndex, Reader x) throws SQLException {
        throw unsupported();
    }

    @Override
    public void updateNClob(String columnLabel, Reader x) throws SQLException {
        throw unsupported();
    }

    @Override
    public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
        return getObject(findColumn(columnLabel), type);
    }

    private void checkClosed() throws SQLException {
        if (closed) {
            throw new SQLException("the result set has already been closed");
        }
    }

    /**
     * Checks run in this order: closed, then current row, then index range. A row shorter than the
     * column count yields NULL for its missing trailing columns; for example, index 3 on a
     * two-value row gives null.
     */
    private Object value(int columnIndex) throws SQLException {
        checkClosed();
        if (current == null) {
            throw new SQLException("no current row");
        }
        if (columnIndex < 1 || columnIndex > metaData.getColumnCount()) {
            throw new SQLException("column index out of range: " + columnIndex);
        }
        Object value = columnIndex <= current.length ? current[columnIndex - 1] : null;
        // Set on every read, so wasNull() always reports the column read most recently.
        wasNull = value == null;
        return value;
    }

    private <T> T convert(int columnIndex, Function<String, T> conversion) throws SQLException {
        // Goes through getString, so every converted read gets the checks in value() and updates
        // wasNull.
        String value = getString(columnIndex);
        if (value == null) {
            return null;
        }
        try {
            // The text is trimmed first, so " 42 " converts to 42. Runtime failures of the
            // conversion, such as malformed or out-of-range numbers or a substring out of bounds,
            // are rethrown as SQLException with the original failure as cause.
            return conversion.apply(value.trim());
        } catch (RuntimeException e) {
            throw new SQLException("cannot convert \"" + value + "\" of column " + columnIndex, e);
        }
    }

    /**
     * Must be called straight after the getter whose result it wraps, because it reads the wasNull
     * flag that read left behind.
     */
    private Object wasNullOr(Object value) {
        return wasNull ? null : value;
    }

    private static SQLFeatureNotSupportedException unsupported() {
        // Builds a new exception on each call, for the caller to throw.
        return new SQLFeatureNotSupportedException("only forward-only, read-only results are supported");
    }
}
