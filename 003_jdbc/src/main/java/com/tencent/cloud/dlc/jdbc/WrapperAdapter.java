package com.tencent.cloud.dlc.jdbc;

import java.sql.SQLException;
import java.sql.Wrapper;

/**
 * Answers {@link Wrapper} for the driver's classes: each one wraps only itself.
 */
public abstract class WrapperAdapter implements Wrapper {

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        throw new SQLException(getClass().getName() + " does not wrap " + iface.getName());
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this);
    }
}
