/*
 * Checks the catalog result sets and scalar answers of DatabaseMetaData. Tables are made, listed
 * by name pattern and by schema and type, and their columns and primary key are read. Then the
 * type list and an empty UDT result are checked, and the tables dropped. A second test asks scalar
 * questions and shows that the metadata object fails with SQLState 08003 once its connection is
 * closed. The helper col drains one named column of a result set into a list.
 */
package com.melvatra.jdbc;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class DatabaseMetaDataTest extends StubServerTest
{
	private static List<String> col(ResultSet rs, String name) throws SQLException
	{
		List<String> l = new ArrayList<>();
		// try (rs) closes the caller's result set once drained, so a metadata call can be passed
		// inline.
		try (rs)
		{
			while (rs.next())
				l.add(rs.getString(name));
		}
		return l;
	}

	@Test
	void catalogResultSets() throws Exception
	{
		try (Connection c = connect())
		{
			exec(c, "create table MD_ONE (ID int primary key, NAME varchar(20))", "create table MD_TWO (X int)", "create table MDX_OTHER (Y int)");
			DatabaseMetaData md = c.getMetaData();
			// The backslash escapes the underscore, which would otherwise match any one character.
			// MDX_OTHER has X where the pattern needs a literal _, so it is left out, leaving
			// MD_ONE and MD_TWO in that order.
			assertEquals(List.of("MD_ONE", "MD_TWO"), col(md.getTables(null, null, "MD\\_%", null), "TABLE_NAME"));
			// Naming the PUBLIC schema and the TABLE type with an exact name narrows the list to
			// that one table.
			assertEquals(List.of("MD_ONE"), col(md.getTables(null, "PUBLIC", "MD_ONE", new String[] {"TABLE"}), "TABLE_NAME"));
			try (ResultSet rs = md.getColumns(null, null, "MD_ONE", "%"))
			{
				assertTrue(rs.next());
				assertEquals("ID", rs.getString("COLUMN_NAME"));
				assertEquals(Types.INTEGER, rs.getInt("DATA_TYPE"));
				assertTrue(rs.next());
				assertEquals("NAME", rs.getString("COLUMN_NAME"));
				assertEquals(Types.VARCHAR, rs.getInt("DATA_TYPE"));
				assertEquals(20, rs.getInt("COLUMN_SIZE"));
				assertFalse(rs.next());
			}
			assertEquals(List.of("ID"), col(md.getPrimaryKeys(null, null, "MD_ONE"), "COLUMN_NAME"));
			assertTrue(col(md.getTypeInfo(), "TYPE_NAME").contains("INTEGER"));
			// With no user-defined types the result is empty but still carries the standard
			// columns, TYPE_CAT first and REMARKS sixth.
			try (ResultSet rs = md.getUDTs(null, null, null, null))
			{
				assertEquals("TYPE_CAT", rs.getMetaData().getColumnName(1));
				assertEquals("REMARKS", rs.getMetaData().getColumnName(6));
				assertFalse(rs.next());
			}
			// Dropping at the end keeps these names free on the shared server; it is reached only
			// if every check above passed.
			exec(c, "drop table MD_ONE", "drop table MD_TWO", "drop table MDX_OTHER");
		}
	}

	@Test
	void scalarsAndClosedConnection() throws Exception
	{
		Connection c = connect();
		DatabaseMetaData md = c.getMetaData();
		assertNotNull(md.getDatabaseProductName());
		assertEquals("Melvatra JDBC Driver", md.getDriverName());
		assertTrue(md.supportsTransactions());
		assertTrue(md.supportsTransactionIsolationLevel(Connection.TRANSACTION_SERIALIZABLE));
		assertFalse(md.supportsTransactionIsolationLevel(Connection.TRANSACTION_NONE));
		// After close, both a scalar call and a catalog call fail with 08003, the standard state
		// for a connection that does not exist.
		c.close();
		SQLException e = assertThrows(SQLException.class, md::getDriverName);
		assertEquals("08003", e.getSQLState());
		assertEquals("08003", assertThrows(SQLException.class, () -> md.getTables(null, null, "%", null)).getSQLState());
	}
}
