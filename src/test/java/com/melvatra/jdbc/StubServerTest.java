/*
 * Shares one server among all driver tests in the JVM, started on first use with one user and one
 * workspace. It gives them the URL, connections, data source setup and two small SQL helpers.
 */
package com.melvatra.jdbc;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import com.melvatra.stub.StubServer;

/** Base of the tests that run through the driver against one in-process stand-in server. */
public abstract class StubServerTest
{
	protected static final String USER = "tester", PASSWORD = "secret", WORKSPACE = "Navigator";
	/**
	 * Created once by server(), which is synchronized so concurrent first callers still start a
	 * single server.
	 */
	private static StubServer s_server;

	protected static synchronized StubServer server() throws Exception
	{
		if (s_server == null)
			s_server = new StubServer("--port", "0", "--user", USER + ":" + PASSWORD, "--workspace", WORKSPACE).start();
		return s_server;
	}

	protected static String url() throws Exception
	{
		// User, password and workspace go into the URL as semicolon-separated properties; tests
		// append further properties the same way.
		return "jdbc:melvatra://127.0.0.1:" + server().getPort() + ";user=" + USER + ";password=" + PASSWORD + ";workspace=" + WORKSPACE;
	}

	protected static Connection connect() throws Exception
	{
		return DriverManager.getConnection(url());
	}

	/** The data source pointed at the stand-in with the test user. */
	protected static <T extends NvDataSource> T configure(T ds) throws Exception
	{
		ds.setServerName("127.0.0.1");
		ds.setPortNumber(server().getPort());
		ds.setUser(USER);
		ds.setPassword(PASSWORD);
		ds.setWorkspace(WORKSPACE);
		return ds;
	}

	/** Runs SELECT 1 on the connection. */
	protected static int one(Connection c) throws SQLException
	{
		try (java.sql.Statement st = c.createStatement(); java.sql.ResultSet rs = st.executeQuery("SELECT 1"))
		{
			rs.next();
			return rs.getInt(1);
		}
	}

	protected static void exec(Connection c, String... sql) throws SQLException
	{
		try (java.sql.Statement st = c.createStatement())
		{
			// Statements run in order on one Statement; the first that fails throws and the rest
			// are not run.
			for (String s : sql)
				st.execute(s);
		}
	}
}
