/*
 * Tests prepared statements against the stub server. First, every setter kind is written into one
 * row and read back with the matching getter. The other tests cover the execute variants, batches
 * with a duplicate key, and metadata before execution. The last covers clearing parameters, a bad
 * index, and closing. Each test drops and recreates its own table, so runs do not depend on each
 * other.
 */
package com.melvatra.jdbc;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

import org.junit.jupiter.api.Test;

class PreparedStatementTest extends StubServerTest
{
	/** The bytes as a stream that hands them out in two pieces. */
	private static InputStream pieces(byte[] b)
	{
		// The array read of a SequenceInputStream takes bytes from one part only, so the first
		// read yields just 1 byte. A setter that took one read as the whole value would lose the
		// rest.
		return new SequenceInputStream(new ByteArrayInputStream(b, 0, 1), new ByteArrayInputStream(b, 1, b.length - 1));
	}

	@Test
	void everySetterReadsBack() throws Exception
	{
		try (Connection c = connect())
		{
			// The 19 columns match the 19 markers one to one. A, U and BS take the stream setters,
			// O1 and O2 the setObject forms, and NL the null.
			exec(c, "DROP TABLE IF EXISTS PS_KINDS", "CREATE TABLE PS_KINDS(I INT, L BIGINT, S SMALLINT, T TINYINT, B BOOLEAN,"
				+ " F REAL, D DOUBLE PRECISION, N DECIMAL(10,2), V VARCHAR(20), Y VARBINARY(10), DT DATE, TM TIME, TS TIMESTAMP(9),"
				+ " A VARCHAR(20), U VARCHAR(20), BS VARBINARY(10), O1 BIGINT, O2 DECIMAL(10,2), NL VARCHAR(20))");
			Date date = Date.valueOf("2024-02-29");
			Time time = Time.valueOf("13:14:15");
			// Nine fractional digits match TIMESTAMP(9), so the nanoseconds must survive for
			// equals to hold on the way back.
			Timestamp ts = Timestamp.valueOf("2024-02-29 13:14:15.123456789");
			PreparedStatement ps = c.prepareStatement("INSERT INTO PS_KINDS VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
			ps.setInt(1, -7);
			// 2 to the 40th is beyond the int range, so a narrowed long would show up here.
			ps.setLong(2, 1L << 40);
			// 300 does not fit in a byte, and the -5 below checks the sign for TINYINT.
			ps.setShort(3, (short) 300);
			ps.setByte(4, (byte) -5);
			ps.setBoolean(5, true);
			ps.setFloat(6, 1.5f);
			ps.setDouble(7, -2.25);
			ps.setBigDecimal(8, new BigDecimal("12345.67"));
			ps.setString(9, "héllo");
			ps.setBytes(10, new byte[] { 1, 2, 3 });
			ps.setDate(11, date);
			ps.setTime(12, time);
			ps.setTimestamp(13, ts);
			// The lengths count bytes: 5 for the ASCII text, 8 for 4 chars in UTF-16BE, and 2 for
			// the binary stream.
			ps.setAsciiStream(14, pieces("ascii".getBytes(StandardCharsets.US_ASCII)), 5);
			ps.setUnicodeStream(15, pieces("uni€".getBytes(StandardCharsets.UTF_16BE)), 8);
			ps.setBinaryStream(16, pieces(new byte[] { 9, 8 }), 2);
			ps.setObject(17, Long.valueOf(99));
			// The string "3.25" with target type DECIMAL must be converted; it reads back as
			// BigDecimal 3.25.
			ps.setObject(18, "3.25", Types.DECIMAL);
			ps.setNull(19, Types.VARCHAR);
			assertEquals(1, ps.executeUpdate());

			ResultSet rs = c.createStatement().executeQuery("SELECT * FROM PS_KINDS");
			assertTrue(rs.next());
			assertEquals(-7, rs.getInt(1));
			assertEquals(1L << 40, rs.getLong(2));
			assertEquals(300, rs.getShort(3));
			assertEquals(-5, rs.getByte(4));
			assertTrue(rs.getBoolean(5));
			assertEquals(1.5f, rs.getFloat(6));
			assertEquals(-2.25, rs.getDouble(7));
			assertEquals(new BigDecimal("12345.67"), rs.getBigDecimal(8));
			assertEquals("héllo", rs.getString(9));
			assertArrayEquals(new byte[] { 1, 2, 3 }, rs.getBytes(10));
			assertEquals(date, rs.getDate(11));
			assertEquals(time, rs.getTime(12));
			assertEquals(ts, rs.getTimestamp(13));
			assertEquals("ascii", rs.getString(14));
			assertEquals("uni€", rs.getString(15));
			assertArrayEquals(new byte[] { 9, 8 }, rs.getBytes(16));
			assertEquals(99L, rs.getLong(17));
			assertEquals(new BigDecimal("3.25"), rs.getBigDecimal(18));
			// setNull names the SQL type of the null; getString then returns null and wasNull is
			// true.
			assertNull(rs.getString(19));
			assertTrue(rs.wasNull());
		}
	}

	@Test
	void executeKinds() throws Exception
	{
		try (Connection c = connect())
		{
			exec(c, "DROP TABLE IF EXISTS PS_EXEC", "CREATE TABLE PS_EXEC(ID INT, NAME VARCHAR(10))");
			PreparedStatement ins = c.prepareStatement("INSERT INTO PS_EXEC VALUES (?, ?)");
			ins.setInt(1, 1);
			ins.setString(2, "a");
			// An INSERT yields no result set, so execute returns false and the count comes from
			// getUpdateCount.
			assertFalse(ins.execute());
			assertEquals(1, ins.getUpdateCount());

			PreparedStatement sel = c.prepareStatement("SELECT NAME FROM PS_EXEC WHERE ID = ?");
			sel.setInt(1, 1);
			ResultSet rs = sel.executeQuery();
			assertTrue(rs.next());
			assertEquals("a", rs.getString(1));
			assertFalse(rs.next());
			// On a SELECT, execute returns true and leaves the rows in getResultSet.
			assertTrue(sel.execute());
			assertTrue(sel.getResultSet().next());
			// executeUpdate on a statement that returns rows is refused with J013.
			SQLException e = assertThrows(SQLException.class, sel::executeUpdate);
			assertTrue(e.getMessage().startsWith("[J013]"), e.getMessage());
			// The executeQuery(String) form from Statement is refused on a prepared statement, as
			// JDBC requires.
			assertThrows(SQLException.class, () -> sel.executeQuery("SELECT 1"));
			rs = c.prepareStatement("SELECT COUNT(*) FROM PS_EXEC").executeQuery();
			assertTrue(rs.next());
			assertEquals(1, rs.getInt(1));
		}
	}

	@Test
	void batch() throws Exception
	{
		try (Connection c = connect())
		{
			exec(c, "DROP TABLE IF EXISTS PS_BATCH", "CREATE TABLE PS_BATCH(ID INT PRIMARY KEY)");
			PreparedStatement ps = c.prepareStatement("INSERT INTO PS_BATCH VALUES (?)");
			// The third value repeats 1 and breaks the primary key; the counts cover only the two
			// rows before it, 1 each.
			for (int id : new int[] { 1, 2, 1, 3 })
			{
				ps.setInt(1, id);
				ps.addBatch();
			}
			BatchUpdateException e = assertThrows(BatchUpdateException.class, ps::executeBatch);
			assertArrayEquals(new int[] { 1, 1 }, e.getUpdateCounts());
			// the batch is empty again once executeBatch returns
			ps.setInt(1, 4);
			ps.addBatch();
			ps.setInt(1, 5);
			ps.addBatch();
			assertArrayEquals(new int[] { 1, 1 }, ps.executeBatch());
			ps.setInt(1, 6);
			ps.addBatch();
			// clearBatch drops the queued 6 before it is sent.
			ps.clearBatch();
			ps.setInt(1, 7);
			ps.addBatch();
			assertArrayEquals(new int[] { 1 }, ps.executeBatch());
			ResultSet rs = c.createStatement().executeQuery("SELECT SUM(ID) FROM PS_BATCH");
			assertTrue(rs.next());
			// 19 = 1 + 2 + 4 + 5 + 7, so the 3 after the failed duplicate and the cleared 6 never
			// reached the table.
			assertEquals(19, rs.getInt(1));
		}
	}

	@Test
	void metaDataBeforeExecution() throws Exception
	{
		try (Connection c = connect())
		{
			exec(c, "DROP TABLE IF EXISTS PS_META", "CREATE TABLE PS_META(ID INT, NAME VARCHAR(15))");
			PreparedStatement ps = c.prepareStatement("SELECT ID, NAME FROM PS_META WHERE ID = ?");
			// Nothing has executed and no parameter is set, yet getMetaData must describe both
			// columns.
			ResultSetMetaData md = ps.getMetaData();
			assertEquals(2, md.getColumnCount());
			assertEquals("NAME", md.getColumnName(2));
			assertEquals(Types.INTEGER, md.getColumnType(1));
			assertEquals(Types.VARCHAR, md.getColumnType(2));
		}
	}

	@Test
	void clearParametersIndexZeroAndClose() throws Exception
	{
		try (Connection c = connect())
		{
			exec(c, "DROP TABLE IF EXISTS PS_CLEAR", "CREATE TABLE PS_CLEAR(ID INT)");
			PreparedStatement ps = c.prepareStatement("INSERT INTO PS_CLEAR VALUES (?)");
			ps.setInt(1, 1);
			// The value set before is gone, so the next executeUpdate fails.
			ps.clearParameters();
			assertThrows(SQLException.class, ps::executeUpdate);
			// Index 0 is below the 1-based range: J006 with SQLState S1000.
			SQLException e = assertThrows(SQLException.class, () -> ps.setInt(0, 1));
			assertTrue(e.getMessage().startsWith("[J006]"), e.getMessage());
			assertEquals("S1000", e.getSQLState());
			ps.setInt(1, 2);
			assertEquals(1, ps.executeUpdate());
			// a second close does nothing
			ps.close();
			ps.close();
			// After close, setters fail with J003, and setObject fails as well.
			e = assertThrows(SQLException.class, () -> ps.setInt(1, 1));
			assertTrue(e.getMessage().startsWith("[J003]"), e.getMessage());
			assertThrows(SQLException.class, () -> ps.setObject(1, 1));
			// so does closing it after its connection
			PreparedStatement late = c.prepareStatement("SELECT 1 FROM DUAL");
			// The connection is closed here and again when the try block ends, and the statement
			// is closed only after it.
			c.close();
			late.close();
			assertTrue(late.isClosed());
		}
	}
}
