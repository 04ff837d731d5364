/*
 * Checks that DynFile writes and reads values in matching formats. Each test writes through one
 * DynFile and points a second one at the writer's writeBuffer up to curWriteOffset. It then reads
 * the values back in the same order, so any drift in one format shows up in every later assertion.
 * One test also exercises the message header and reply packets, and the last sends a message
 * through a pair of XmsgEnc streams.
 */
package com.melvatra.comm;

import static org.junit.jupiter.api.Assertions.*;

import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.sql.Timestamp;
import org.junit.jupiter.api.Test;

class DynFileTest
{
	/**
	 * Hands the writer's bytes, from 0 up to its write offset, to a fresh reader.
	 */
	private static DynFile readBack(DynFile w)
	{
		DynFile r = new DynFile();
		r.dynfSetRead(w.writeBuffer, 0, w.curWriteOffset, 0);
		return r;
	}

	@Test
	void valuesRoundTrip()
	{
		DynFile w = new DynFile();
		Timestamp ts = Timestamp.valueOf("2024-02-29 13:45:59.123456789");
		w.dynfPutByte((byte) -7);
		w.dynfPutPacket((short) -11);
		w.dynfPutInt4(-30060614);
		w.dynfPutInt4BE(0x01020304);
		w.dynfPutString("h\u00e9");
		w.dynfPutString(null);
		w.dynfPutLongString("x".repeat(5000));
		// Read back by dynfGetLongString as null, so a null blob2 and a null long string share one
		// encoding.
		w.dynfPutBlob2(null);
		w.dynfPutBlob(new byte[] { 1, 2 });
		w.dynfPutBlob(null);
		// Only the first 2 of the 3 bytes are written.
		w.dynfPutBytes(new byte[] { 9, 8, 7 }, 2);
		// Written as a DATE, the value comes back with its time of day but without the fractional
		// seconds, whereas the ODBC form keeps the nanoseconds.
		w.dynfPutTimestamp(ts, java.sql.Types.DATE);
		w.dynfPutOdbcTimestamp(ts);
		// dynfSkipObject on the reader must pass over everything between begin and end, so 42 is
		// the next value read.
		int obj = w.dynfPutObjectBegin((short) 0);
		w.dynfPutString("skipped");
		w.dynfPutObjectEnd(obj);
		w.dynfPutInt4(42);
		DynFile r = readBack(w);
		assertEquals(-7, r.dynfGetByte());
		assertEquals(-11, r.dynfGetPacket());
		assertEquals(-30060614, r.dynfGetInt4());
		assertEquals(0x01020304, r.dynfGetInt4BE());
		assertEquals("h\u00e9", r.dynfGetString());
		assertNull(r.dynfGetString());
		assertEquals(5000, r.dynfGetLongString().length());
		assertNull(r.dynfGetLongString());
		assertArrayEquals(new byte[] { 1, 2 }, r.dynfGetBlob());
		assertNull(r.dynfGetBlob());
		assertArrayEquals(new byte[] { 9, 8 }, r.dynfGetBytes(2));
		assertEquals(Timestamp.valueOf("2024-02-29 13:45:59"), r.dynfGetTimestamp());
		assertEquals(ts, r.dynfGetOdbcTimestamp());
		r.dynfSkipObject();
		assertEquals(42, r.dynfGetInt4());
		// Proves that every written byte was consumed.
		assertEquals(w.curWriteOffset, r.dynfGetCurrReadOffset());
	}

	@Test
	void codePageAndEncryptedString()
	{
		DynFile w = new DynFile();
		w.dynfSetCodepage("ISO-8859-1");
		w.setEncryptionKey(0x7F);
		w.dynfPutString("h\u00e9" + "x".repeat(300));
		w.dynfPutEncryptedLongString("ab", null, null, 0);
		w.dynfPutEncryptedLongString(null, null, null, 0);
		// The assertions imply that dynfPutString kept 254 of the 302 characters in 255 bytes. The
		// encrypted string then takes a two-byte length and two bytes, and the null one two bytes
		// of -1, for 261 in all.
		assertEquals(261, w.curWriteOffset);
		// byte i XOR-ed with key + i
		assertArrayEquals(new byte[] { 2, 0, 'a' ^ 0x7F, (byte) ('b' ^ 0x80), -1, -1 }, java.util.Arrays.copyOfRange(w.writeBuffer, 255, 261));
		DynFile r = readBack(w);
		r.dynfSetCodepage("ISO-8859-1");
		assertEquals("ISO-8859-1", r.dynfGetServerCp());
		assertEquals("h\u00e9" + "x".repeat(252), r.dynfGetString());
	}

	@Test
	void messageHeaderAndReplyPackets()
	{
		DynFile w = new DynFile();
		w.dynfPutInt4(XmsgComm.NV_ISG_CS_MAGIC);
		w.dynfPutInt4(5);
		int obj = w.dynfPutObjectBegin((short) 1030);
		w.dynfPutPacket((short) 6);
		w.dynfPutPacket((short) -5);
		w.dynfPutInt4(-1209);
		w.dynfPutLongString("end of data");
		w.dynfPutPacket((short) -4);
		w.dynfPutInt4(3);
		w.dynfPutBytes(new byte[] { 1, 2, 3 }, 3);
		w.dynfPutObjectEnd(obj);

		DynFile r = new DynFile();
		// Reads only the header region; the length field counts the bytes after the header, filled
		// in by dynfPutObjectEnd.
		r.dynfSetRead(w.writeBuffer, 0, XmsgComm.XMSG_HEADER_SIZE, 2);
		assertEquals(XmsgComm.NV_ISG_CS_MAGIC, r.dynfGetInt4());
		assertEquals(5, r.dynfGetInt4());
		int len = r.dynfGetInt4();
		assertEquals(w.curWriteOffset - XmsgComm.XMSG_HEADER_SIZE, len);
		assertEquals(1030, r.dynfGetShort());

		// The body is read from the header size on, and its first value is packet 6.
		r.dynfSetRead(w.writeBuffer, XmsgComm.XMSG_HEADER_SIZE, len, 0);
		assertEquals(6, r.dynfGetPacket());
		GetRowsDataInfo info = new GetRowsDataInfo();
		info.cacheBuffer = new byte[1];
		info.cacheSize = 1;
		// Returns false while the next packet is the -5 status, leaving it for
		// dynfGetPacketStatus.
		assertFalse(r.dynfGetInnerPacketData(info));
		ApiStatus st = r.dynfGetPacketStatus();
		assertEquals(-1209, st.retCode);
		assertEquals("end of data", st.errString);
		// null once the next packet is not a status packet.
		assertNull(r.dynfGetPacketStatus());
		assertTrue(r.dynfGetInnerPacketData(info));
		assertEquals(3, info.iDataLen);
		// The one-byte cache is replaced by the 3 data bytes and its size is updated to match.
		assertEquals(3, info.cacheSize);
		assertArrayEquals(new byte[] { 1, 2, 3 }, info.cacheBuffer);
	}

	@Test
	void encryptedChannelRoundTrip() throws Exception
	{
		PipedOutputStream out = new PipedOutputStream();
		// The 1024-byte pipe holds the whole message, so writing and reading on one thread cannot
		// block.
		PipedInputStream in = new PipedInputStream(out, 1024);
		XmsgEnc writer = new XmsgEnc("RC4", null, out);
		XmsgEnc reader = new XmsgEnc("RC4", in, null);
		byte[] key = { 1, 2, 3, 4, 5, 6, 7, 8 };
		writer.setKey(key);
		reader.setKey(key);
		byte[] msg = "first message, second part".getBytes();
		// Writing in two pieces checks that a message sent in parts decrypts as a whole; readEnc
		// may return fewer bytes than asked, hence the loop.
		writer.writeEnc(msg, 0, 13);
		writer.writeEnc(msg, 13, msg.length - 13);
		byte[] got = new byte[msg.length];
		int n = 0;
		while (n < got.length)
			n += reader.readEnc(got, n, got.length - n);
		assertArrayEquals(msg, got);
	}
}
