/*
 * Checks transaction handling on connections: commit and rollback seen from a second connection,
 * auto-commit switching, and statements that stop working after a transaction ends. It also covers
 * isolation levels with and without a defTdpName property, and rollback of open work on close.
 * count reads a table's row count through a given connection, so comparing counts on the working
 * connection and on an independent one shows what has been committed.
 */
package com.melvatra.jdbc;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class TransactionTest extends StubServerTest
{
	private static int count(Connection c, String table) throws SQLException
	{
		try (Statement st = c.createStatement())
		{
			ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM " + table);
			assertTrue(rs.next());
			return rs.getInt(1);
		}
	}

	@Test
	void rollbackUndoesCommitKeeps() throws Exception
	{
		try (Connection c = connect(); Connection other = connect())
		{
			exec(c, "DROP TABLE IF EXISTS TX_WORK", "CREATE TABLE TX_WORK(ID INT)");
			c.setAutoCommit(false);
			assertFalse(c.getAutoCommit());
			exec(c, "INSERT INTO TX_WORK VALUES (1)");
			assertEquals(1, count(c, "TX_WORK"));
			// c sees its own uncommitted insert while other still sees none.
			assertEquals(0, count(other, "TX_WORK"));
			c.rollback();
			assertEquals(0, count(c, "TX_WORK"));
			exec(c, "INSERT INTO TX_WORK VALUES (2)");
			c.commit();
			// Row 1 was rolled back and row 2 committed, so other sees exactly one row.
			assertEquals(1, count(other, "TX_WORK"));
			// the transaction begun by commit is open too
			exec(c, "INSERT INTO TX_WORK VALUES (3)");
			c.rollback();
			assertEquals(1, count(other, "TX_WORK"));
			// turning auto-commit back on commits
			exec(c, "INSERT INTO TX_WORK VALUES (4)");
			c.setAutoCommit(true);
			// Rows 2 and 4 are now committed; row 3 was rolled back.
			assertEquals(2, count(other, "TX_WORK"));
		}
	}

	@Test
	void statementsAreZombiesAfterCommit() throws Exception
	{
		try (Connection c = connect())
		{
			c.setAutoCommit(false);
			Statement st = c.createStatement();
			PreparedStatement ps = c.prepareStatement("SELECT ? FROM DUAL");
			assertTrue(st.executeQuery("SELECT 1 FROM DUAL").next());
			c.commit();
			// Once commit runs, each statement made before it fails with "after execute
			// commit/rollback", including setting a parameter.
			for (Executable x : new Executable[] {
				() -> st.executeQuery("SELECT 1 FROM DUAL"), () -> st.executeUpdate("DELETE FROM DUAL"), () -> ps.setInt(1, 1), ps::executeQuery })
				assertTrue(assertThrows(SQLException.class, x).getMessage().contains("after execute commit/rollback"));
			// Closing these ended statements still succeeds.
			st.close();
			ps.close();
			// statements made after the commit work, until the next end of transaction
			Statement fresh = c.createStatement();
			assertTrue(fresh.executeQuery("SELECT 1 FROM DUAL").next());
			c.rollback();
			// The rollback ends fresh in the same way the commit ended the earlier statements.
			assertThrows(SQLException.class, () -> fresh.execute("SELECT 1 FROM DUAL"));
		}
	}

	private static String serverIsolation(Connection c) throws SQLException
	{
		try (Statement st = c.createStatement())
		{
			// Reads the level the server session actually uses, to compare with what the driver
			// reports.
			ResultSet rs = st.executeQuery("SELECT ISOLATION_LEVEL FROM INFORMATION_SCHEMA.SESSIONS WHERE SESSION_ID = SESSION_ID()");
			assertTrue(rs.next());
			return rs.getString(1);
		}
	}

	@Test
	void isolationThroughDefaultTdp() throws Exception
	{
		try (Connection c = DriverManager.getConnection(url() + ";defTdpName=DEMO"))
		{
			exec(c, "DROP TABLE IF EXISTS TX_ISO", "CREATE TABLE TX_ISO(ID INT)");
			assertEquals(Connection.TRANSACTION_READ_COMMITTED, c.getTransactionIsolation());
			SQLException e = assertThrows(SQLException.class, () -> c.setTransactionIsolation(Connection.TRANSACTION_NONE));
			// The default level is READ_COMMITTED, and TRANSACTION_NONE is refused with J007.
			assertTrue(e.getMessage().startsWith("[J007]"), e.getMessage());
			c.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
			assertEquals(Connection.TRANSACTION_SERIALIZABLE, c.getTransactionIsolation());
			assertEquals("SERIALIZABLE", serverIsolation(c));
			// inside a transaction the work so far is committed first
			c.setAutoCommit(false);
			exec(c, "INSERT INTO TX_ISO VALUES (1)");
			c.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
			// The isolation change committed the insert of 1, so this rollback has nothing to undo
			// and the count stays 1.
			c.rollback();
			assertEquals("READ UNCOMMITTED", serverIsolation(c));
			assertEquals(1, count(c, "TX_ISO"));
		}
		// with no default tdp the level is only kept by the driver
		try (Connection c = connect())
		{
			c.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
			assertEquals(Connection.TRANSACTION_SERIALIZABLE, c.getTransactionIsolation());
			// Here the server session stays READ COMMITTED while the driver reports SERIALIZABLE.
			assertEquals("READ COMMITTED", serverIsolation(c));
		}
	}

	@Test
	void closeWithAutoCommitOffRollsBack() throws Exception
	{
		try (Connection other = connect())
		{
			exec(other, "DROP TABLE IF EXISTS TX_CLOSE", "CREATE TABLE TX_CLOSE(ID INT)");
			// c is outside try-with-resources so it can be closed mid-test and checked with
			// isClosed.
			Connection c = connect();
			c.setAutoCommit(false);
			exec(c, "INSERT INTO TX_CLOSE VALUES (1)");
			c.close();
			assertTrue(c.isClosed());
			// The uncommitted insert was discarded when c closed.
			assertEquals(0, count(other, "TX_CLOSE"));
		}
	}
}
