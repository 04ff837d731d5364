/*
 * Integration tests of NvCachedRowSet against the server provided by StubServerTest. Each test
 * creates its table through exec and fills a rowset by execute. It then edits rows in memory and
 * calls acceptChanges, checking the table afterwards through rows, which opens its own connection.
 * The tests cover navigation, writing back, rollback on conflict or write failure, parameter
 * handling, conversion, NULL matching and serialization.
 */
package com.melvatra.jdbc;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import javax.sql.rowset.serial.SerialBlob;
import javax.sql.rowset.spi.SyncProviderException;

import org.junit.jupiter.api.Test;

class CachedRowSetTest extends StubServerTest
{
	@Test
	void executeNavigateAcceptAndSerialize() throws Exception
	{
		try (Connection c = connect())
		{
			exec(c, "DROP TABLE IF EXISTS CRS_ITEMS", "CREATE TABLE CRS_ITEMS (ID INT PRIMARY KEY, NAME VARCHAR(20))",
					"INSERT INTO CRS_ITEMS VALUES (1, 'one'), (2, 'two'), (3, 'three')");
		}
		NvCachedRowSet crs = new NvCachedRowSet();
		// With no connection passed to execute, the rowset opens its own from the URL, user and
		// password.
		crs.setUrl("jdbc:melvatra://127.0.0.1:" + server().getPort() + ";workspace=" + WORKSPACE);
		crs.setUsername(USER);
		crs.setPassword(PASSWORD);
		crs.setCommand("SELECT ID, NAME FROM CRS_ITEMS WHERE ID < ? ORDER BY ID");
		// Given as the text "10" with a target of INTEGER, so the parameter must be converted
		// before use.
		crs.setObject(1, "10", Types.INTEGER);
		crs.execute();
		// Closed at once so that all later navigation and reads are served from the cache.
		crs.getConnection().close();

		assertTrue(crs.next());
		assertEquals(1, crs.getInt(1));
		assertTrue(crs.next());
		assertEquals("two", crs.getString("NAME"));
		assertTrue(crs.previous());
		assertEquals(1, crs.getInt("ID"));
		assertTrue(crs.last());
		assertEquals("three", crs.getString(2));
		assertTrue(crs.first());
		assertEquals("one", crs.getString(2));
		assertTrue(crs.absolute(2));
		assertEquals(2, crs.getInt(1));
		// Only 3 rows were fetched, so position 4 fails.
		assertFalse(crs.absolute(4));

		crs.absolute(1);
		crs.updateString(2, "uno");
		crs.updateRow();
		crs.absolute(3);
		crs.deleteRow();
		crs.moveToInsertRow();
		crs.updateInt(1, 4);
		crs.updateString(2, "four");
		crs.insertRow();
		crs.moveToCurrentRow();
		ResultSet orig = crs.getOriginal();
		// getOriginal still holds the fetched values, so row 3 reads "three" although it was
		// deleted in the rowset.
		assertTrue(orig.absolute(3) && orig.getString("NAME").equals("three"));
		crs.acceptChanges();
		// Row 1 updated, row 3 deleted and row 4 inserted were all written.
		assertEquals(List.of("1 uno", "2 two", "4 four"), rows("CRS_ITEMS"));

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes))
		{
			out.writeObject(crs);
		}
		NvCachedRowSet copy = (NvCachedRowSet) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		copy.beforeFirst();
		List<String> seen = new ArrayList<>();
		while (copy.next())
			seen.add(copy.getInt(1) + " " + copy.getString(2));
		// Sorted because only the contents of the deserialized copy are checked, not its row
		// order.
		seen.sort(null);
		assertEquals(List.of("1 uno", "2 two", "4 four"), seen);
		// Positions are 1-based: the pattern is found at the first byte.
		assertEquals(1, new NvSerialBlob(new SerialBlob(new byte[] {1, 2})).position(new byte[] {1, 2}, 1));
	}

	@Test
	void conflictRollsBackAndFails() throws Exception
	{
		try (Connection c = connect())
		{
			exec(c, "DROP TABLE IF EXISTS CRS_CONFLICT", "CREATE TABLE CRS_CONFLICT (ID INT PRIMARY KEY, NAME VARCHAR(20))",
					"INSERT INTO CRS_CONFLICT VALUES (1, 'one'), (2, 'two')");
			NvCachedRowSet crs = new NvCachedRowSet();
			crs.setCommand("SELECT ID, NAME FROM CRS_CONFLICT ORDER BY ID");
			crs.execute(c);
			// Changes row 2 behind the rowset's back, so the later update of that row no longer
			// matches its original values.
			exec(c, "UPDATE CRS_CONFLICT SET NAME = 'changed' WHERE ID = 2");
			crs.absolute(1);
			crs.deleteRow();
			crs.absolute(2);
			crs.updateString(2, "mine");
			crs.updateRow();
			assertThrows(SyncProviderException.class, crs::acceptChanges);
			// The delete of row 1 was undone too, so the write is all or nothing.
			assertEquals(List.of("1 one", "2 changed"), rows("CRS_CONFLICT"));
			crs.absolute(1);
			// After the failure the rowset still marks row 1 as deleted.
			assertTrue(crs.rowDeleted());
		}
		NvCachedRowSet none = new NvCachedRowSet();
		none.setCommand("SELECT 1");
		// A rowset with no URL and no connection fails execute with a connection-error SQLState.
		assertEquals("08001", assertThrows(SQLException.class, none::execute).getSQLState());
	}

	@Test
	void acceptChangesKeepsTheCallersConnection() throws Exception
	{
		try (Connection c = connect())
		{
			exec(c, "DROP TABLE IF EXISTS CRS_KEEP", "CREATE TABLE CRS_KEEP (ID INT PRIMARY KEY, NAME VARCHAR(20))",
					"INSERT INTO CRS_KEEP VALUES (1, 'one')");
			NvCachedRowSet crs = new NvCachedRowSet();
			crs.setCommand("SELECT ID, NAME FROM CRS_KEEP");
			crs.execute(c);
			for (String name : List.of("uno", "eins"))
			{
				crs.absolute(1);
				crs.updateString(2, name);
				crs.updateRow();
				// The second pass from "uno" to "eins" only matches if the first acceptChanges
				// refreshed the original values.
				crs.acceptChanges(c);
			}
			// The caller's connection is still usable after acceptChanges.
			exec(c, "INSERT INTO CRS_KEEP VALUES (2, 'two')");
			assertEquals(List.of("1 eins", "2 two"), rows("CRS_KEEP"));
		}
	}

	@Test
	void failingWriteRollsBack() throws Exception
	{
		try (Connection c = connect())
		{
			exec(c, "DROP TABLE IF EXISTS CRS_DUP", "CREATE TABLE CRS_DUP (ID INT PRIMARY KEY, NAME VARCHAR(20))",
					"INSERT INTO CRS_DUP VALUES (1, 'one'), (2, 'two')");
			NvCachedRowSet crs = new NvCachedRowSet();
			crs.setCommand("SELECT ID, NAME FROM CRS_DUP ORDER BY ID");
			crs.execute(c);
			crs.absolute(1);
			crs.deleteRow();
			crs.moveToInsertRow();
			// Key 2 already exists, so the insert fails and the delete of row 1 is rolled back
			// with it.
			crs.updateInt(1, 2);
			crs.updateString(2, "again");
			crs.insertRow();
			crs.moveToCurrentRow();
			assertThrows(SyncProviderException.class, crs::acceptChanges);
			assertFalse(crs.getShowDeleted());
			ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM CRS_DUP");
			// Both original rows remain.
			assertTrue(rs.next() && rs.getInt(1) == 2);
		}
	}

	@Test
	void gettersConvertAndParametersTakeTheirPlace() throws Exception
	{
		try (Connection c = connect())
		{
			exec(c, "DROP TABLE IF EXISTS CRS_TYPES", "CREATE TABLE CRS_TYPES (ID INT PRIMARY KEY, D DATE, T TIME)",
					"INSERT INTO CRS_TYPES VALUES (1, DATE '2024-05-06', TIME '10:11:12'), (2, NULL, NULL)");
			NvCachedRowSet crs = new NvCachedRowSet();
			crs.setCommand("SELECT ID AS \"id\", D, T FROM CRS_TYPES WHERE ID BETWEEN ? AND ? ORDER BY ID");
			crs.setInt(2, 9);
			crs.setInt(1, 5);
			// Setting parameter 1 again replaces the 5, so the range is 1 to 9, and parameters may
			// be set in any order.
			crs.setInt(1, 1);
			crs.execute(c);
			assertEquals(2, crs.size());
			assertTrue(crs.next());
			// The quoted lower-case alias is matched as written.
			assertEquals("1", crs.getString("id"));
			assertEquals(Date.valueOf("2024-05-06"), crs.getDate(2));
			assertEquals(Time.valueOf("10:11:12"), crs.getTime(3));
		}
	}

	@Test
	void writeMatchesNullsAndSkipsDeletedChanges() throws Exception
	{
		try (Connection c = connect())
		{
			exec(c, "DROP TABLE IF EXISTS CRS_NULLS", "CREATE TABLE CRS_NULLS (ID INT PRIMARY KEY, NAME VARCHAR(20))",
					"INSERT INTO CRS_NULLS VALUES (1, NULL), (2, NULL), (3, 'three')");
			NvCachedRowSet crs = new NvCachedRowSet();
			crs.setCommand("SELECT ID, NAME FROM CRS_NULLS ORDER BY ID");
			crs.execute(c);
			crs.absolute(1);
			// Changing the key of a row whose NAME is NULL, and deleting another such row, only
			// succeed if matching on original values treats NULL as equal to NULL.
			crs.updateInt(1, 10);
			crs.updateRow();
			crs.absolute(2);
			crs.deleteRow();
			crs.absolute(3);
			crs.updateString(2, "drei");
			crs.updateRow();
			// An update followed by a delete writes only the delete.
			crs.deleteRow();
			crs.moveToInsertRow();
			crs.updateInt(1, 4);
			crs.updateString(2, "four");
			crs.insertRow();
			crs.moveToCurrentRow();
			crs.absolute(4);
			// A row inserted and then deleted in memory never reaches the table.
			crs.deleteRow();
			crs.acceptChanges(c);
			// Only row 1 is left under its new key, its NAME still NULL.
			assertEquals(List.of("10 null"), rows("CRS_NULLS"));
		}
	}

	/**
	 * Returns each row as ID and NAME joined by a space, with NULL printed as "null".
	 */
	private static List<String> rows(String table) throws Exception
	{
		List<String> seen = new ArrayList<>();
		try (Connection c = connect(); ResultSet rs = c.createStatement().executeQuery("SELECT ID, NAME FROM " + table + " ORDER BY ID"))
		{
			while (rs.next())
				seen.add(rs.getInt(1) + " " + rs.getString(2));
		}
		return seen;
	}
}
