package com.melvatra.jdbc;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

/**
 * The connect properties with the open sequence that the driver, the data sources and the pooled
 * connections share.
 */
public class NvConnectProperties extends NvConnectPropertiesBase {

	/**
	 * Opens the connection of a data source or pooled connection (source) on serverName:portNumber
	 * (port 0: none given). prop only goes to the connection log.
	 */
	public Connection getConnection(Properties prop, Object source, NvConnection connection,
			String serverName, int portNumber) throws SQLException {
		setIpProperty(serverName, portNumber);
		return open(source, connection, prop);
	}

	/** The connection must already hold these properties. */
	final Connection open(Object caller, NvConnection connection, Properties prop) throws SQLException {
		prepareConnection();
		createLog();
		setTdpProperties();
		String sConnection = buildConnectionString();
		Connection conn = openConnection(connection, sConnection);
		logConnection(caller, conn, sConnection, prop);
		return conn;
	}
}
