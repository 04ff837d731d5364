/*
 * Exercises the driver's ResultSet against tables built through connections to the shared test
 * server. It covers typed getters by column index and by name, null handling with wasNull, forward
 * reads over hundreds of rows, and an error raised partway through a streamed query. It also
 * covers scrollable cursor moves, updatable rows, and calls refused after close. Each test opens
 * its own connection and statement from the base class, creates a table with exec under its own
 * name, then checks one or more queries against the values it inserted.
 */
package com.melvatra.jdbc;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.Duration;

import org.junit.jupiter.api.Test;

class ResultSetTest extends StubServerTest
{
	/**
	 * Expected values matching the literals inserted in typedValuesByIndexAndName; TS has nine
	 * fractional digits, so comparing it checks that TIMESTAMP(9) keeps full nanoseconds through
	 * the driver.
	 */
	private static final Date DT = Date.valueOf("2024-02-29");
	private static final Time TM = Time.valueOf("13:45:07");
	private static final Timestamp TS = Timestamp.valueOf("2024-02-29 13:45:07.123456789");

	@Test
	void typedValuesByIndexAndName() throws Exception
	{
		try (Connection c = connect(); Statement st = c.createStatement())
		{
			exec(c, "CREATE TABLE RS_TYPES(I INTEGER, L BIGINT, D DECIMAL(12,3), F DOUBLE, V VARCHAR(20), C CHAR(5), DT DATE, TM TIME, TS TIMESTAMP(9), B VARBINARY(10))",
				"INSERT INTO RS_TYPES VALUES(-7, 9000000000123, 12345.678, 2.5, 'h\u00e9llo', 'ab', DATE '2024-02-29', TIME '13:45:07', TIMESTAMP '2024-02-29 13:45:07.123456789', X'00ff7f')",
				"INSERT INTO RS_TYPES VALUES(NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL)");
			// NULLS LAST puts the row with values first and the all-null row second, which is the
			// order the assertions below expect.
			ResultSet rs = st.executeQuery("SELECT * FROM RS_TYPES ORDER BY I NULLS LAST");
			ResultSetMetaData md = rs.getMetaData();
			String[] names = { "I", "L", "D", "F", "V", "C", "DT", "TM", "TS", "B" };
			// Expected JDBC types in column order; the VARBINARY column B must report
			// LONGVARBINARY, and getObject on column 10 is read as a long value.
			int[] types = { Types.INTEGER, Types.BIGINT, Types.DECIMAL, Types.DOUBLE, Types.VARCHAR, Types.CHAR, Types.DATE, Types.TIME, Types.TIMESTAMP, Types.LONGVARBINARY };
			assertEquals(names.length, md.getColumnCount());
			// Column 7 is DT, so metadata must name java.sql.Date, the same class getObject
			// returns for it below.
			assertEquals(Date.class.getName(), md.getColumnClassName(7)); // the class getObject gives
			for (int i = 0; i < names.length; i++)
			{
				assertEquals(names[i], md.getColumnName(i + 1));
				assertEquals(types[i], md.getColumnType(i + 1), names[i]);
			}
			assertTrue(rs.next());
			assertEquals(-7, rs.getInt(1));
			// The lower-case name "i" still finds column I, so name lookup ignores case.
			assertEquals(-7, rs.getInt("i"));
			assertEquals(9000000000123L, rs.getLong("L"));
			assertEquals(new BigDecimal("12345.678"), rs.getBigDecimal(3));
			assertEquals(new BigDecimal("12345.678"), rs.getBigDecimal("D"));
			assertEquals(2.5, rs.getDouble(4));
			assertEquals(2.5, rs.getDouble("F"));
			assertEquals("h\u00e9llo", rs.getString(5));
			assertEquals("h\u00e9llo", rs.getString("V"));
			assertEquals("ab", rs.getString("C")); // CharVariant trims; getObject keeps the padding
			assertEquals(DT, rs.getDate(7));
			assertEquals(DT, rs.getDate("DT"));
			assertEquals(TM, rs.getTime(8));
			assertEquals(TM, rs.getTime("TM"));
			assertEquals(TS, rs.getTimestamp(9));
			assertEquals(TS, rs.getTimestamp("TS"));
			assertArrayEquals(new byte[] { 0, -1, 127 }, rs.getBytes(10));
			assertArrayEquals(new byte[] { 0, -1, 127 }, rs.getBytes("B"));
			assertArrayEquals(new byte[] { 0, -1, 127 }, (byte[]) rs.getObject(10)); // a long value
			// Only the first nine columns are compared with equals, since byte arrays need
			// assertArrayEquals; C is expected as "ab" plus three blanks, the CHAR(5) width,
			// unlike getString above.
			Object[] objs = { -7, 9000000000123L, new BigDecimal("12345.678"), 2.5, "h\u00e9llo", "ab   ", DT, TM, TS };
			for (int i = 0; i < objs.length; i++)
			{
				assertEquals(objs[i], rs.getObject(i + 1), names[i]);
				assertEquals(objs[i], rs.getObject(names[i]), names[i]);
			}
			// wasNull reports on the last getter called, here the non-null getObject of TS by
			// name.
			assertFalse(rs.wasNull());
			assertTrue(rs.next());
			// getInt on a SQL NULL yields 0, so only the following wasNull separates it from a
			// stored zero.
			assertEquals(0, rs.getInt("I"));
			assertTrue(rs.wasNull());
			for (int i = 1; i <= names.length; i++)
			{
				assertNull(rs.getObject(i), names[i - 1]);
				assertTrue(rs.wasNull(), names[i - 1]);
			}
			assertNull(rs.getString("V"));
			assertNull(rs.getBigDecimal("D"));
			assertNull(rs.getBytes("B"));
			assertNull(rs.getTimestamp("TS"));
			assertFalse(rs.next());
		}
	}

	@Test
	void manyRowsInOrderOverSeveralBatches() throws Exception
	{
		try (Connection c = connect(); Statement st = c.createStatement())
		{
			// 450 rows, each 60 x's followed by its number, e.g. row 7 is sixty x's then "7"; the
			// loop checks both columns in order.
			exec(c, "CREATE TABLE RS_MANY(N INTEGER, S VARCHAR(200))",
				"INSERT INTO RS_MANY SELECT X, REPEAT('x', 60) || X FROM SYSTEM_RANGE(1, 450)");
			ResultSet rs = st.executeQuery("SELECT N, S FROM RS_MANY ORDER BY N");
			int n = 0;
			while (rs.next())
			{
				n++;
				assertEquals(n, rs.getInt(1));
				assertEquals("x".repeat(60) + n, rs.getString("S"));
			}
			// A lost or repeated row would fail either the per-row check or this exact total.
			assertEquals(450, n);
		}
	}

	@Test
	void streamedBatchErrorIsReported() throws Exception
	{
		// H2 fails on row 150, in the batch sent ahead, which another statement's call drains
		assertTimeoutPreemptively(Duration.ofSeconds(20), () -> {
			// The 20-second preemptive timeout turns a hang into a failure; the row with X = 150
			// divides by zero, so the query fails only after it has started returning rows.
			try (Connection c = DriverManager.getConnection(url() + ";enableStreamMode=true"); Statement st = c.createStatement())
			{
				exec(c, "SET LAZY_QUERY_EXECUTION TRUE");
				ResultSet rs = st.executeQuery("SELECT 1 / (X - 150) FROM SYSTEM_RANGE(1, 300)");
				// The first row, X = 1, computes 1 / -149 without error, so next succeeds before
				// the failure is reached.
				assertTrue(rs.next());
				// The pending failure surfaces on an unrelated query of the same connection, not
				// only on rs.
				assertThrows(SQLException.class, () -> one(c));
				assertThrows(SQLException.class, () -> { while (rs.next()); });
				// After both failures the connection still answers SELECT 1, so the error leaves
				// the session usable.
				assertEquals(1, one(c));
			}
		});
	}

	@Test
	void scrollableMoves() throws Exception
	{
		try (Connection c = connect(); Statement st = c.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY))
		{
			exec(c, "CREATE TABLE RS_SCROLL(N INTEGER)", "INSERT INTO RS_SCROLL SELECT X FROM SYSTEM_RANGE(1, 5)");
			ResultSet rs = st.executeQuery("SELECT N FROM RS_SCROLL ORDER BY N");
			// The cursor starts before the first row; each move below is checked by value and by
			// getRow against the five rows 1 to 5.
			assertTrue(rs.isBeforeFirst());
			assertTrue(rs.last());
			assertEquals(5, rs.getInt(1));
			assertEquals(5, rs.getRow());
			assertTrue(rs.isLast());
			assertFalse(rs.isAfterLast());
			assertTrue(rs.first());
			assertEquals(1, rs.getInt(1));
			assertTrue(rs.isFirst());
			assertEquals(1, rs.getRow());
			assertTrue(rs.absolute(3));
			assertEquals(3, rs.getInt(1));
			assertEquals(3, rs.getRow());
			assertFalse(rs.isFirst());
			assertFalse(rs.isLast());
			assertTrue(rs.relative(2));
			assertEquals(5, rs.getInt(1));
			assertEquals(5, rs.getRow());
			assertTrue(rs.relative(-1));
			assertEquals(4, rs.getInt(1));
			assertTrue(rs.previous());
			assertEquals(3, rs.getInt(1));
			// A negative absolute position counts from the end: with 5 rows, -2 lands on row 4.
			assertTrue(rs.absolute(-2));
			assertEquals(4, rs.getInt(1));
			assertTrue(rs.next());
			assertEquals(5, rs.getInt(1));
			rs.afterLast();
			assertTrue(rs.isAfterLast());
			// Past the last row getRow is 0, not 6.
			assertEquals(0, rs.getRow());
			assertTrue(rs.previous());
			assertEquals(5, rs.getInt(1));
			rs.beforeFirst();
			assertTrue(rs.isBeforeFirst());
			assertTrue(rs.next());
			assertEquals(1, rs.getInt(1));
			// previous from row 1 returns false and leaves the cursor before the first row, as the
			// next assertion confirms.
			assertFalse(rs.previous());
			assertTrue(rs.isBeforeFirst());
			// absolute(9) beyond the five rows returns false and leaves no current row;
			// absolute(0) below is refused with SQLState S1C00 instead.
			assertFalse(rs.absolute(9));
			assertEquals(0, rs.getRow());
			assertEquals("S1C00", assertThrows(SQLException.class, () -> rs.absolute(0)).getSQLState());
			ResultSet none = st.executeQuery("SELECT N FROM RS_SCROLL WHERE N = 0"); // no row, so not after the last
			assertFalse(none.isAfterLast());
			ResultSet one = st.executeQuery("SELECT N FROM RS_SCROLL WHERE N = 3");
			assertTrue(one.next());
			// With a single row, that row is both first and last, so isFirst stays true after
			// last().
			assertTrue(one.isFirst());
			assertTrue(one.last());
			assertTrue(one.isFirst());
		}
	}

	@Test
	void updatableChangesInsertsAndDeletes() throws Exception
	{
		try (Connection c = connect(); Statement st = c.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE))
		{
			exec(c, "CREATE TABLE RS_UPD(ID INTEGER PRIMARY KEY, V VARCHAR(20), D DECIMAL(8,2))",
				"INSERT INTO RS_UPD VALUES(1, 'one', 1.5), (2, 'two', 2.5), (3, 'three', 3.5)");
			ResultSet rs = st.executeQuery("SELECT ID, V, D FROM RS_UPD ORDER BY ID");
			// Row 2 is changed in place; after updateRow its new V is readable at once from the
			// same result set.
			assertTrue(rs.absolute(2));
			rs.updateString("V", "zwei");
			rs.updateBigDecimal(3, new BigDecimal("22.25"));
			rs.updateRow();
			assertEquals("zwei", rs.getString(2));
			// The insert row gets ID 4, V "four" and a null D; moveToCurrentRow returns the cursor
			// to the rows of the query.
			rs.moveToInsertRow();
			rs.updateInt(1, 4);
			rs.updateString(2, "four");
			rs.updateNull(3);
			rs.insertRow();
			rs.moveToCurrentRow();
			assertTrue(rs.first());
			rs.deleteRow();
			assertTrue(rs.absolute(3));
			rs.updateString(2, "drei");
			// cancelRowUpdates discards the pending "drei", so the updateRow after it writes no
			// change.
			rs.cancelRowUpdates();
			rs.updateRow();
			rs.close();
			ResultSet rs2 = st.executeQuery("SELECT ID, V, D FROM RS_UPD ORDER BY ID");
			StringBuilder sb = new StringBuilder();
			while (rs2.next())
				sb.append(rs2.getInt(1)).append(rs2.getString(2)).append(rs2.getBigDecimal(3)).append(';');
			// Row 1 was deleted, row 2 changed to zwei and 22.25, row 3 is untouched with D shown
			// at scale 2 as 3.50, and row 4 has a null D that StringBuilder appends as "null".
			assertEquals("2zwei22.25;3three3.50;4fournull;", sb.toString());
		}
		// A plain createStatement is not updatable, so updating its row is refused with S1C00.
		try (Connection c = connect(); Statement st = c.createStatement())
		{
			ResultSet rs = st.executeQuery("SELECT ID FROM RS_UPD");
			assertTrue(rs.next());
			assertEquals("S1C00", assertThrows(SQLException.class, () -> rs.updateInt(1, 5)).getSQLState());
		}
	}

	@Test
	void closedRefusesReads() throws Exception
	{
		try (Connection c = connect(); Statement st = c.createStatement())
		{
			ResultSet rs = st.executeQuery("SELECT 1 AS ONE");
			assertTrue(rs.next());
			rs.close();
			assertTrue(rs.isClosed());
			// Each of these calls on the closed set fails with the same J003 message, including
			// wasNull and getMetaData.
			for (org.junit.jupiter.api.function.Executable e : new org.junit.jupiter.api.function.Executable[] {
				() -> rs.getInt(1), () -> rs.getString("ONE"), rs::next, rs::getMetaData, rs::wasNull })
				assertEquals("[J003] ResultSet is closed.", assertThrows(SQLException.class, e).getMessage());
		}
	}
}
