/*
 * Represents a chapter column whose carried value is a bookmark. Its Java type follows
 * m_bookmarkId: a byte array for BINARY/VARBINARY, a String for CHAR/VARCHAR, an Integer for
 * INTEGER. getObject turns the bookmark into a child row cursor, fetched through the row cursor
 * given to the variant. readData, writeData and getString all switch on the same bookmark type, so
 * any other id leaves m_data unread and unwritten and makes getString return null.
 */
package com.melvatra.navapi;

import com.melvatra.comm.DynFile;
import com.melvatra.jdbc.Utils;

import java.sql.SQLException;
import java.sql.Types;

public class ChapterVariant extends Variant
{

	public static final String CHAPTER_TYPE_NAME = "CHAPTER";

	private RowCur m_ChapterRowCur = null;
	Object m_data;

	public ChapterVariant(int id)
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

	public Object getObject() throws SQLException
	{
		if (isNull())
		{
			return null;
		}
		else
		{
			// m_rowCur comes from setRowCur, which BufDef.readMetadata calls for chapter fields.
			// Marking this variant active ties the child cursor to this bookmark.
			m_ChapterRowCur = m_rowCur.getChapterRowset(m_ordinal, 0);
			m_ChapterRowCur.setActiveChapter(this);
			return m_ChapterRowCur;
		}
	}

	public String getString() throws SQLException
	{
		if (isNull())
		{
			return null;
		}
		switch (m_bookmarkId)
		{
			case Types.BINARY :
			case Types.VARBINARY :
			{
				return Utils.getHexadecimal((byte[]) m_data);
			}
			case Types.CHAR :
			case Types.VARCHAR :
			{
				return (String) m_data;
			}

			case Types.INTEGER :
			{
				return ((Integer) m_data).toString();
			}
		}
		return null;
	}

	public int getDisplaySize()
	{
		return m_width;
	}

	public String getTypeName()
	{
		return CHAPTER_TYPE_NAME;
	}

	public void close() throws SQLException
	{
	}

	public void readData(DynFile dynFile)
		throws SQLException
	{
		switch (m_bookmarkId)
		{
			case Types.BINARY :
			case Types.VARBINARY :
			{
				m_data = dynFile.dynfGetBytes(m_size);
				break;
			}
			case Types.CHAR :
			case Types.VARCHAR :
			{
				m_data = dynFile.dynfGetLongString();
				break;
			}
			case Types.INTEGER :
			{
				// Integer bookmarks travel as four big-endian bytes.
				int data = dynFile.dynfGetInt4BE();
				m_data = new Integer(data);
				break;
			}
		}
	}
 	
	public void writeAll(DynFile dynFile) throws SQLException
	{ 
			
		dynFile.dynfPutPacket(VARIANT_ALL_PACKET_);
		// The header names the bookmark's type, not the chapter's own id, and the data follows
		// only when the indicator is not null.
		dynFile.dynfPutInt4(jdbcToNetId(m_bookmarkId));
		dynFile.dynfPutInt4(m_width);
		dynFile.dynfPutInt4(m_scale);
		dynFile.dynfPutInt4(m_size);
		dynFile.dynfPutByte(m_indicator);
		if (isNull())
		{
			return;
		}

		writeData(dynFile);
	}
 
	public void writeData(DynFile dynFile)
	throws SQLException
	{
		switch (m_bookmarkId)
		{
			case Types.BINARY :
			case Types.VARBINARY :
			{
				dynFile.dynfPutBytes((byte[]) m_data, ((byte[]) m_data).length);
				break;
			}
			case Types.CHAR :
			case Types.VARCHAR :
			{
				dynFile.dynfPutLongString((String) m_data);
				break;
			}
			case Types.INTEGER :
			{
				dynFile.dynfPutInt4BE(((Integer) m_data).intValue());
				break;
			}
		}
	} 
	public boolean isChapter()
	{
		return true;
	}

	public String getClassName()
	{
		return new RowCur().getClass().getName();
	}


	
}
