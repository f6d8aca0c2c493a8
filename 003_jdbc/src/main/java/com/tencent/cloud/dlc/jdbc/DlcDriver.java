/*
 * Registers one instance with DriverManager when the class loads and opens a DlcConnection only
 * for URLs starting with ConnectionResource.URL_PREFIX. Property descriptions come from a
 * ConnectionResource, and the version numbers are parsed from the "driver.version" value returned
 * by Utils.retrieveVersion.
 */
package com.tencent.cloud.dlc.jdbc;

import com.tencent.cloud.dlc.jdbc.utils.Utils;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * The JDBC driver for URLs {@code jdbc:dlc:<endpoint>[?name=value&...]} (see
 * {@link ConnectionResource}). {@link DriverManager} finds it through
 * {@code META-INF/services/java.sql.Driver}.
 */
public class DlcDriver implements Driver {

    static {
        // A failed registration is rethrown as ExceptionInInitializerError, so the class fails to
        // load instead of staying silently unregistered.
        try {
            DriverManager.registerDriver(new DlcDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        // Returning null for a URL of another form lets DriverManager try its other drivers. A
        // null info is replaced by an empty Properties.
        if (!acceptsURL(url)) {
            return null;
        }
        return new DlcConnection(url, info == null ? new Properties() : info);
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(ConnectionResource.URL_PREFIX);
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
        return new ConnectionResource(url, info).getPropertyInfo();
    }

    @Override
    public int getMajorVersion() {
        return versionPart(0);
    }

    @Override
    public int getMinorVersion() {
        return versionPart(1);
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }

    static int versionPart(int part) {
        // Splits the version on dots and keeps the leading digits of the chosen field. For
        // example, "2.7-rc" gives 2 for part 0 and 7 for part 1. A missing version or field gives
        // 0.
        String version = Utils.retrieveVersion("driver.version");
        String[] parts = version == null ? new String[0] : version.split("\\.");
        return part < parts.length ? Integer.parseInt(parts[part].replaceAll("\\D.*", "")) : 0;
    }
}
