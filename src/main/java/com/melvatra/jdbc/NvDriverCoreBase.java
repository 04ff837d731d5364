package com.melvatra.jdbc;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Locale;
import java.util.Properties;

/**
 * Reads jdbc:melvatra://host[:port][;key=value]... and the connect Properties into
 * NvConnectProperties and opens a connection with them. Keys are case-insensitive, unknown keys
 * are ignored, and a Properties entry wins over the same key in the URL.
 */
public class NvDriverCoreBase {

	static final String URL_PREFIX = "jdbc:melvatra:";

	/** The setting names, as NvDataSource writes them into its JNDI reference. */
	static final String[] PROPERTY_NAMES = { "user", "password", "workspace", "databaseName",
			"defTdpName", "oneTdpMode", "passThruMode", "connectionString", "encryptionKey",
			"firewallProtocol", "describeResultSet", "logLevel", "logFile", "qualifySchema",
			"addDefaultSchema", "maxConnections", "maxStatements", "optimizeEmptyTrans",
			"enableStreamMode" };

	NvConnectProperties m_connectProperties = null;

	/**
	 * The connection must have this object as its driver: setConnectionProperties takes the new
	 * properties from there. The host part (host[:port]) is the daemon location; none gives NO_IP.
	 */
	Connection connect(NvConnection connection, String url, Properties info) throws SQLException {
		NvConnectProperties cp = new NvConnectProperties();
		String s = url == null ? "" : url.startsWith(URL_PREFIX) ? url.substring(URL_PREFIX.length()) : url;
		if (s.startsWith("//"))
			s = s.substring(2);
		String[] parts = s.split(";");
		String host = parts.length == 0 ? "" : parts[0].trim();
		cp.setIp(host.length() == 0 ? null : host);
		for (int i = 1; i < parts.length; i++) {
			int eq = parts[i].indexOf('=');
			if (eq > 0)
				setProperty(cp, parts[i].substring(0, eq).trim(), parts[i].substring(eq + 1));
		}
		if (info != null) {
			for (String key : info.stringPropertyNames())
				setProperty(cp, key, info.getProperty(key));
		}
		m_connectProperties = cp;
		connection.setConnectionProperties();
		return cp.open(this, connection, info);
	}

	static void setProperty(NvConnectProperties cp, String key, String value) throws SQLException {
		switch (key.toLowerCase(Locale.ROOT)) {
		case "user": cp.setUser(value); break;
		case "password": cp.setPassword(value); break;
		case "workspace": cp.setWorkspace(value); break;
		case "databasename": cp.setDatabaseName(value); break;
		case "deftdpname": cp.setDefTdpName(value); break;
		case "onetdpmode": cp.setOneTdpMode(Boolean.parseBoolean(value)); break;
		case "passthrumode": cp.setPassThruMode(Boolean.parseBoolean(value)); break;
		case "connectionstring": cp.setConnectionString(value); break;
		case "encryptionkey": cp.setEncryptionKey(value); break;
		case "firewallprotocol": cp.setFirewallProtocol(value); break;
		case "describeresultset": cp.setDescribeResultSet(Boolean.parseBoolean(value)); break;
		case "loglevel": cp.setLogLevel(value); break;
		case "logfile": cp.setLogFile(value); break;
		case "qualifyschema": cp.setQualifySchema(Boolean.parseBoolean(value)); break;
		case "adddefaultschema": cp.setAddDefaultSchema(Boolean.parseBoolean(value)); break;
		case "maxconnections": cp.setMaxConnections(toInt(key, value)); break;
		case "maxstatements": cp.setMaxStatements(toInt(key, value)); break;
		case "optimizeemptytrans": cp.setOptimizeEmptyTrans(Boolean.parseBoolean(value)); break;
		case "enablestreammode": cp.setEnableStreamMode(value); break;
		}
	}

	private static int toInt(String key, String value) throws SQLException {
		try {
			return Integer.parseInt(value.trim());
		}
		catch (NumberFormatException e) {
			throw NvSQLWarning.createSQLException("INVALID_ARG", new Object[]{ key }, "S1009");
		}
	}

	/** "key=value", or null when there is no value. */
	static String buildKeyValue(String key, String value) {
		return value == null ? null : key + "=" + value;
	}
}
