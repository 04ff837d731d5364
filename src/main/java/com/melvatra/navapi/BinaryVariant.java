/*
 * Holds a BINARY or VARBINARY value as a byte array in m_data. getBytes, getBinaryStream and
 * getObject return that array or a stream over it. getString returns a hexadecimal string from
 * Utils, and the ASCII and Unicode streams re-encode that string. setBytes, setObject and
 * setBinaryStream fill m_data and set width and size to the byte count. readData relies on m_size
 * already set by the metadata to know how many bytes to take from the DynFile, while writeData
 * sends whatever array is held.
 */
package com.melvatra.navapi;

import com.melvatra.comm.DynFile;
import com.melvatra.jdbc.NvSQLWarning;
import com.melvatra.jdbc.Utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.sql.Types;

public class BinaryVariant extends Variant
{

	/**
	 * Once set or read, this holds a byte[], and the getters cast it without checking.
	 */
	Object m_data;

	public BinaryVariant(int id)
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

	public String getString() throws SQLException
	{
		if (isNull())
			return null;

		byte[] bin = (byte[]) m_data;
		return Utils.getHexadecimal(bin);
	}

	public byte[] getBytes() throws SQLException
	{
		if (isNull())
			return null;

		// Returns the held array itself, so changes the caller makes to it show in this variant.
		return (byte[]) m_data;
	}

	public void setBytes(byte[] b) throws SQLException
	{
		if (b == null)
		{
			throw NvSQLWarning.createSQLException("VAR_NULL_ARG", null, null);
		}

		m_data = b;
		// Width and size both follow the byte count, e.g. a 4-byte array gives width 4 and size 4,
		// with no terminator byte as CharVariant.setString adds.
		m_size = b.length;
		m_width = m_size;

		return ;
	}

	public InputStream getAsciiStream() throws SQLException
	{
		if (isNull())
			return null;

		InputStream is;
		String str = getString();
		try{
		byte[] bytes = str.getBytes("ASCII");
		is = new ByteArrayInputStream(bytes);
		}
		catch (UnsupportedEncodingException e){
			byte[] bytes = ((String)m_data).getBytes();
			is = new ByteArrayInputStream(bytes);
			Object[] args = new Object[1];
			args[1] = "ASCII";
			throw NvSQLWarning.createNvSQLWarning("USING_DEFAULT_ENC", args, null, is);
		}

		return is;
	}

	public InputStream getBinaryStream() throws SQLException
	{
		if (isNull())
			return null;

		return new ByteArrayInputStream((byte[]) m_data);
	}

	public InputStream getUnicodeStream() throws SQLException
	{
		if (isNull())
			return null;

		InputStream is;
		String str = getString();
		try{
			// Encodes the hex string as UTF-16 big-endian without a byte-order mark, so each hex
			// digit becomes two bytes.
			byte[] bytes = str.getBytes("UnicodeBigUnmarked");
			is = new ByteArrayInputStream(bytes);
		}
		catch (UnsupportedEncodingException e){
			throw NvSQLWarning.createSQLException("VARCONVERT_ERROR", getConvertArgs("getUnicodeStream"), null);
		}

		return is;
	}

	/**
	 * The stream is read up to length. Size and width are set from length, not from the count read.
	 */
	public void setBinaryStream(InputStream in, int length) throws SQLException
	{
		m_data = new byte[length];
		try
		{
			in.readNBytes((byte[]) m_data, 0, length);
		}
		catch (IOException ioe)
		{
			throw new SQLException(ioe.getMessage(),"",0); //$NON-NLS-1$
		}

		m_scale = 0;
		m_size = length;
		m_width = m_size;
	}

	public Object getObject() throws SQLException
	{
		if (isNull())
			return null; 

		return m_data;
	}

	public void setObject(Object obj) throws SQLException
	{
		if (obj == null)
		{
			throw NvSQLWarning.createSQLException("VAR_NULL_ARG", null, null);
		}
		if (obj instanceof byte[])
		{
			m_data = obj;
			int length = ((byte[]) m_data).length;
			initilize(
				0,
				length,
				length);
		}
		else if (obj instanceof String)
		{
			try
			{
				// Strings are stored as their bytes in the server encoding when one is set,
				// otherwise in the platform default; an object of any other type leaves the
				// variant unchanged.
				if (m_serverEncoding != null)
				{
					m_data = ((String) obj).getBytes(m_serverEncoding);
				}
				else
				{
					m_data = ((String) obj).getBytes();
				}
				int length = ((byte[]) m_data).length;
				initilize(
					0,
					length,
					length);
			}
			catch (UnsupportedEncodingException e)
			{
				throw NvSQLWarning.createSQLException(e);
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
			case Types.BINARY :
				{
					return "BINARY"; //$NON-NLS-1$
				}
			case Types.VARBINARY :
				{
					return "VARBINARY"; //$NON-NLS-1$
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
		// m_size must already hold the value length from the metadata, since it fixes how many
		// bytes are read.
		m_data = dynFile.dynfGetBytes(m_size);
	}

	public void writeAll(DynFile dynFile)
	throws SQLException
	{
		super.writeAll(dynFile);
	}

	public void writeData(DynFile dynFile)
	throws SQLException
	{
		// A null array is written with length 0.
		dynFile.dynfPutBytes((byte[]) m_data, (m_data != null) ? ((byte[]) m_data).length : 0);
	}

	public String getClassName()
	{
		// Yields the JVM name of byte[], "[B".
		return new byte[0].getClass().getName();
	}

}
