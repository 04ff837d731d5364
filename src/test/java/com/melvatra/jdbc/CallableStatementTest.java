/*
 * Checks callable statements against the stub server. Before the tests, the static method twice on
 * this class is registered once as the SQL alias CS_TWICE. The tests then read its result through
 * an OUT parameter and run a plain call as a query. They also run an UPDATE through prepareCall
 * and probe OUT parameters before any execution. Each test opens its own connection, and error
 * checks match only the bracketed code at the start of the message.
 */
package com.melvatra.jdbc;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import com.melvatra.navapi.RowCur;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class CallableStatementTest extends StubServerTest
{
	/** CS_TWICE(x): 2 * x, null for a negative x. */
	public static Integer twice(int x)
	{
		// A negative argument yields null, so the alias returns SQL NULL; returnValue passes -1 to
		// see getObject give null and wasNull turn true.
		return (x < 0) ? null : 2 * x;
	}

	@BeforeAll
	static void setUp() throws Exception
	{
		try (Connection c = connect())
		{
			// IF NOT EXISTS lets the setup run again on a server that already has the alias; the
			// quoted target is this class's full name followed by the method name.
			exec(c, "CREATE ALIAS IF NOT EXISTS CS_TWICE FOR \"" + CallableStatementTest.class.getName() + ".twice\"");
		}
	}

	@Test
	void returnValue() throws Exception
	{
		try (Connection c = connect(); CallableStatement cs = c.prepareCall("{? = call CS_TWICE(?)}"))
		{
			// Index 1 is the marker before the equals sign, the return value; index 2 is the
			// argument, so 21 should come back as 42 in every getter form.
			cs.registerOutParameter(1, java.sql.Types.INTEGER);
			cs.setInt(2, 21);
			cs.execute();
			assertEquals(42, cs.getInt(1));
			assertFalse(cs.wasNull());
			assertEquals("42", cs.getString(1));
			assertEquals(42, cs.getObject(1));
			for (int i : new int[] { 2, 3 }) // an IN parameter, one past the parameters
				assertTrue(assertThrows(SQLException.class, () -> cs.getInt(i)).getMessage().startsWith("[J006]"));
			// a new run releases the server cursor of the parameters of the one before
			RowCur held = ((NvStatementBase) cs).m_ParamRowCurs;
			cs.execute();
			assertThrows(SQLException.class, held::getCurrency);

			cs.setInt(2, -1);
			// executeUpdate fills the OUT parameter as execute does; with -1 the function gives
			// null, and wasNull reports on that last read.
			cs.executeUpdate();
			assertNull(cs.getObject(1));
			assertTrue(cs.wasNull());
		}
	}

	@Test
	void callAndUpdate() throws Exception
	{
		try (Connection c = connect(); CallableStatement cs = c.prepareCall("call CS_TWICE(?)"))
		{
			cs.setInt(1, 4);
			// Without the {? = ...} form, the call hands back its value as a one-row result set, 4
			// doubled to 8.
			ResultSet rs = cs.executeQuery();
			assertTrue(rs.next());
			assertEquals(8, rs.getInt(1));
			assertFalse(rs.next());
		}
		try (Connection c = connect())
		{
			exec(c, "DROP TABLE IF EXISTS CS_UPD", "CREATE TABLE CS_UPD(ID INT)", "INSERT INTO CS_UPD VALUES (1), (2)");
			CallableStatement cs = c.prepareCall("UPDATE CS_UPD SET ID = ID + ?");
			cs.setInt(1, 10);
			// A plain UPDATE prepared through prepareCall returns the count of changed rows, 2 for
			// the two inserted.
			assertEquals(2, cs.executeUpdate());
		}
	}

	@Test
	void outParamBeforeExecution() throws Exception
	{
		try (Connection c = connect(); CallableStatement cs = c.prepareCall("{? = call CS_TWICE(?)}"))
		{
			// Nothing has run yet, so reading an OUT parameter fails with J015 and SQLState S1C00,
			// and wasNull fails with J016 because nothing has been read.
			SQLException e = assertThrows(SQLException.class, () -> cs.getString(1));
			assertTrue(e.getMessage().startsWith("[J015]"), e.getMessage());
			assertEquals("S1C00", e.getSQLState());
			e = assertThrows(SQLException.class, cs::wasNull);
			assertTrue(e.getMessage().startsWith("[J016]"), e.getMessage());
		}
	}
}
