package com.melvatra.navapi;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

/**
 * Input stream over a blob that RowCur.nvIoStreamRead fetches piece by piece. A null result from
 * it means end of stream.
 */
public class BlobStream extends InputStream
{

	private RowCur m_rowCur = null;

	private int availableBytes = 0;

	public BlobStream(RowCur pRowCur)
	{
		m_rowCur = pRowCur;
	}

	public void destroy() throws SQLException
	{
	}

	/* (non-Javadoc)
	 * @see java.io.InputStream#read(byte[], int, int)
	 */
	public int read(byte[] b, int off, int len) throws IOException
	{
		if (b == null)
			throw new NullPointerException();
		// These are InputStream's bounds rules. The (off + len) < 0 test catches int overflow when
		// both values are large.
		if ((off < 0)
			|| (off > b.length)
			|| (len < 0)
			|| ((off + len) > b.length)
			|| ((off + len) < 0))
		{
			throw new IndexOutOfBoundsException();
		}
		if (len == 0)
			return 0;
		try
		{
			byte[] bytes = m_rowCur.nvIoStreamRead(len);
			if (bytes == null)
			{
				return -1;
			}
			else
			{
				// RowCur must return no more than len bytes, or arraycopy overruns the caller's
				// buffer range.
				System.arraycopy(bytes, 0, b, off, bytes.length);
				return bytes.length;
			}
		}
		catch (SQLException e)
		{
			throw new IOException(e.getMessage());
		}
	}

	/* (non-Javadoc)
	 * @see java.io.InputStream#read()
	 */
	public int read() throws IOException
	{
		try
		{
			byte[] read = m_rowCur.nvIoStreamRead(1);
			if (read == null)
			{
				return -1;
			}
			// The mask gives 0..255, so a 0xFF byte is not mistaken for -1, end of stream.
			return read[0] & 0xFF;

		}
		catch (SQLException e)
		{
			throw new IOException(e.getMessage());
		}
	}

	/* (non-Javadoc)
	 * @see java.io.InputStream#available()
	 */
	public int available() throws IOException
	{
		// availableBytes is never changed, so this always reports 0.
		return availableBytes;
	}

	/* (non-Javadoc)
	 * @see java.io.InputStream#close()
	 */
	public void close()
	{

	}

	/* (non-Javadoc)
	 * @see java.io.InputStream#markSupported()
	 */
	public boolean markSupported()
	{
		return false;
	}

	/**
	 * Writing to the blob is not supported; nothing is written.
	 * @param b source buffer
	 * @param off offset within the buffer
	 * @param len number of bytes
	 * @return always 0
	 * @throws SQLException
	 */
	public long write(byte[] b, long off, long len) throws SQLException
	{
		return 0;
	}

	/** 
	 * Seeking is not supported; the position is left unchanged.
	 * @param offset
	 * @param direction
	 * @throws SQLException
	 */
	public void seek(long offset, int direction) throws SQLException
	{

	}
}
