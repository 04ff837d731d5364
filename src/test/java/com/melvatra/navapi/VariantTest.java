/*
 * Tests Variant value types and the encoding they share with DynFile. Values are written to a
 * DynFile, then read back through a new DynFile over the written bytes, and row data is decoded
 * after metadata as the server sends it. Other tests cover blank-padded CHAR conversion, the
 * Unicode stream form, parsing a RecDef made by StubSession.recDef, and the messages for refused
 * conversions.
 */
package com.melvatra.navapi;

import static java.nio.charset.StandardCharsets.UTF_16BE;
import static java.sql.Types.*;
import static org.junit.jupiter.api.Assertions.*;

import com.melvatra.comm.DynFile;
import com.melvatra.stub.StubSession;
import com.melvatra.stub.StubSession.Col;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import org.junit.jupiter.api.Test;

class VariantTest
{
	private static DynFile readBack(byte[] buf, int len)
	{
		DynFile r = new DynFile();
		r.dynfSetRead(buf, 0, len, 0);
		return r;
	}

	@Test
	void eachKindRoundTrips() throws SQLException
	{
		Object[][] values = { { BIT, true }, { TINYINT, (byte) -5 }, { SMALLINT, (short) -300 }, { INTEGER, -70000 },
			{ BIGINT, (1L << 40) + 3 }, { REAL, 1.5f }, { DOUBLE, -2.25 }, { DECIMAL, new BigDecimal("-12345678901234567890.125") },
			{ VARCHAR, "h\u00e9llo" }, { VARBINARY, new byte[] { 0, -1, 7 } }, { DATE, java.sql.Date.valueOf("2024-02-29") },
			{ TIME, Time.valueOf("13:45:59") }, { TIMESTAMP, Timestamp.valueOf("2024-02-29 13:45:59.123456789") } };
		// For each kind, three records go out in order: the full value, its metadata, then the
		// full record after setNull; the read loop must consume them in the same order.
		DynFile w = new DynFile();
		for (Object[] e : values)
		{
			Variant v = Variant.createVariant((Integer) e[0]);
			v.setObject(e[1]);
			v.writeAll(w);
			v.writeMetadata(w);
			v.setNull();
			v.writeAll(w);
		}
		DynFile r = readBack(w.writeBuffer, w.curWriteOffset);
		for (Object[] e : values)
		{
			Variant src = Variant.createVariant((Integer) e[0]);
			src.setObject(e[1]);
			Variant v = Variant.createAndReadAll(r), m = Variant.createAndReadMetadata(r, 0), n = Variant.createAndReadAll(r);
			assertEquals(src.getClass(), v.getClass());
			assertEquals(e[0], v.getTypeId());
			// Comparing getString of a fresh variant holding the same value also works for byte
			// arrays, where equals would compare identity.
			assertEquals(src.getString(), v.getString(), v.getTypeName());
			assertEquals(src.getClass(), m.getClass());
			assertEquals(e[0], m.getTypeId());
			assertEquals(src.getPrecision(), m.getPrecision(), m.getTypeName());
			assertEquals(src.getScale(), m.getScale());
			assertTrue(n.isNull());
			assertNull(n.getObject());
			assertEquals(e[0], n.getTypeId());
		}
		// The read offset ends exactly at the write offset, so each write was matched by one read
		// with no bytes left over.
		assertEquals(w.curWriteOffset, r.dynfGetCurrReadOffset());
	}

	@Test
	void rowValuesFollowTheMetadata() throws SQLException
	{
		// a CHAR(5) column and a long text column as the server describes them, then one row
		DynFile w = new DynFile();
		CharVariant c = (CharVariant) Variant.createVariant(CHAR);
		c.initilize(0, 5, 5);
		c.writeMetadata(w);
		StreamVariant s = new StreamVariant(LONGVARCHAR);
		s.writeMetadata(w);
		w.dynfPutInt4(INTEGER); // the bookmark type the server adds for blob fields
		// The byte put before each value is the same one handed to setIndicator before readData on
		// the reading side.
		w.dynfPutByte((byte) 0x10);
		w.dynfPutLongString("ab");
		w.dynfPutByte((byte) 0x10);
		// The blob field's data is written big-endian and read back as its bookmark.
		w.dynfPutInt4BE(258);
		Timestamp ts = Timestamp.valueOf("2001-02-03 04:05:06.000001");
		Variant t = Variant.createVariant(TIMESTAMP);
		t.setTimestamp(ts);
		t.writeAll(w);

		DynFile r = readBack(w.writeBuffer, w.curWriteOffset);
		// Only the blob is read with FLDDEF_BLOB_, which makes it also read the bookmark type that
		// follows its metadata.
		Variant ch = Variant.createAndReadMetadata(r, 0), blob = Variant.createAndReadMetadata(r, FldDef.FLDDEF_BLOB_);
		ch.setIndicator(r.dynfGetByte());
		ch.readData(r);
		// getObject keeps the CHAR(5) padding, "ab" plus three blanks, while getString trims it.
		assertEquals("ab   ", ch.getObject());
		assertEquals("ab", ch.getString());
		assertInstanceOf(StreamVariant.class, blob);
		assertEquals(LONGVARCHAR, blob.getTypeId());
		assertEquals(INTEGER, blob.m_bookmarkId);
		blob.setIndicator(r.dynfGetByte());
		blob.readData(r);
		assertEquals(258, ((StreamVariant) blob).m_data); // the bookmark, big-endian
		Variant back = Variant.createAndReadAll(r);
		assertEquals(ts, back.getTimestamp());
		// A fraction of .000001 seconds is 1000 nanos, and getString keeps all six digits.
		assertEquals(1000, back.getTimestamp().getNanos());
		assertEquals("2001-02-03 04:05:06.000001", back.getString());
	}

	@Test
	void paddedCharConverts() throws SQLException
	{
		// CHAR(12) values, which readData pads with blanks
		DynFile w = new DynFile();
		for (String t : new String[] { "12.5", "2024-02-29", "13:45:07" })
			w.dynfPutLongString(t);
		DynFile r = readBack(w.writeBuffer, w.curWriteOffset);
		CharVariant[] v = new CharVariant[3];
		for (int i = 0; i < 3; i++)
		{
			v[i] = (CharVariant) Variant.createVariant(CHAR);
			v[i].initilize(0, 12, 12);
			// Each value is read as CHAR(12), e.g. "12.5" followed by eight blanks, and the
			// conversions below must see past the padding.
			v[i].setIndicator((byte) 0x10);
			v[i].readData(r);
		}
		assertEquals(new BigDecimal("12.5"), v[0].getBigDecimal());
		// Asking for scale 2 turns 12.5 into 12.50.
		assertEquals(new BigDecimal("12.50"), v[0].getBigDecimal(2));
		assertEquals(java.sql.Date.valueOf("2024-02-29"), v[1].getDate());
		assertEquals(Time.valueOf("13:45:07"), v[2].getTime());
	}

	@Test
	void unicodeStreamIsTwoByteBigEndian() throws Exception
	{
		Variant c = Variant.createVariant(VARCHAR), b = Variant.createVariant(VARBINARY);
		c.setString("h\u00e9llo");
		b.setBytes(new byte[] { 10, -1 });
		// getUnicodeStream yields UTF-16BE bytes; for VARBINARY it encodes the text that getString
		// gives.
		assertArrayEquals("h\u00e9llo".getBytes(UTF_16BE), c.getUnicodeStream().readAllBytes());
		assertArrayEquals(b.getString().getBytes(UTF_16BE), b.getUnicodeStream().readAllBytes());
	}

	@Test
	void recDefFromTheStandInWriter() throws SQLException
	{
		Col[] fields = { new Col("ID", INTEGER, 0x400, 10, 0), new Col("NAME", CHAR, 0x04, 8, 0),
			new Col("DOC", LONGVARCHAR, 0x44, 1000, 0), new Col("KIDS", OTHER, 0x84, 0, 0) };
		Col[] params = { new Col("RETURN_VALUE", INTEGER, 0x400000, 10, 0), new Col("P1", VARCHAR, 0x200004, 20, 0),
			new Col("P2", DECIMAL, 0x100000, 12, 3), new Col("P3", INTEGER, 0x300000, 10, 0) };
		byte[] b = StubSession.recDef(fields, params);
		// Four bytes are appended, the last 0x7F, and the read offset must stop at b.length - 4,
		// where the RecDef ends.
		b = java.util.Arrays.copyOf(b, b.length + 4);
		b[b.length - 1] = 0x7F; // what follows the RecDef stays unread
		DynFile r = readBack(b, b.length);
		RecDef rec = RecDef.createAndRead(r);
		assertEquals(b.length - 4, r.dynfGetCurrReadOffset());
		assertEquals(4, rec.getFieldCount());
		for (int i = 0; i < 4; i++)
			assertEquals(fields[i].flags(), rec.getFieldFlags(i));
		assertEquals("NAME", rec.getField(1).getName());
		assertEquals(CHAR, rec.getField(1).getTypeId());
		assertEquals(8, rec.getField(1).getPrecision());
		assertInstanceOf(StreamVariant.class, rec.getField(2).getVariant());
		assertInstanceOf(ChapterVariant.class, rec.getField(3).getVariant());
		assertEquals(4, rec.getParamCount());
		// Three of the four params count as output: the return value, P2 and P3.
		assertEquals(3, rec.getOutParamCount());
		ParamDef ret = rec.getParam(0), in = rec.getParam(1), out = rec.getParam(2), inOut = rec.getParam(3);
		assertTrue(ret.isReturnVal() && !ret.isIn());
		assertTrue(in.isIn() && !in.isOut() && !in.isReturnVal());
		assertTrue(out.isOut() && !out.isIn() && !out.isReturnVal());
		assertTrue(inOut.isIn() && inOut.isOut());
		assertEquals(3, out.getScale());
		assertEquals(DECIMAL, out.getTypeId());
	}

	@Test
	void refusedConversionsSayWhy() throws SQLException
	{
		Variant i = Variant.createVariant(INTEGER);
		i.setInt(7);
		SQLException e = assertThrows(SQLException.class, i::getTimestamp);
		// The message names the variant's type and the method, keeping "a INTEGER" as written.
		assertEquals("[J018] Cannot convert a INTEGER value in getTimestamp.", e.getMessage());
		e = assertThrows(SQLException.class, () -> i.setString("seven"));
		assertEquals("[J018] Cannot convert a INTEGER value in setString.", e.getMessage());
		Variant t = Variant.createVariant(TIME);
		// A String given to setObject on TIME is refused rather than parsed.
		e = assertThrows(SQLException.class, () -> t.setObject("10:00:00"));
		assertEquals("[J018] Cannot convert a TIME value in setObject.", e.getMessage());
	}
}
