/*
 * Reads long values whole. Before the tests, a CLOB of text with multibyte UTF-8 characters, a
 * BLOB of 10001 bytes and an integer array are written into row 1 of LV_DATA, and row 2 holds
 * nulls in all three. The text is read through getString, getObject, the character, ASCII and
 * Unicode streams, and getBytes. The binary is read through getBytes, getObject and the binary
 * stream. The array comes back as a child ResultSet.
 */
package com.melvatra.jdbc;

import static org.junit.jupiter.api.Assertions.*;

import java.io.Reader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class LongValueTest extends StubServerTest
{
	// several 4000-byte chunks, with 2- and 3-byte UTF-8 characters split across chunk borders
	private static final String TEXT = "x\u00e9\u6f22\u00fc-".repeat(1500);
	private static final byte[] BIN = new byte[10001];

	@BeforeAll
	static void table() throws Exception
	{
		// Each byte is i * 31 cut to 8 bits, so neighbours differ by 31 mod 256 and a shift by one
		// byte fails the comparison; the pattern repeats every 256 bytes.
		for (int i = 0; i < BIN.length; i++)
			BIN[i] = (byte) (i * 31);
		try (Connection c = connect())
		{
			exec(c, "CREATE TABLE LV_DATA(ID INTEGER, T CLOB, B BLOB, A INTEGER ARRAY)");
			try (PreparedStatement ps = c.prepareStatement("INSERT INTO LV_DATA VALUES(1, ?, ?, ARRAY[10, 20, 30])"))
			{
				ps.setString(1, TEXT);
				ps.setBytes(2, BIN);
				ps.executeUpdate();
			}
			exec(c, "INSERT INTO LV_DATA VALUES(2, NULL, NULL, NULL)");
		}
	}

	private static String read(Reader r) throws Exception
	{
		StringWriter w = new StringWriter();
		r.transferTo(w);
		return w.toString();
	}

	@Test
	void longTextWhole() throws Exception
	{
		// Each repeat is 9 UTF-8 bytes (1 + 2 + 3 + 2 + 1), so 1500 repeats give 13500 bytes, more
		// than three 4000-byte chunks.
		assertTrue(TEXT.getBytes(StandardCharsets.UTF_8).length > 3 * 4000);
		try (Connection c = connect(); Statement st = c.createStatement())
		{
			ResultSet rs = st.executeQuery("SELECT T FROM LV_DATA WHERE ID = 1");
			assertTrue(rs.next());
			// The same column is read in several ways on one row, and every read must yield the
			// whole value again.
			assertTrue(TEXT.equals(rs.getString(1)));
			assertTrue(TEXT.equals(rs.getObject("T")));
			assertTrue(TEXT.equals(read(rs.getCharacterStream(1))));
			assertArrayEquals(TEXT.getBytes(StandardCharsets.UTF_8), rs.getBytes(1));
			// The ASCII stream turns each non-ASCII char into ?, so the expected text replaces
			// every char above 0x7f the same way.
			assertTrue(TEXT.replaceAll("[^\\x00-\\x7f]", "?").equals(new String(rs.getAsciiStream("T").readAllBytes(), StandardCharsets.US_ASCII)));
			// The Unicode stream gives UTF-16 big-endian bytes, two per char here, 15000 for the
			// 7500 chars.
			assertArrayEquals(TEXT.getBytes(StandardCharsets.UTF_16BE), rs.getUnicodeStream(1).readAllBytes());
			assertTrue(TEXT.equals(rs.getString("T")));
			assertFalse(rs.wasNull());
		}
	}

	@Test
	void longBinaryWhole() throws Exception
	{
		try (Connection c = connect(); Statement st = c.createStatement())
		{
			ResultSet rs = st.executeQuery("SELECT B FROM LV_DATA WHERE ID = 1");
			assertTrue(rs.next());
			assertArrayEquals(BIN, rs.getBytes(1));
			assertArrayEquals(BIN, (byte[]) rs.getObject("B"));
			assertArrayEquals(BIN, rs.getBinaryStream(1).readAllBytes());
			assertArrayEquals(BIN, rs.getBytes("B"));
		}
	}

	@Test
	void nullLongValues() throws Exception
	{
		try (Connection c = connect(); Statement st = c.createStatement())
		{
			ResultSet rs = st.executeQuery("SELECT T, B, A FROM LV_DATA WHERE ID = 2");
			assertTrue(rs.next());
			// A null long value gives null from every getter, streams included, and wasNull is
			// true after them.
			assertNull(rs.getString(1));
			assertTrue(rs.wasNull());
			assertNull(rs.getObject(1));
			assertNull(rs.getAsciiStream(1));
			assertNull(rs.getCharacterStream(1));
			assertNull(rs.getBytes(2));
			assertNull(rs.getBinaryStream(2));
			assertNull(rs.getObject(2));
			assertTrue(rs.wasNull());
			// The null array gives null from getObject, not an empty child result set.
			assertNull(rs.getObject(3));
		}
	}

	@Test
	void chapterGivesChildRows() throws Exception
	{
		try (Connection c = connect(); Statement st = c.createStatement())
		{
			ResultSet rs = st.executeQuery("SELECT ID, A FROM LV_DATA WHERE ID = 1");
			assertTrue(rs.next());
			// The array column reports ResultSet as its Java class, and getObject returns a child
			// result set over the elements 10, 20, 30.
			assertEquals(ResultSet.class.getName(), rs.getMetaData().getColumnClassName(2));
			ResultSet child = (ResultSet) rs.getObject("A");
			StringBuilder sb = new StringBuilder();
			while (child.next())
				sb.append(child.getInt(1)).append(';');
			assertEquals("10;20;30;", sb.toString());
			// Closing the child leaves the parent on its row, so ID still reads 1, and there is no
			// second row because the filter matches only ID 1.
			child.close();
			assertEquals(1, rs.getInt("ID"));
			assertFalse(rs.next());
		}
	}
}
