/*
 * Exercises connection behaviour against two stub servers started for the class and stopped once
 * at the end. It checks stream-mode fetching while another statement queries on the same
 * connection. It also checks silent reconnect after the server drops its clients, both outside and
 * inside a transaction. The remaining tests cover a connection built on a socket the test opens
 * itself, and the fixedNat firewall setting against a server that advertises an unreachable host.
 * Because the servers are shared, each test uses its own table names.
 */
package com.melvatra.jdbc;

import static org.junit.jupiter.api.Assertions.*;

import java.net.InetAddress;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.melvatra.adapter.core.acp.AcpSocket;
import com.melvatra.stub.StubServer;

/** Stream-mode fetch, reconnect, a socket handed in, fixed NAT. */
class ConnectionBehaviourTest
{
	/**
	 * s_server is a plain stub; s_nat advertises a host under the reserved .invalid domain, so a
	 * connect that follows that address cannot reach it.
	 */
	private static StubServer s_server, s_nat;

	@BeforeAll
	static void start() throws Exception
	{
		// Port 0 leaves the choice of port to the stub; url reads the chosen one back through
		// getPort.
		s_server = new StubServer("--port", "0").start();
		s_nat = new StubServer("--port", "0", "--advertise-host", "unreachable.invalid").start();
	}

	@AfterAll
	static void stop() throws Exception
	{
		s_server.stop();
		s_nat.stop();
	}

	private static String url(StubServer s)
	{
		return "jdbc:melvatra://127.0.0.1:" + s.getPort() + ";user=u;password=p;workspace=Navigator";
	}

	private static int one(Statement st, String sql) throws SQLException
	{
		// The result set is closed before returning, and a missing row fails the test instead of
		// yielding 0.
		try (ResultSet rs = st.executeQuery(sql))
		{
			assertTrue(rs.next());
			return rs.getInt(1);
		}
	}

	@Test
	void streamMode() throws Exception
	{
		try (Connection c = DriverManager.getConnection(url(s_server) + ";enableStreamMode=true");
				Statement st = c.createStatement(); Statement other = c.createStatement())
		{
			// The 3000 padded rows leave room for the reading loop to run other queries at row 10
			// and row 2500, deep inside the stream.
			st.execute("CREATE TABLE CB_ROWS AS SELECT X AS ID, REPEAT('x', 50) AS PAD FROM SYSTEM_RANGE(1, 3000)");
			ResultSet rs = st.executeQuery("SELECT ID, PAD FROM CB_ROWS ORDER BY ID");
			int n = 0;
			while (rs.next())
			{
				assertEquals(++n, rs.getInt(1));
				// At rows 10 and 2500, the second statement runs a full query on the same
				// connection while the stream is open. It must count all 3000 rows, and the first
				// stream must still return IDs in order afterwards.
				if (n == 10 || n == 2500)
					assertEquals(3000, one(other, "SELECT COUNT(*) FROM CB_ROWS"));
			}
			assertEquals(3000, n);
			// two streamed result sets read in turns each get all their own rows
			ResultSet a = st.executeQuery("SELECT ID FROM CB_ROWS ORDER BY ID");
			ResultSet b = other.executeQuery("SELECT ID FROM CB_ROWS WHERE ID <= 1000 ORDER BY ID DESC");
			int na = 0, nb = 0;
			// Each round advances a and b by one row until both are done; the guard on moreA and
			// moreB stops calling next on a finished set. Set a counts up from 1 to 3000, set b
			// counts down from 1000 to 1.
			for (boolean moreA = true, moreB = true; moreA || moreB; )
			{
				if (moreA && (moreA = a.next()))
					assertEquals(++na, a.getInt(1));
				if (moreB && (moreB = b.next()))
					assertEquals(1000 - nb++, b.getInt(1));
			}
			assertEquals(3000, na);
			assertEquals(1000, nb);
		}
	}

	@Test
	void reconnect() throws Exception
	{
		try (Connection c = DriverManager.getConnection(url(s_server)); Statement st = c.createStatement())
		{
			st.execute("CREATE TABLE CB_TX(ID INT)");
			// Outside a transaction the loss is hidden: the next query reconnects and finds the
			// table made before the drop, with 0 rows.
			s_server.dropClients();
			assertEquals(0, one(st, "SELECT COUNT(*) FROM CB_TX"));

			c.setAutoCommit(false);
			st.executeUpdate("INSERT INTO CB_TX VALUES(1)");
			// With autocommit off and an uncommitted insert, the next statement fails with this
			// exact message, and commit fails too.
			s_server.dropClients();
			SQLException e = assertThrows(SQLException.class, () -> st.executeUpdate("INSERT INTO CB_TX VALUES(2)"));
			assertEquals("Connection is lost and reconnect can't be called under transaction", e.getMessage());
			assertTrue(assertThrows(SQLException.class, c::commit).getMessage().contains("connection is lost"));
		} // closing the statement after the loss reconnects and must not fail
	}

	@Test
	void statementsBackAfterLossInTransaction() throws Exception
	{
		try (Connection c = DriverManager.getConnection(url(s_server)); Statement st = c.createStatement())
		{
			st.execute("CREATE TABLE CB_BACK(ID INT)");
			PreparedStatement ps = c.prepareStatement("INSERT INTO CB_BACK VALUES(?)");
			CallableStatement cs = c.prepareCall("UPDATE CB_BACK SET ID = ID + ?");
			c.setAutoCommit(false);
			st.executeUpdate("INSERT INTO CB_BACK VALUES(1)");
			s_server.dropClients();
			assertThrows(SQLException.class, () -> st.executeUpdate("INSERT INTO CB_BACK VALUES(2)"));
			// The rollback ends the failed transaction. The uncommitted 1 went with the old
			// session, so ps inserts 3, cs adds 1 to that single row, and the sum is 4.
			c.rollback();
			c.setAutoCommit(true);
			// the statements made before the loss work on the new session
			ps.setInt(1, 3);
			assertEquals(1, ps.executeUpdate());
			cs.setInt(1, 1);
			assertEquals(1, cs.executeUpdate());
			assertEquals(4, one(st, "SELECT SUM(ID) FROM CB_BACK"));
		}
	}

	@Test
	void socketHandedIn() throws Exception
	{
		// The test opens the socket to the real stub port itself and passes it with a URL that
		// names port 1.
		AcpSocket s = new AcpSocket(InetAddress.getLoopbackAddress(), s_server.getPort());
		// no daemon listens on port 1: only the socket handed in reaches the server
		Connection c = new NvConnection(s, "jdbc:melvatra://127.0.0.1:1;user=u;password=p;workspace=Navigator");
		try (Statement st = c.createStatement())
		{
			assertEquals(1, one(st, "SELECT 1"));
		}
		// Closing the JDBC connection marks the socket as done for JDBC but leaves it open, so the
		// test closes it.
		c.close();
		assertTrue(s.isJdbcConnectionClosed());
		assertFalse(s.isClosed());
		s.close();
	}

	@Test
	void fixedNat() throws Exception
	{
		// Without firewallProtocol=fixedNat the connect to the server advertising an unreachable
		// host fails; with it the same URL reaches the server and runs a query.
		assertThrows(SQLException.class, () -> DriverManager.getConnection(url(s_nat)));
		try (Connection c = DriverManager.getConnection(url(s_nat) + ";firewallProtocol=fixedNat"); Statement st = c.createStatement())
		{
			assertEquals(1, one(st, "SELECT 1"));
		}
	}
}
