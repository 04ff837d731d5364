package com.melvatra.jdbc;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.util.Properties;

/**
 * The JDBC call log, loaded by name (com.melvatra.log.LogFactoryBaseImpl) only when logging is
 * asked for. The log objects it makes are handed back to it as Object.
 */
public interface LogFactoryBase {
	/** A log that appends to the file; fails when the file cannot be written. */
	Object createLog(String logFile) throws IOException;

	Object createLog(PrintWriter writer);

	/** A connection that logs every call made through it and the objects it hands out. */
	Connection createConnection(Connection conn, Object log);

	/** Logs a connect; the password is never written. */
	void logConnection(Object caller, Object log, Connection conn, String operation,
			String connectString, Properties props);
}
