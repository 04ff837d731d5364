package com.melvatra.comm;

import java.nio.charset.Charset;
import java.sql.Timestamp;

/**
 * Read/write buffer of the message protocol. Integers are little-endian unless named BE; strings
 * use the code page (default UTF8).
 */
public class DynFile
{
	public byte[] writeBuffer = new byte[4096];
	public int curWriteOffset = 0;

	private byte[] m_readBuffer;
	private byte[] m_ownBuffer;
	private int m_readOffset;
	private int m_readEnd;
	private String m_codepage = "UTF8";
	private Charset m_charset = Charset.forName("UTF8");
	private int m_encryptionKey;
	private int m_warningReturnCode;
	private int m_errorReturnCode;

	public void resetDynBuf()
	{
		curWriteOffset = 0;
	}

	private void ensure(int n)
	{
		if (curWriteOffset + n > writeBuffer.length)
		{
			byte[] b = new byte[Math.max(writeBuffer.length * 2, curWriteOffset + n)];
			System.arraycopy(writeBuffer, 0, b, 0, curWriteOffset);
			writeBuffer = b;
		}
	}

	// mode DYNF_SINGLE_PACKET_ (2) reads buf in place; any other mode reads a copy, so the message
	// stays readable after the comm buffer is reused
	public void dynfSetRead(byte[] buf, int off, int len, int mode)
	{
		if (mode == commConstants.DYNF_SINGLE_PACKET_)
		{
			m_readBuffer = buf;
			m_readOffset = off;
		}
		else
		{
			if (m_ownBuffer == null || m_ownBuffer.length < len)
				m_ownBuffer = new byte[len];
			System.arraycopy(buf, off, m_ownBuffer, 0, len);
			m_readBuffer = m_ownBuffer;
			m_readOffset = 0;
		}
		m_readEnd = m_readOffset + len;
	}

	public int dynfGetCurrReadOffset()
	{
		return m_readOffset;
	}

	public void dynfSetCodepage(String cp)
	{
		m_charset = Charset.forName(cp);
		m_codepage = cp;
	}

	public String dynfGetServerCp()
	{
		return m_codepage;
	}

	public void setEncryptionKey(int key)
	{
		m_encryptionKey = key;
	}

	public int getWarningReturnCode() { return m_warningReturnCode; }
	public void setWarningReturnCode(int rc) { m_warningReturnCode = rc; }
	public int getErrorReturnCode() { return m_errorReturnCode; }
	public void setErrorReturnCode(int rc) { m_errorReturnCode = rc; }

	// ---- write
	public void dynfPutByte(byte v)
	{
		ensure(1);
		writeBuffer[curWriteOffset++] = v;
	}

	public void dynfPutShort(short s)
	{
		ensure(2);
		writeBuffer[curWriteOffset++] = (byte) s;
		writeBuffer[curWriteOffset++] = (byte) (s >> 8);
	}

	public void dynfPutPacket(short p)
	{
		dynfPutShort(p);
	}

	public void dynfPutInt4(int v)
	{
		ensure(4);
		for (int i = 0; i < 4; i++)
			writeBuffer[curWriteOffset++] = (byte) (v >> (8 * i));
	}

	public void dynfPutInt4BE(int v)
	{
		ensure(4);
		for (int i = 3; i >= 0; i--)
			writeBuffer[curWriteOffset++] = (byte) (v >> (8 * i));
	}

	public void dynfPutBytes(byte[] bytes, int len)
	{
		ensure(len);
		if (len > 0)
			System.arraycopy(bytes, 0, writeBuffer, curWriteOffset, len);
		curWriteOffset += len;
	}

	private byte[] encode(String s)
	{
		return s == null ? null : s.getBytes(m_charset);
	}

	// 1-byte length, 0xFF = null, at most 254 bytes
	public void dynfPutBlob1(byte[] bytes)
	{
		putBlob(bytes, 1);
	}

	public void dynfPutString(String s)
	{
		dynfPutBlob1(encode(s));
	}

	// 2-byte length, 0xFFFF = null, at most 65534 bytes
	public void dynfPutBlob2(byte[] bytes)
	{
		putBlob(bytes, 2);
	}

	// A length of width (1 or 2) bytes, all ones for null, then at most all ones less one bytes.
	private void putBlob(byte[] bytes, int width)
	{
		int nul = (1 << (8 * width)) - 1;
		int n = (bytes == null) ? nul : Math.min(bytes.length, nul - 1);
		if (width == 1)
			dynfPutByte((byte) n);
		else
			dynfPutShort((short) n);
		if (bytes != null)
			dynfPutBytes(bytes, n);
	}

	public void dynfPutLongString(String s)
	{
		dynfPutBlob2(encode(s));
	}

	// int4 length, -1 = null
	public void dynfPutBlob(byte[] bytes)
	{
		if (bytes == null)
		{
			dynfPutInt4(-1);
			return;
		}
		dynfPutInt4(bytes.length);
		dynfPutBytes(bytes, bytes.length);
	}

	// Long string with byte i XOR-ed with (key + i); no caller passes the two references or the
	// int, the key comes from setEncryptionKey.
	public void dynfPutEncryptedLongString(String s, Object unused1, Object unused2, int unused3)
	{
		byte[] b = encode(s);
		if (b != null)
			for (int i = 0; i < b.length; i++)
				b[i] ^= (byte) (m_encryptionKey + i);
		dynfPutBlob2(b);
	}

	// 6 shorts; the layout is the same for every jdbcType (TSVariant shapes DATE and TIME values)
	public void dynfPutTimestamp(Timestamp ts, int jdbcType)
	{
		dynfPutShort((short) (ts.getYear() + 1900));
		dynfPutShort((short) (ts.getMonth() + 1));
		dynfPutShort((short) ts.getDate());
		dynfPutShort((short) ts.getHours());
		dynfPutShort((short) ts.getMinutes());
		dynfPutShort((short) ts.getSeconds());
	}

	public void dynfPutOdbcTimestamp(Timestamp ts)
	{
		dynfPutTimestamp(ts, java.sql.Types.TIMESTAMP);
		dynfPutInt4(ts.getNanos());
	}

	// int4 length (filled by dynfPutObjectEnd) and the code; returns the offset of the length
	public int dynfPutObjectBegin(short code)
	{
		int offset = curWriteOffset;
		dynfPutInt4(0);
		dynfPutShort(code);
		return offset;
	}

	public void dynfPutObjectEnd(int offset)
	{
		int len = curWriteOffset - offset - 6;
		for (int i = 0; i < 4; i++)
			writeBuffer[offset + i] = (byte) (len >> (8 * i));
	}

	// ---- read
	public byte dynfGetByte()
	{
		return m_readBuffer[m_readOffset++];
	}

	public short dynfGetShort()
	{
		int v = (m_readBuffer[m_readOffset] & 0xFF) | (m_readBuffer[m_readOffset + 1] << 8);
		m_readOffset += 2;
		return (short) v;
	}

	public short dynfGetPacket()
	{
		return dynfGetShort();
	}

	public int dynfGetInt4()
	{
		int v = 0;
		for (int i = 3; i >= 0; i--)
			v = (v << 8) | (m_readBuffer[m_readOffset + i] & 0xFF);
		m_readOffset += 4;
		return v;
	}

	public int dynfGetInt4BE()
	{
		int v = 0;
		for (int i = 0; i < 4; i++)
			v = (v << 8) | (m_readBuffer[m_readOffset + i] & 0xFF);
		m_readOffset += 4;
		return v;
	}

	public byte[] dynfGetBytes(int n)
	{
		byte[] b = new byte[n];
		System.arraycopy(m_readBuffer, m_readOffset, b, 0, n);
		m_readOffset += n;
		return b;
	}

	public byte[] dynfGetBlob1()
	{
		int n = dynfGetByte() & 0xFF;
		return n == 0xFF ? null : dynfGetBytes(n);
	}

	public byte[] dynfGetBlob2()
	{
		int n = dynfGetShort() & 0xFFFF;
		return n == 0xFFFF ? null : dynfGetBytes(n);
	}

	public byte[] dynfGetBlob()
	{
		int n = dynfGetInt4();
		return n == -1 ? null : dynfGetBytes(n);
	}

	// reads a blob into buf (as much as fits); returns the blob length
	public int dynfGetBlobToBuff(byte[] buf)
	{
		int n = dynfGetInt4();
		if (n <= 0)
			return n;
		System.arraycopy(m_readBuffer, m_readOffset, buf, 0, Math.min(n, buf.length));
		m_readOffset += n;
		return n;
	}

	private String decode(byte[] bytes)
	{
		return bytes == null ? null : new String(bytes, m_charset);
	}

	public String dynfGetString()
	{
		return decode(dynfGetBlob1());
	}

	public String dynfGetLongString()
	{
		return decode(dynfGetBlob2());
	}

	public Timestamp dynfGetTimestamp()
	{
		int y = dynfGetShort(), mo = dynfGetShort(), d = dynfGetShort();
		int h = dynfGetShort(), mi = dynfGetShort(), s = dynfGetShort();
		return new Timestamp(y - 1900, mo - 1, d, h, mi, s, 0);
	}

	public Timestamp dynfGetOdbcTimestamp()
	{
		Timestamp ts = dynfGetTimestamp();
		ts.setNanos(dynfGetInt4());
		return ts;
	}

	public DynfCtx dynfGetObjectBegin()
	{
		int len = dynfGetInt4();
		DynfCtx ctx = new DynfCtx();
		dynfGetShort(); // tag
		ctx.m_endOffset = m_readOffset + len;
		return ctx;
	}

	public void dynfGetObjectEnd(DynfCtx ctx)
	{
		m_readOffset = ctx.m_endOffset;
	}

	public void dynfSkipObject()
	{
		dynfGetObjectEnd(dynfGetObjectBegin());
	}

	// status packet (-5, int4 code, long string); null, and nothing read, if another packet follows
	public ApiStatus dynfGetPacketStatus()
	{
		if (m_readEnd - m_readOffset < 2 || peekPacket() != commConstants.STATUS_PACKET_)
			return null;
		m_readOffset += 2;
		ApiStatus st = new ApiStatus();
		st.retCode = dynfGetInt4();
		st.errString = dynfGetLongString();
		return st;
	}

	private short peekPacket()
	{
		short p = dynfGetShort();
		m_readOffset -= 2;
		return p;
	}

	// GETROWS data packet (-4, int4 n, n bytes) copied into info.cacheBuffer, grown if needed
	public boolean dynfGetInnerPacketData(GetRowsDataInfo info)
	{
		if (m_readEnd - m_readOffset < 2 || peekPacket() != commConstants.GETROWS_DATA_PACKET_)
			return false;
		m_readOffset += 2;
		int n = dynfGetInt4();
		if (info.cacheBuffer == null || info.cacheSize < n)
		{
			info.cacheBuffer = new byte[n];
			info.cacheSize = n;
		}
		System.arraycopy(m_readBuffer, m_readOffset, info.cacheBuffer, 0, n);
		m_readOffset += n;
		info.iDataLen = n;
		return true;
	}
}
