/*
 * Exposes a long text or binary column value that is read through a chapter rowset cursor instead
 * of being held in memory, and also serializes a small bookmark value to and from a DynFile. Each
 * getter first opens the chapter cursor from m_rowCur and m_ordinal if needed. It then closes any
 * stream kept from an earlier call, marks this variant as the cursor's active chapter, and either
 * reads the whole value or wraps the cursor in a stream. close releases both the kept stream and
 * the cursor, so the next getter opens a fresh cursor.
 */
package com.melvatra.navapi;

import com.melvatra.comm.DynFile;
import com.melvatra.jdbc.NvSQLWarning;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;

public class StreamVariant extends Variant {
	/**
	 * Holds the stream most recently kept by a getter, so that the next getter or close can close
	 * it before the cursor is read again.
	 */
	InputStream is = null;
	/**
	 * Created on first use from m_rowCur.getChapterRowset(m_ordinal, 0), then reused by every
	 * getter until close destroys it and sets it back to null.
	 */
	private RowCur m_ChapterRowCur = null;
	/**
	 * Bookmark value shared by readData and writeData: a String for CHAR or VARCHAR, an Integer
	 * for INTEGER, or a byte array for BINARY or VARBINARY.
	 */
	Object m_data;

	public StreamVariant(int id) {
		super(id);
	}

	/**
	 * Returns the whole value from one nvIoStreamRead(-1) call, after the same
	 * close-previous-stream and setActiveChapter(this) steps that every getter performs.
	 */
	public byte[] getBytes() throws SQLException {
		if (m_ChapterRowCur == null)
			m_ChapterRowCur = m_rowCur
					.getChapterRowset(m_ordinal, 0);
		if (is != null) // close a stream handed out earlier
		{
			try {
				is.close();
				is = null;
			} catch (IOException e) {
				// An IOException from closing becomes an SQLException that carries only its
				// message, with an empty SQLState and code 0.
				throw new SQLException(e.getMessage(), "", 0);
			}
		}
		m_ChapterRowCur.setActiveChapter(this);
		return m_ChapterRowCur.nvIoStreamRead(-1);
	}

	/**
	 * Stores scale, width and size, which writeAll sends in its header; readData also uses the
	 * size as the byte count for binary bookmarks.
	 */
	public void initilize(int scale, int width, int size) throws SQLException {
		m_scale = scale;
		m_width = width;
		m_size = size;
	}

        @Override
	public void setAsciiStream(InputStream is, int length) {
	}

        @Override
	public InputStream getAsciiStream() throws SQLException {
		byte[] data = null;
		if (m_ChapterRowCur == null)
			m_ChapterRowCur = m_rowCur
					.getChapterRowset(m_ordinal, 0);
		if (is != null) // close a stream handed out earlier
		{
			try {
				is.close();
				is = null;
			} catch (IOException e) {
				throw new SQLException(e.getMessage(), "", 0);
			}
		}
		m_ChapterRowCur.setActiveChapter(this);
		data = m_ChapterRowCur.nvIoStreamRead(-1);
		// A null read returns null, and no stream is created or kept.
		if (data == null)
			return null;
		// The bytes are decoded with the server encoding when one is set and with the platform
		// default otherwise. They are then re-encoded as ASCII, so any character ASCII cannot
		// represent becomes '?'.
		String str;
		try {
			if (m_serverEncoding != null)
				str = new String(data, m_serverEncoding);
			else
				str = new String(data);
		} catch (UnsupportedEncodingException ex) {
			throw NvSQLWarning.createSQLException(ex);
		}
		try {
			byte[] newdata = str.getBytes("ASCII");
			is = new ByteArrayInputStream(newdata);
		} catch (UnsupportedEncodingException ex) {
			throw NvSQLWarning.createSQLException(ex);
		}
		// The stream is kept in is so that the next getter or close can close it.
		return is;
	}

        @Override
	public String getString() throws SQLException {
		byte[] data = null;
		if (m_ChapterRowCur == null)
			m_ChapterRowCur = m_rowCur
					.getChapterRowset(m_ordinal, 0);
		if (is != null) // close a stream handed out earlier
		{
			try {
				is.close();
				is = null;
			} catch (IOException e) {
				throw new SQLException(e.getMessage(), "", 0);
			}
		}
		m_ChapterRowCur.setActiveChapter(this);
		data = m_ChapterRowCur.nvIoStreamRead(-1);

		try {
			String str;
			// A null read yields null before any decoding is attempted.
			if (data == null)
				return null;
			else if (m_serverEncoding != null)
				str = new String(data, m_serverEncoding);
			else
				str = new String(data);
			return str;

		} catch (UnsupportedEncodingException ex) {
			throw NvSQLWarning.createSQLException(ex);
		}
	}

        @Override
	public Reader getCharacterStream() throws SQLException {
		if (m_ChapterRowCur == null)
			m_ChapterRowCur = m_rowCur
					.getChapterRowset(m_ordinal, 0);
		if (is != null) {
			try {
				is.close();
				is = null;
			} catch (IOException e) {
				throw new SQLException(e.getMessage(), "", 0);
			}
		}
		m_ChapterRowCur.setActiveChapter(this);
		// The returned reader reads from the chapter cursor directly and is not kept in is.
		return new CharacterStream(m_ChapterRowCur);

	}

        @Override
	public void setBinaryStream(InputStream is, int length) {
	}

        @Override
	public InputStream getBinaryStream() throws SQLException {
		if (m_ChapterRowCur == null)
			m_ChapterRowCur = m_rowCur
					.getChapterRowset(m_ordinal, 0);
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
				throw new SQLException(e.getMessage(), "", 0);
			}
		}
		m_ChapterRowCur.setActiveChapter(this);

		is = new BlobStream(m_ChapterRowCur);
		return is;
	}

        @Override
	public void setUnicodeStream(InputStream is, int length) {
	}

        @Override
	public InputStream getUnicodeStream() throws SQLException {
		byte[] data = null;
		if (m_ChapterRowCur == null)
			m_ChapterRowCur = m_rowCur
					.getChapterRowset(m_ordinal, 0);
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
				throw new SQLException(e.getMessage(), "", 0);
			}
		}
		m_ChapterRowCur.setActiveChapter(this);
		data = m_ChapterRowCur.nvIoStreamRead(-1);
		// A null read returns null before any decoding.
		if (data == null)
			return null;
		String str;
		try {
			if (m_serverEncoding != null)
				str = new String(data, m_serverEncoding);
			else
				str = new String(data);
		
                    // The value is transcoded to two-byte big-endian Unicode, whatever the server
                    // encoding was.
                    byte[] unicode = str.getBytes("UnicodeBigUnmarked");
                    is = new ByteArrayInputStream(unicode);
                    return is;
		} catch (UnsupportedEncodingException ex) {
			throw NvSQLWarning.createSQLException(ex);
		}
	}

        @Override
	public String getTypeName() {
		// Only LONGVARCHAR and LONGVARBINARY have names; any other type id gives null.
		switch (getTypeId()) {
		case java.sql.Types.LONGVARCHAR:
			return "TEXT";
		case java.sql.Types.LONGVARBINARY:
			return "IMAGE";
		}
		return null;
	}

        @Override
	public void readData(DynFile file) throws SQLException {
		// Bookmark ids other than the listed ones leave m_data unchanged.
		switch (m_bookmarkId) // Bookmark ID
		{
		case java.sql.Types.CHAR:
		case java.sql.Types.VARCHAR:
			m_data = file.dynfGetLongString();
			break;
		case java.sql.Types.INTEGER:
			// INTEGER bookmarks are four bytes, big-endian, and are boxed so that m_data can hold
			// any of the three kinds.
			int num = file.dynfGetInt4BE();
			m_data = new Integer(num);
			break;
		case java.sql.Types.BINARY:
		case java.sql.Types.VARBINARY:
			// Binary bookmarks read exactly m_size bytes, so m_size must already hold the bookmark
			// length.
			m_data = file.dynfGetBytes(m_size);
			break;

		}

	}

        @Override
	public void writeData(DynFile file) throws SQLException {
		// Mirrors readData id by id. Each cast assumes m_data holds the matching type; a mismatch
		// throws ClassCastException.
		switch (m_bookmarkId) // Bookmark ID
		{
		case java.sql.Types.CHAR:
		case java.sql.Types.VARCHAR:
			file.dynfPutLongString((String) m_data);

			break;
		case java.sql.Types.INTEGER:
			Integer dataInt = (Integer) m_data;
			file.dynfPutInt4BE(dataInt);

			break;
		case java.sql.Types.BINARY:
		case java.sql.Types.VARBINARY:
			file.dynfPutBytes((byte[]) m_data, m_size);

			break;
		}

	}

        @Override
	public void writeAll(DynFile file) throws SQLException {
		// The header goes out in this fixed order: packet marker, net id, width, scale, size,
		// indicator. The value follows only when isNull is false.
		file.dynfPutPacket(VARIANT_ALL_PACKET_);
		file.dynfPutInt4(jdbcToNetId(m_bookmarkId));
		file.dynfPutInt4(m_width);
		file.dynfPutInt4(m_scale);
		file.dynfPutInt4(m_size);
		file.dynfPutByte(m_indicator);
		if (isNull())
			return;
		writeData(file);

	}

        @Override
	public void close() throws SQLException {
		// Closes the kept stream before destroying the cursor it reads from, and nulls both so a
		// later getter opens a new cursor.
		if (is != null) {
			try {
				is.close();
				is = null;
			} catch (IOException e) {

				throw new SQLException(e.getMessage(), "", 0);
			}
		}
		if (m_ChapterRowCur != null) {
			m_ChapterRowCur.destroy();
			m_ChapterRowCur = null;
		}

	}

        @Override
	public String getClassName() {
		switch (getTypeId()) {
		case java.sql.Types.LONGVARCHAR:
			// The names match what getObject returns: java.lang.String for text and [B (byte
			// array) for binary. Any other id gives an empty string.
			return new String().getClass().getName();

		case java.sql.Types.LONGVARBINARY:
			byte[] b = new byte[0];
			return b.getClass().getName();

		}
		return "";
	}

        @Override
	public Object getObject() throws SQLException {
		if (isNull())
			return null;
		// the streamed value, of the class getClassName names
		return (getTypeId() == java.sql.Types.LONGVARCHAR) ? getString() : getBytes();
	}
}
