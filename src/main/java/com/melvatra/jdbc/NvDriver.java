package com.melvatra.jdbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * The JDBC driver for jdbc:melvatra://host[:port][;key=value]... URLs.
 */
public class NvDriver extends NvDriverCoreBase implements Driver {

	static {
		try {
			DriverManager.registerDriver(new NvDriver());
		}
		catch (SQLException e) {
			NvSQLWarning.printSQLException(e);
		}
	}

	/** True for the driver core of one connection; false for the shared, registered driver. */
	private final boolean m_bConnectionCore;

	public NvDriver() {
		this(false);
	}

	NvDriver(boolean bConnectionCore) {
		m_bConnectionCore = bConnectionCore;
	}

	/**
	 * Null for a URL of another driver. The shared driver keeps no connection state: each
	 * connection gets a core of its own.
	 */
	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url))
			return null;
		NvDriver core = m_bConnectionCore ? this : new NvDriver(true);
		return core.connect(new NvConnection(core, url), url, info);
	}

	public boolean acceptsURL(String url) throws SQLException {
		return url != null && url.startsWith(URL_PREFIX);
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
		DriverPropertyInfo[] a = new DriverPropertyInfo[PROPERTY_NAMES.length];
		for (int i = 0; i < a.length; i++)
			a[i] = new DriverPropertyInfo(PROPERTY_NAMES[i], info == null ? null : info.getProperty(PROPERTY_NAMES[i]));
		return a;
	}

	public int getMajorVersion() {
		return 3;
	}

	public int getMinorVersion() {
		return 0;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException(ErrorMessage.getErrorMessage("NOT_SUPPORTED", new Object[]{"getParentLogger()"}), "S1C00");
	}
}
