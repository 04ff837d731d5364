/*
 * Holds CHAR and VARCHAR values as a String in m_data and serves the JDBC getters by parsing the
 * right-trimmed text as numbers, dates or booleans. Setters take the width from the character
 * count; size is width plus one for a terminator in most paths. readData pads CHAR text with
 * spaces up to m_size, and trimRight strips them again on the way out. writeAll re-encodes the
 * text as UTF-8 and writes a length header from that byte count rather than the stored width.
 */
package com.melvatra.navapi;

import com.melvatra.comm.DynFile;
import com.melvatra.jdbc.NvSQLWarning;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

public class CharVariant extends Variant
{

	Object m_data;

	public CharVariant(int id)
	{
		super(id);
	}

	public void initilize(
		int in_scale,
		int in_precision,
		int in_length) throws SQLException
	{
		m_scale = in_scale;
		m_width = in_precision;
		m_size = in_length;
	}

	public byte getByte() throws SQLException
	{
		if (isNull())
			return 0;

		// The number getters parse the trimmed text, and text that is not a valid number makes
		// valueOf throw NumberFormatException, e.g. "12  " gives 12 while "1.5" fails for getInt.
		return Byte.valueOf(trimRight((String) m_data));
	}

	public short getShort() throws SQLException
	{
		if (isNull())
			return 0;

		return Short.valueOf(trimRight((String) m_data));
	}

	public int getInt() throws SQLException
	{
		if (isNull())
			return 0;

		return Integer.valueOf(trimRight((String) m_data));
	}

	public long getLong() throws SQLException
	{
		if (isNull())
			return 0;

		return Long.valueOf(trimRight((String) m_data));
	}

	public float getFloat() throws SQLException
	{
		if (isNull())
			return 0;

		return Float.valueOf(trimRight((String) m_data));
	}

	public double getDouble() throws SQLException
	{
		if (isNull())
			return 0.0;

		return Double.valueOf(trimRight((String) m_data));
	}

	public BigDecimal getBigDecimal() throws SQLException
	{
		if (isNull())
			return null;

		return new BigDecimal(trimRight((String) m_data));
	}

	public BigDecimal getBigDecimal(int scale) throws SQLException
	{
		if (isNull())
			return null;

		BigDecimal val = new BigDecimal(trimRight((String) m_data));
		// setScale without a rounding mode throws ArithmeticException if digits would be dropped,
		// e.g. "1.25" at scale 1.
		return val.setScale(scale);
	}

	public boolean getBoolean() throws SQLException
	{
		if (isNull())
			return false;

		Boolean val;
		String s = trimRight((String) m_data);
		// Only the text "1" gives true; "true", "Y" and "0" all give false.
		if (s.equals("1"))
			val = Boolean.valueOf("true");
		else
			val = Boolean.valueOf("false");

		return val.booleanValue();
	}

	public String getString() throws SQLException
	{
		if (isNull())
			return null;

		return trimRight((String) m_data);
	}

	public void setString(String s) throws SQLException
	{
		if (s == null)
		{
			throw NvSQLWarning.createSQLException("VAR_NULL_ARG", null, null);
		}

		m_data = s;
		m_scale = 0;
		m_width = s.length();
		// The extra byte reserves room for a terminator, e.g. "abc" gives width 3 and size 4.
		m_size = m_width + 1;

		return ;

	}

	public Date getDate() throws SQLException
	{
		if (isNull())
			return null; 

		// The right-trimmed text must be in JDBC escape format, e.g. "2000-01-31". Otherwise
		// valueOf throws IllegalArgumentException.
		return Date.valueOf(trimRight((String) m_data));
	}

	public Time getTime() throws SQLException
	{
		if (isNull())
			return null;

		return Time.valueOf(trimRight((String) m_data));
	}

	public Timestamp getTimestamp() throws SQLException
	{
		if (isNull())
			return null;

		// The text is passed as stored, with no trimming, and must match the Timestamp escape
		// format yyyy-mm-dd hh:mm:ss[.f...].
		return Timestamp.valueOf((String) m_data);
	}

	public InputStream getAsciiStream() throws SQLException
	{
		if (isNull())
			return null;

		InputStream is;
		String str = getString();
		try
		{
			byte[] bytes = str.getBytes("ASCII");
			is = new ByteArrayInputStream(bytes);
		}
		catch (UnsupportedEncodingException e)
		{
			byte[] bytes = ((String) m_data).getBytes();
			is = new ByteArrayInputStream(bytes);
			Object[] args = new Object[1];
			args[1] = "ASCII";
			throw NvSQLWarning.createNvSQLWarning("USING_DEFAULT_ENC", args, null, is);
		}

		return is;
	}

	public InputStream getUnicodeStream() throws SQLException
	{
		if (isNull())
			return null;

		InputStream is;
		String str = getString();
		try
		{
			// two-byte big-endian Unicode, as setUnicodeStream reads it
			byte[] bytes = str.getBytes("UnicodeBigUnmarked");
			is = new ByteArrayInputStream(bytes);
		}
		catch (UnsupportedEncodingException e)
		{
			throw NvSQLWarning.createSQLException("VARCONVERT_ERROR", getConvertArgs("getUnicodeStream"), null);

		}

		return is;
	}

	/**
	 * The stream is read up to length, and only the bytes read are kept. Size equals width here,
	 * with no terminator.
	 */
	public void setAsciiStream(InputStream in, int length) throws SQLException
	{
		byte[] bytes = new byte[length];
		String str;
		int nr;

		try
		{
			nr = in.readNBytes(bytes, 0, length);
		}
		catch (IOException ioe)
		{
			throw new SQLException(ioe.getMessage(),"",0); //$NON-NLS-1$
		}

		try
		{
			// Only the nr bytes actually read are decoded, so a short stream yields a string
			// shorter than length.
			str = new String(bytes, 0, nr, "ASCII");
			m_data = str;
		}
		catch (UnsupportedEncodingException e)
		{
			throw NvSQLWarning.createSQLException(e);
		}

		m_scale = 0;
		m_width = str.length();
		m_size = m_width;

		return ;
	}

	public void setUnicodeStream(InputStream in, int length) throws SQLException
	{
		byte[] bytes = new byte[length];
		String str;
		int nr;

		try
		{
			nr = in.readNBytes(bytes, 0, length);
		}
		catch (IOException ioe)
		{
			throw new SQLException(ioe.getMessage(),"",0); //$NON-NLS-1$
		}

		try
		{
			// "UnicodeBig" decodes UTF-16, honouring a leading byte-order mark and reading
			// big-endian when there is none.
			str = new String(bytes, 0, nr, "UnicodeBig");
			m_data = str;
		}
		catch (UnsupportedEncodingException e)
		{
			throw NvSQLWarning.createSQLException(e);
		}

		m_scale = 0;
		m_width = str.length();
		// Width counts chars, so 8 bytes with no byte-order mark give width 4 and size 5.
		m_size = m_width + 1;

		return ;
	}

	public Object getObject() throws SQLException
	{

		if (isNull())
			return null; 

		return m_data;
	}

	public void setObject(Object obj) throws SQLException
	{
		if(obj == null){
			throw NvSQLWarning.createSQLException("VAR_NULL_ARG", null, null);
		}

		if(obj instanceof String ||
		  obj instanceof BigDecimal ||
		  obj instanceof Boolean ||
		  obj instanceof Integer ||
		  obj instanceof Long||
		  obj instanceof Float||
		  obj instanceof Double)
		{
			// Numbers and booleans are stored as their toString text; an object of any other type
			// leaves the variant unchanged.
			m_data = obj.toString();
			int length = ((String) m_data).length();
			// VARCHAR reserves room for a terminator
			if (getTypeId() == Types.VARCHAR)
			{
			initilize(
				0,
				length,
				length + 1);
			}
			else 
			{
				initilize(
						0,
					length,
					length);

			}
		}
	}

	public int getPrecision()
	{
		return m_width;
	}
	public int getDisplaySize()
	{
		return m_width;
	}

	public String getTypeName()
	{
		switch (getTypeId())
		{
			case Types.CHAR :
				{
				return "CHAR"; //$NON-NLS-1$
			}
			case Types.VARCHAR :
				{
				return "VARCHAR"; //$NON-NLS-1$
			}
			default :
				{
				return null;
			}
		}
		
	}

	public void readData(DynFile dynFile)
		throws SQLException 
	{
		int i;
		byte[] bytes;
		switch (getTypeId())
		{
			case Types.VARCHAR :
			{
				m_data = dynFile.dynfGetLongString();
				break;
			}

			case Types.CHAR :
			{
				// CHAR values are padded with spaces up to m_size
				m_data = dynFile.dynfGetLongString();
				int nEnd = ((String) m_data).length();

				// Example: m_size 5 and text "ab" give "ab   "; text as long as m_size or longer
				// is kept as read.
				if (m_size > nEnd)
				{
					bytes = new byte[m_size - nEnd];
					for (i = 0; i < m_size - nEnd; i++)
						bytes[i] = (byte) 0x20;

					m_data = ((String) m_data).concat(new String(bytes));
				}
				break;
			}
		}
	}

	public void writeAll(DynFile dynFile)
	throws SQLException
	{
		dynFile.dynfPutPacket(VARIANT_ALL_PACKET_);
		dynFile.dynfPutInt4(Variant.jdbcToNetId(m_id));

		int len = 0;
		byte[] bytes = null;
		if (!isNull())
		{
			try
			{
				// Width and size are sent from the UTF-8 byte count, not from m_width: "héllo" has
				// 5 chars but 6 bytes, so width 6 and size 7 are written.
				bytes = ((String)m_data).getBytes("UTF8");
			}
			catch (UnsupportedEncodingException e)
			{
				throw NvSQLWarning.createSQLException(e);
			}
			len = bytes.length;
			// The advertised length is capped at 65534, so the size written never exceeds 65535.
			if (len > 65534)
				len = 65534;
		}

		dynFile.dynfPutInt4(len);
		dynFile.dynfPutInt4(m_scale);
		dynFile.dynfPutInt4(len + 1);
		dynFile.dynfPutByte(m_indicator);

		// A null value sends width 0, size 1 and the indicator, with no data after them.
		if (isNull())
			return;

		dynFile.dynfPutBlob2(bytes);
	}

	public String trimRight(String s)
	{
		int i = 0;
		int nEnd = s.length();

		char[] ch = s.toCharArray();
		// Drops trailing characters at or below space, control characters included. Because i
		// stays 0, leading spaces remain, e.g. " ab\t " becomes " ab".
		while (i < nEnd && ch[nEnd - 1] <= 0x20)
			nEnd--;

		if (nEnd < s.length())
			s = s.substring(i, nEnd);

		return s;
	}

	public String getClassName()
	{
		// Yields "java.lang.String".
		return new String().getClass().getName();
	}


}
