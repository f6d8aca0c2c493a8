/*
 * Drives the driver end to end through DriverManager. Each test connects to its own endpoint,
 * builds schemas and tables with SQL, and then checks query rows in both result modes, result and
 * database metadata, prepared parameter binding, and the release of a closed statement. The last
 * test checks that bad URLs, bad settings and failing SQL end in SQLException.
 */
package com.tencent.cloud.dlc.jdbc;

import com.tencent.cloud.dlc.jdbc.utils.TaskUtils;
import org.junit.Test;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class DlcDriverTest {

    /** Each test its own service (endpoint) so that their databases stay apart. */
    private static Connection connect(String endpoint, String... extra) throws SQLException {
        // The secret key comes from the properties while region and secretId come from the URL
        // query, so both ways of passing settings are exercised.
        Properties props = new Properties();
        props.setProperty("secretKey", "key");
        // extra holds name, value pairs; for example ("database", "public") sets one property.
        for (int i = 0; i < extra.length; i += 2) {
            props.setProperty(extra[i], extra[i + 1]);
        }
        return DriverManager.getConnection("jdbc:dlc:" + endpoint + "?region=test&secretId=id", props);
    }

    private static List<String> rows(ResultSet rs) throws SQLException {
        List<String> rows = new ArrayList<>();
        while (rs.next()) {
            // toPlainString keeps the column's scale, so 1.5 in DECIMAL(10,2) prints as 1.50,
            // never in exponent form.
            String price = rs.getBigDecimal("price") == null ? "null" : rs.getBigDecimal("price").toPlainString();
            // The string concatenation prints a SQL NULL from getString or getObject as "null".
            rows.add(rs.getInt(1) + "|" + rs.getString("name") + "|" + price + "|" + rs.getObject(4));
        }
        return rows;
    }

    @Test
    public void runsSqlThroughDriverManagerWithServiceAndObjectStoreResults() throws Exception {
        try (Connection conn = connect("127.0.0.1:1")) {
            // Driver-only setters, database name and result type, are reached through unwrap.
            DlcConnection dlc = conn.unwrap(DlcConnection.class);
            Statement st = conn.createStatement();
            st.execute("CREATE SCHEMA shop");
            // From here on, unqualified table names resolve in shop.
            dlc.setDatabaseName("shop");
            st.execute("CREATE TABLE item (id INT, name VARCHAR, price DECIMAL(10,2), ok BOOLEAN)");
            dlc.setResultType(TaskUtils.ResultType.COS);
            // The first name holds a comma, quotes, a newline and a non-ASCII char, which the
            // object-store CSV must quote and decode. Rows 2 and 3 tell '' from NULL, which
            // CSVReader reads as "" and null.
            assertEquals(3, st.executeUpdate("INSERT INTO item VALUES (1, 'a,\"b\"' || CHAR(10) || '甲', 1.5, TRUE),"
                    + " (2, '', NULL, FALSE), (3, NULL, 3, NULL)"));
            List<String> expected = Arrays.asList("1|a,\"b\"\n甲|1.50|true", "2||null|false", "3|null|3.00|null");

            // A fetch size of 2 over 3 rows makes the rows come in more than one page.
            st.setFetchSize(2);
            ResultSet rs = st.executeQuery("SELECT * FROM item ORDER BY id");
            ResultSetMetaData md = rs.getMetaData();
            assertEquals(4, md.getColumnCount());
            assertEquals("price", md.getColumnName(3));
            // The type name decimal(10,2) must map to Types.DECIMAL.
            assertEquals(Types.DECIMAL, md.getColumnType(3));
            assertEquals(Types.BOOLEAN, md.getColumnType(4));
            assertEquals(expected, rows(rs));

            // Reading the same query from service pages must give exactly the same strings as the
            // object-store files.
            dlc.setResultType(TaskUtils.ResultType.Service);
            assertEquals(expected, rows(st.executeQuery("SELECT * FROM item ORDER BY id")));
        }
    }

    @Test
    public void preparedStatementBindsParameters() throws Exception {
        // The database property picks public, so item resolves there.
        try (Connection conn = connect("127.0.0.1:2", "database", "public")) {
            conn.createStatement().execute("CREATE TABLE item (id INT, name VARCHAR, price DECIMAL(10,2), ok BOOLEAN)");
            PreparedStatement insert = conn.prepareStatement("INSERT INTO item VALUES (?, ?, ?, ?)");
            insert.setInt(1, 7);
            // The binding must escape the single quote and must not take the ? inside the value
            // for a parameter.
            insert.setString(2, "it's ?");
            insert.setBigDecimal(3, new BigDecimal("9.99"));
            insert.setObject(4, null);
            assertEquals(1, insert.executeUpdate());

            PreparedStatement select = conn.prepareStatement("SELECT * FROM item WHERE name = ? AND id > ?");
            select.setString(1, "it's ?");
            // A long bound against an INT column; 7 > 6, so the one row matches.
            select.setLong(2, 6);
            assertEquals(Arrays.asList("7|it's ?|9.99|null"), rows(select.executeQuery()));
        }
    }

    @Test
    public void closedStatementIsNotKeptByItsConnection() throws Exception {
        try (Connection conn = connect("127.0.0.1:5")) {
            Statement st = conn.prepareStatement("SELECT 1");
            WeakReference<Statement> ref = new WeakReference<>(st);
            st.close();
            st = null;
            // System.gc is only a request, so the loop retries up to 50 times, about one second.
            // The reference clears only if the connection keeps no strong hold on the closed
            // statement.
            for (int i = 0; i < 50 && ref.get() != null; i++) {
                System.gc();
                Thread.sleep(20);
            }
            assertNull(ref.get());
        }
    }

    @Test
    public void databaseMetaDataListsWhatTheServiceHas() throws Exception {
        try (Connection conn = connect("127.0.0.1:3")) {
            Statement st = conn.createStatement();
            st.execute("CREATE SCHEMA sales");
            st.execute("CREATE TABLE sales.orders (id BIGINT, total DECIMAL(12,3))");
            st.execute("CREATE TABLE sales.order_x (id INT)");
            DatabaseMetaData md = conn.getMetaData();

            ResultSet catalogs = md.getCatalogs();
            assertTrue(catalogs.next());
            String catalog = catalogs.getString("TABLE_CAT");
            assertFalse(catalogs.next());

            List<String> schemas = new ArrayList<>();
            // The % in sal% matches any suffix, so only sales is listed.
            for (ResultSet rs = md.getSchemas(catalog, "sal%"); rs.next(); ) {
                schemas.add(rs.getString("TABLE_SCHEM"));
            }
            assertEquals(Arrays.asList("sales"), schemas);

            // The Java literal is order\_%, an escaped underscore, so only names starting with
            // order_ match. That keeps orders out and leaves order_x; a null catalog does not
            // filter by catalog.
            ResultSet tables = md.getTables(null, "sales", "order\\_%", new String[] {"TABLE"});
            assertTrue(tables.next());
            assertEquals("order_x", tables.getString("TABLE_NAME"));
            assertFalse(tables.next());

            ResultSet columns = md.getColumns(catalog, "sales", "orders", null);
            assertTrue(columns.next());
            assertEquals("id", columns.getString("COLUMN_NAME"));
            assertEquals(Types.BIGINT, columns.getInt("DATA_TYPE"));
            assertTrue(columns.next());
            // TYPE_NAME keeps the service's lowercase type string, DECIMAL_DIGITS is the scale 3
            // from decimal(12,3), and ORDINAL_POSITION counts from 1.
            assertEquals("decimal(12,3)", columns.getString("TYPE_NAME"));
            assertEquals(3, columns.getInt("DECIMAL_DIGITS"));
            assertEquals(2, columns.getInt("ORDINAL_POSITION"));
            assertFalse(columns.next());
        }
    }

    @Test
    public void badUrlSettingsAndFailingSqlEndInSqlException() throws Exception {
        // The URLs have an empty endpoint, a region key without a value, and a subprotocol no
        // registered driver accepts.
        for (String url : new String[] {"jdbc:dlc:", "jdbc:dlc:127.0.0.1:4?region", "jdbc:unknown:x"}) {
            try {
                DriverManager.getConnection(url, new Properties());
                fail(url);
            } catch (SQLException expected) {
                // no connection
            }
        }
        try {
            // BatchTask is not one of the TaskType constants, so the connection fails with exactly
            // this message.
            connect("127.0.0.1:4", "taskType", "BatchTask");
            fail();
        } catch (SQLException e) {
            assertEquals("the task type must be SQLTask or SparkSQLTask", e.getMessage());
        }
        try (Connection conn = connect("127.0.0.1:4")) {
            // The service's error text must reach the SQLException message, so it names the
            // missing table.
            conn.createStatement().executeQuery("SELECT * FROM missing_table");
            fail();
        } catch (SQLException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("missing_table"));
        }
    }
}
