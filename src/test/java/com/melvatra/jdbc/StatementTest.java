/*
 * Checks Statement execution through the driver: executeQuery, executeUpdate, execute with its
 * follow-up calls, batches with a failing member, and the max-rows limit. setUp rebuilds ST_ROWS
 * with three rows once before all tests, and the tests that write use tables of their own. Errors
 * are checked by the driver's bracketed message codes, SQLState, or a negative error code for
 * errors that come from the database.
 */
package com.melvatra.jdbc;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class StatementTest extends StubServerTest
{
	@BeforeAll
	static void setUp() throws Exception
	{
		try (Connection c = connect())
		{
			// Dropping first means the table starts with exactly rows 1, 2 and 3 even if the
			// server already had it.
			exec(c, "DROP TABLE IF EXISTS ST_ROWS", "CREATE TABLE ST_ROWS(ID INT PRIMARY KEY, NAME VARCHAR(20))",
				"INSERT INTO ST_ROWS VALUES (1, 'one'), (2, 'two'), (3, 'three')");
		}
	}

	@Test
	void executeQuery() throws Exception
	{
		try (Connection c = connect(); Statement st = c.createStatement())
		{
			ResultSet rs = st.executeQuery("SELECT ID, NAME FROM ST_ROWS WHERE ID <= 2 ORDER BY ID");
			assertTrue(rs.next());
			assertEquals(1, rs.getInt(1));
			assertEquals("one", rs.getString("NAME"));
			assertTrue(rs.next());
			assertEquals("two", rs.getString(2));
			assertFalse(rs.next());
			// The UPDATE matches no row, yet executeQuery still refuses it with J012.
			SQLException e = assertThrows(SQLException.class, () -> st.executeQuery("UPDATE ST_ROWS SET NAME = NAME WHERE ID = 0"));
			assertTrue(e.getMessage().startsWith("[J012]"), e.getMessage());
			// the database's own error text and a negative code come back for bad SQL
			e = assertThrows(SQLException.class, () -> st.executeQuery("SELECT * FROM ST_MISSING"));
			assertTrue(e.getMessage().contains("ST_MISSING") && e.getErrorCode() < 0, e.getMessage());
			// scroll-sensitive runs forward-only, so a move is refused by the driver, not sent
			e = assertThrows(SQLException.class, () -> c.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY).executeQuery("SELECT ID FROM ST_ROWS").last());
			assertTrue(e.getMessage().startsWith("[J002]"), e.getMessage());
		}
	}

	@Test
	void executeUpdate() throws Exception
	{
		try (Connection c = connect(); Statement st = c.createStatement())
		{
			exec(c, "DROP TABLE IF EXISTS ST_UPD", "CREATE TABLE ST_UPD(ID INT)");
			assertEquals(3, st.executeUpdate("INSERT INTO ST_UPD VALUES (1), (2), (3)"));
			assertEquals(2, st.executeUpdate("DELETE FROM ST_UPD WHERE ID > 1"));
			// The reverse case: executeUpdate refuses a SELECT with SQLState S1010 and message
			// code J013.
			SQLException e = assertThrows(SQLException.class, () -> st.executeUpdate("SELECT ID FROM ST_UPD"));
			assertEquals("S1010", e.getSQLState());
			assertTrue(e.getMessage().startsWith("[J013]"), e.getMessage());
		}
	}

	@Test
	void executeThenResults() throws Exception
	{
		try (Connection c = connect(); Statement st = c.createStatement())
		{
			assertTrue(st.execute("SELECT NAME FROM ST_ROWS WHERE ID = 3"));
			// A result set comes with no update count, so getUpdateCount is -1.
			assertEquals(-1, st.getUpdateCount());
			ResultSet rs = st.getResultSet();
			assertTrue(rs.next());
			assertEquals("three", rs.getString(1));
			// After getMoreResults returns false, a null result set together with an update count
			// of -1 marks the end of results.
			assertFalse(st.getMoreResults());
			assertNull(st.getResultSet());
			assertEquals(-1, st.getUpdateCount());

			assertFalse(st.execute("UPDATE ST_ROWS SET NAME = NAME WHERE ID >= 2"));
			assertNull(st.getResultSet());
			// Two rows have ID 2 or more, so the count is 2 even though NAME = NAME changes no
			// value.
			assertEquals(2, st.getUpdateCount());
			assertFalse(st.getMoreResults());
			assertEquals(-1, st.getUpdateCount());
		}
	}

	@Test
	void batch() throws Exception
	{
		try (Connection c = connect(); Statement st = c.createStatement())
		{
			exec(c, "DROP TABLE IF EXISTS ST_BATCH", "CREATE TABLE ST_BATCH(ID INT PRIMARY KEY)");
			st.addBatch("INSERT INTO ST_BATCH VALUES (1)");
			st.addBatch("INSERT INTO ST_BATCH VALUES (2), (3)");
			// One count per batched statement: the first inserts 1 row, the second 2.
			assertArrayEquals(new int[] { 1, 2 }, st.executeBatch());

			st.addBatch("INSERT INTO ST_BATCH VALUES (9)");
			// clearBatch drops the insert of 9, so it never runs.
			st.clearBatch();
			st.addBatch("INSERT INTO ST_BATCH VALUES (4)");
			st.addBatch("DELETE FROM ST_BATCH WHERE ID < 3");
			st.addBatch("INSERT INTO ST_BATCH VALUES (4)");
			st.addBatch("INSERT INTO ST_BATCH VALUES (5)");
			// The batch inserts 4 (1 row), deletes IDs 1 and 2 (2 rows), then inserts 4 again
			// against the primary key; the exception carries only the two counts before the
			// failure.
			BatchUpdateException e = assertThrows(BatchUpdateException.class, st::executeBatch);
			assertArrayEquals(new int[] { 1, 2 }, e.getUpdateCounts());
			assertTrue(e.getErrorCode() < 0, e.getMessage());
			// the batch is empty again once executeBatch returns
			st.addBatch("INSERT INTO ST_BATCH VALUES (6)");
			assertArrayEquals(new int[] { 1 }, st.executeBatch());
			ResultSet rs = st.executeQuery("SELECT SUM(ID) FROM ST_BATCH");
			assertTrue(rs.next());
			// The table holds 3, 4 and 6, so 3 + 4 + 6 = 13, which shows 4 went in once and 5 is
			// absent.
			assertEquals(13, rs.getInt(1));
		}
	}

	@Test
	void maxRows() throws Exception
	{
		try (Connection c = connect(); Statement st = c.createStatement())
		{
			// A limit set on another statement of the same connection does not reach st.
			c.createStatement().setMaxRows(5);
			assertEquals(0, st.getMaxRows());
			st.setMaxRows(2);
			assertEquals(2, st.getMaxRows());
			ResultSet rs = st.executeQuery("SELECT ID FROM ST_ROWS ORDER BY ID");
			assertTrue(rs.next());
			assertTrue(rs.next());
			// With the limit at 2, the third row of ST_ROWS is not returned.
			assertFalse(rs.next());
			st.setMaxRows(0);
			rs = st.executeQuery("SELECT ID FROM ST_ROWS ORDER BY ID");
			int n = 0;
			while (rs.next())
				n++;
			assertEquals(3, n);
			// a change re-prepares the statement (closing its set), whatever another one set
			c.createStatement().setMaxRows(1);
			st.setMaxRows(1);
			// rs came from the second query; setting the limit on st closed it.
			assertTrue(rs.isClosed());
			assertThrows(SQLException.class, () -> st.setMaxRows(-1));
		}
	}
}
