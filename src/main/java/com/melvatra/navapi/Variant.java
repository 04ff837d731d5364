/*
 * Holds one typed value together with its wire metadata, converts it between Java types and reads
 * or writes it through a DynFile. createVariant picks the subclass from the java.sql.Types code,
 * and this base class serves the boolean and numeric codes plus any code with no case of its own.
 * Reads and writes are strict mirrors: the header is the packet tag, net id, width, scale and
 * size. The tag -9 form stops there, with a bookmark id after it for blob and chapter fields. The
 * tag -11 form adds the indicator byte and, only when its null bit is clear, the data. Every
 * setter that succeeds clears the indicator, so a value stops being NULL only by being set.
 */
package com.melvatra.navapi;

import com.melvatra.comm.DynFile;
import com.melvatra.jdbc.NvSQLWarning;

import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Date;
import java.sql.JDBCType;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

/**
 * A typed value with its wire metadata. This class holds the numeric and boolean kinds (value in
 * m_data as Boolean, Integer, Long, Float, Double or BigDecimal); the subclasses hold the others
 * in their own m_data.
 */
public class Variant
{
	// indicator bits
	static final int IND_NULL_ = 0x01;
	/**
	 * Bits of m_indicator that only isData and isRepeat test here; IND_NULL_ alone decides whether
	 * data is read, written or returned.
	 */
	static final int IND_DATA_ = 0x10;
	static final int IND_REPEAT_ = 0x20;

	/**
	 * Tag opening the metadata-only form; createAndReadMetadata consumes the tag without checking
	 * its value.
	 */
	private static final short VARIANT_METADATA_PACKET_ = -9;
	/**
	 * Tag opening the full form written by writeAll and consumed by createAndReadAll.
	 */
	static final short VARIANT_ALL_PACKET_ = -11;

	/** Chapter columns carry this java.sql.Types code. */
	static final int CHAPTER_TYPE_ = Types.OTHER;

	/** The one table of {jdbc type, net id}. */
	private static final int[][] NET_IDS_ = {
		{Types.NULL, 0}, {Types.BIT, 1}, {Types.BOOLEAN, 2}, {Types.TINYINT, 3},
		{Types.SMALLINT, 4}, {Types.INTEGER, 5}, {Types.BIGINT, 6}, {Types.REAL, 7},
		{Types.FLOAT, 8}, {Types.DOUBLE, 9}, {Types.DECIMAL, 10}, {Types.NUMERIC, 11},
		{Types.CHAR, 20}, {Types.VARCHAR, 21}, {Types.LONGVARCHAR, 22},
		{Types.BINARY, 30}, {Types.VARBINARY, 31}, {Types.LONGVARBINARY, 32},
		{CHAPTER_TYPE_, 40}, {Types.DATE, 123}, {Types.TIME, 124}, {Types.TIMESTAMP, 125}};

	/**
	 * The java.sql.Types code, which drives every switch below and, through jdbcToNetId, the id
	 * that goes on the wire.
	 */
	protected int m_id;
	/**
	 * writeHeader recomputes the net id from m_id, so this field only records what readHeader saw.
	 */
	protected int m_netId = -1; // -1 until read from the wire
	/**
	 * Precision in digits, returned by getPrecision; the constructor, readHeader and a DECIMAL
	 * setValue each overwrite it.
	 */
	protected int m_width;
	protected int m_scale;
	/**
	 * Byte size for the fixed kinds; for DECIMAL and NUMERIC it is the length of the plain text
	 * form.
	 */
	protected int m_size;
	/**
	 * Read only for blob and chapter metadata and never written back by writeHeader.
	 */
	protected int m_bookmarkId;
	protected int m_ordinal;
	protected byte m_indicator;
	protected RowCur m_rowCur;
	protected String m_serverEncoding;
	/**
	 * For this class a Boolean, Integer, Long, Float, Double or BigDecimal; TINYINT and SMALLINT
	 * values are kept as Integer.
	 */
	protected Object m_data;

	/** An untyped NULL, used as a filler entry. */
	public Variant()
	{
		// Types.NULL matches no case in the constructor, so width and size stay 0.
		this(Types.NULL);
		m_indicator = IND_NULL_;
	}

	/**
	 * Sets the default digit width and byte size for the fixed-size kinds; for example INTEGER
	 * gets width 10 and size 4. Any other code leaves both at 0 until readHeader or a setter fills
	 * them.
	 */
	public Variant(int id)
	{
		m_id = id;
		switch (id)
		{
			case Types.BIT: case Types.BOOLEAN: m_width = 1; m_size = 1; break;
			case Types.TINYINT: m_width = 3; m_size = 1; break;
			case Types.SMALLINT: m_width = 5; m_size = 2; break;
			case Types.INTEGER: m_width = 10; m_size = 4; break;
			case Types.BIGINT: m_width = 19; m_size = 8; break;
			case Types.REAL: m_width = 7; m_size = 4; break;
			case Types.FLOAT: case Types.DOUBLE: m_width = 15; m_size = 8; break;
		}
	}

	/**
	 * Linear scan of NET_IDS_; a code not in the table maps to 0, which netIdToJdbc turns back
	 * into Types.NULL, so such a value travels as NULL.
	 */
	public static int jdbcToNetId(int jdbcType)
	{
		for (int[] e : NET_IDS_)
			if (e[0] == jdbcType)
				return e[1];
		return 0; // unknown types go as NULL
	}

	/**
	 * Reverse scan of the same table; an unknown net id yields Types.NULL and so a base Variant
	 * from createVariant.
	 */
	public static int netIdToJdbc(int netId)
	{
		for (int[] e : NET_IDS_)
			if (e[1] == netId)
				return e[0];
		return Types.NULL;
	}

	/**
	 * TSVariant must have initilize called before it is handed out. NULL, boolean, numeric and any
	 * unlisted code fall through to a plain Variant.
	 */
	public static Variant createVariant(int jdbcType) throws SQLException
	{
		switch (jdbcType)
		{
			case Types.CHAR: case Types.VARCHAR:
				return new CharVariant(jdbcType);
			case Types.BINARY: case Types.VARBINARY:
				return new BinaryVariant(jdbcType);
			case Types.DATE: case Types.TIME: case Types.TIMESTAMP:
				TSVariant ts = new TSVariant(jdbcType);
				ts.initilize();
				return ts;
			case Types.LONGVARCHAR: case Types.LONGVARBINARY:
				return new StreamVariant(jdbcType);
			case CHAPTER_TYPE_:
				return new ChapterVariant(jdbcType);
		}
		return new Variant(jdbcType);
	}

	/** Reads the metadata layout; blob and chapter fields (by fieldFlags) also carry the bookmark type. */
	public static Variant createAndReadMetadata(DynFile dynFile, int fieldFlags) throws SQLException
	{
		// The tag is read only to advance past it; no check that it is -9.
		dynFile.dynfGetPacket(); // -9
		int netId = dynFile.dynfGetInt4();
		int type = netIdToJdbc(netId);
		// When both flags are set the blob test comes first, so a StreamVariant is built; the
		// bookmark id is read after the header, matching that order on the wire.
		boolean bookmark = FldDef.isBlob(fieldFlags) || FldDef.isChapter(fieldFlags);
		Variant v = FldDef.isBlob(fieldFlags) ? new StreamVariant(type)
			: FldDef.isChapter(fieldFlags) ? new ChapterVariant(type) : createVariant(type);
		v.readHeader(dynFile, netId);
		if (bookmark)
			v.m_bookmarkId = dynFile.dynfGetInt4();
		return v;
	}

	public static Variant createAndReadAll(DynFile dynFile) throws SQLException
	{
		// The indicator byte follows the header and gates readData, mirroring writeAll; a NULL
		// value carries no data bytes.
		dynFile.dynfGetPacket(); // -11
		int netId = dynFile.dynfGetInt4();
		Variant v = createVariant(netIdToJdbc(netId));
		v.readHeader(dynFile, netId);
		v.m_indicator = dynFile.dynfGetByte();
		if (!v.isNull())
			v.readData(dynFile);
		return v;
	}

	/**
	 * The three int4 fields must stay in width, scale, size order to match writeHeader.
	 */
	private void readHeader(DynFile dynFile, int netId)
	{
		m_netId = netId;
		m_width = dynFile.dynfGetInt4();
		m_scale = dynFile.dynfGetInt4();
		m_size = dynFile.dynfGetInt4();
	}

	private void writeHeader(DynFile dynFile, short packet)
	{
		dynFile.dynfPutPacket(packet);
		// Uses m_id, not m_netId, so a value read under an unknown net id is written back with id
		// 0.
		dynFile.dynfPutInt4(jdbcToNetId(m_id));
		dynFile.dynfPutInt4(m_width);
		dynFile.dynfPutInt4(m_scale);
		dynFile.dynfPutInt4(m_size);
	}

	public void writeMetadata(DynFile dynFile) throws SQLException
	{
		writeHeader(dynFile, VARIANT_METADATA_PACKET_);
	}

	public void writeAll(DynFile dynFile) throws SQLException
	{
		writeHeader(dynFile, VARIANT_ALL_PACKET_);
		dynFile.dynfPutByte(m_indicator);
		if (!isNull())
			writeData(dynFile);
	}

	/**
	 * Each case consumes exactly the bytes the matching writeData case produces. Codes with no
	 * case read nothing and leave m_data unchanged.
	 */
	public void readData(DynFile dynFile) throws SQLException
	{
		switch (m_id)
		{
			case Types.BIT: case Types.BOOLEAN: m_data = dynFile.dynfGetByte() != 0; break;
			case Types.TINYINT: m_data = (int) dynFile.dynfGetByte(); break;
			case Types.SMALLINT: m_data = (int) dynFile.dynfGetShort(); break;
			case Types.INTEGER: m_data = dynFile.dynfGetInt4(); break;
			case Types.BIGINT: m_data = readLong(dynFile); break;
			case Types.REAL: m_data = Float.intBitsToFloat(dynFile.dynfGetInt4()); break;
			case Types.FLOAT: case Types.DOUBLE: m_data = Double.longBitsToDouble(readLong(dynFile)); break;
			// DECIMAL and NUMERIC travel as text, so no precision is lost in transit.
			case Types.DECIMAL: case Types.NUMERIC: m_data = new BigDecimal(dynFile.dynfGetLongString()); break;
		}
	}

	public void writeData(DynFile dynFile) throws SQLException
	{
		// Goes through the getters, so the stored object is converted to the wire kind; for
		// example a Double stored under INTEGER is truncated by getInt.
		switch (m_id)
		{
			case Types.BIT: case Types.BOOLEAN: dynFile.dynfPutByte((byte) (getBoolean() ? 1 : 0)); break;
			case Types.TINYINT: dynFile.dynfPutByte(getByte()); break;
			case Types.SMALLINT: dynFile.dynfPutShort(getShort()); break;
			case Types.INTEGER: dynFile.dynfPutInt4(getInt()); break;
			case Types.BIGINT: writeLong(dynFile, getLong()); break;
			case Types.REAL: dynFile.dynfPutInt4(Float.floatToIntBits(getFloat())); break;
			case Types.FLOAT: case Types.DOUBLE: writeLong(dynFile, Double.doubleToLongBits(getDouble())); break;
			case Types.DECIMAL: case Types.NUMERIC: dynFile.dynfPutLongString(getString()); break;
		}
	}

	// 8-byte values: two int4, low first
	private static long readLong(DynFile dynFile)
	{
		// Masking stops the low half from sign-extending: low 0xFFFFFFFF and high 0 give
		// 4294967295 rather than -1.
		long lo = dynFile.dynfGetInt4() & 0xFFFFFFFFL;
		return lo | ((long) dynFile.dynfGetInt4() << 32);
	}

	private static void writeLong(DynFile dynFile, long v)
	{
		// Low half first: 0x100000002 is written as 2, then 1.
		dynFile.dynfPutInt4((int) v);
		dynFile.dynfPutInt4((int) (v >>> 32));
	}

	/** Maps a Java object to the java.sql.Types code its value is sent as. */
	public static int determineObjectType(Object o)
	{
		// Order matters: the exact wrapper checks come before the Number check, so only other
		// Number kinds such as BigDecimal map to DECIMAL. A java.util.Date that is not one of the
		// three java.sql kinds maps to JAVA_OBJECT.
		if (o == null) return Types.NULL;
		if (o instanceof String) return Types.VARCHAR;
		if (o instanceof Boolean) return Types.BIT;
		if (o instanceof Byte) return Types.TINYINT;
		if (o instanceof Short) return Types.SMALLINT;
		if (o instanceof Integer) return Types.INTEGER;
		if (o instanceof Long) return Types.BIGINT;
		if (o instanceof Float) return Types.REAL;
		if (o instanceof Double) return Types.DOUBLE;
		if (o instanceof Number) return Types.DECIMAL;
		if (o instanceof byte[]) return Types.VARBINARY;
		if (o instanceof Date) return Types.DATE;
		if (o instanceof Time) return Types.TIME;
		if (o instanceof Timestamp) return Types.TIMESTAMP;
		return Types.JAVA_OBJECT;
	}

	// ---- indicator
	public boolean isNull() { return (m_indicator & IND_NULL_) != 0; }

	public boolean isData() { return (m_indicator & IND_DATA_) != 0; }

	public boolean isRepeat() { return (m_indicator & IND_REPEAT_) != 0; }

	public void setIndicator(byte indicator) { m_indicator = indicator; }

	/**
	 * Clears only the masked bits; resetIndicator(IND_NULL_) on an indicator of 0x11 leaves 0x10.
	 */
	public void resetIndicator(int mask) { m_indicator &= (byte) ~mask; }

	public void setNull()
	{
		// Replaces the whole indicator, so the data and repeat bits are cleared as well.
		m_indicator = IND_NULL_;
		m_data = null;
	}

	// ---- metadata
	public int getTypeId() { return m_id; }

	public void setTypeId(int id) { m_id = id; }

	public int getPrecision() { return m_width; }

	public int getScale() { return m_scale; }

	public void setScale(int s) { m_scale = s; }

	public void setOrdinal(int o) { m_ordinal = o; }

	public void setRowCur(RowCur r) { m_rowCur = r; }

	public void setServerEncoding(String enc) { m_serverEncoding = enc; }

	/**
	 * Integers add one place for the sign and decimals add two for sign and point; INTEGER width
	 * 10 gives 11, DECIMAL width 5 gives 7.
	 */
	public int getDisplaySize()
	{
		switch (m_id)
		{
			case Types.BIT: case Types.BOOLEAN: return 1;
			case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER: case Types.BIGINT: return m_width + 1;
			case Types.REAL: return 14;
			case Types.FLOAT: case Types.DOUBLE: return 24;
			case Types.DECIMAL: case Types.NUMERIC: return m_width + 2;
		}
		return m_width;
	}

	public String getTypeName()
	{
		// JDBCType.valueOf throws for codes it does not know, which is turned into a null name.
		try
		{
			return JDBCType.valueOf(m_id).getName();
		}
		catch (IllegalArgumentException e)
		{
			return null;
		}
	}

	public String getClassName()
	{
		switch (m_id)
		{
			case Types.BIT: case Types.BOOLEAN: return Boolean.class.getName();
			case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER: return Integer.class.getName();
			case Types.BIGINT: return Long.class.getName();
			case Types.REAL: return Float.class.getName();
			case Types.FLOAT: case Types.DOUBLE: return Double.class.getName();
			case Types.DECIMAL: case Types.NUMERIC: return BigDecimal.class.getName();
		}
		return Object.class.getName();
	}

	public boolean isSigned()
	{
		switch (m_id)
		{
			case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER: case Types.BIGINT:
			case Types.REAL: case Types.FLOAT: case Types.DOUBLE: case Types.DECIMAL: case Types.NUMERIC:
				return true;
		}
		return false;
	}

	public boolean isCaseSensitive()
	{
		return m_id == Types.CHAR || m_id == Types.VARCHAR || m_id == Types.LONGVARCHAR;
	}

	/** Arguments of the VARCONVERT_ERROR text: type name, method. */
	public Object[] getConvertArgs(String method)
	{
		return new Object[] {getTypeName(), method};
	}

	private SQLException convertError(String method)
	{
		return NvSQLWarning.createSQLException("VARCONVERT_ERROR", getConvertArgs(method), null);
	}

	public void close() throws SQLException
	{
	}

	// ---- getters
	private Number number(String method) throws SQLException
	{
		if (m_data instanceof Boolean)
			return ((Boolean) m_data).booleanValue() ? 1 : 0;
		if (m_data instanceof Number)
			return (Number) m_data;
		throw convertError(method);
	}

	private BigDecimal decimal(String method) throws SQLException
	{
		Number n = number(method);
		try
		{
			// Going through toString keeps the decimal form, so the Double 0.1 becomes 0.1 rather
			// than its binary expansion; NaN and Infinity fail to parse.
			return (n instanceof BigDecimal) ? (BigDecimal) n : new BigDecimal(n.toString());
		}
		catch (NumberFormatException e) // NaN, Infinity
		{
			throw convertError(method);
		}
	}

	public String getString() throws SQLException
	{
		if (isNull())
			return null;
		// toPlainString avoids exponent notation, so 1E+3 prints as 1000.
		if (m_data instanceof BigDecimal)
			return ((BigDecimal) m_data).toPlainString();
		if (m_data instanceof Boolean)
			return m_data.toString();
		return number("getString").toString();
	}

	public boolean getBoolean() throws SQLException
	{
		if (isNull())
			return false;
		if (m_data instanceof Boolean)
			return ((Boolean) m_data).booleanValue();
		// Any nonzero value counts as true, so 0.5 gives true.
		return number("getBoolean").doubleValue() != 0;
	}

	/**
	 * The narrowing getters wrap rather than fail; an Integer 300 read by getByte gives 44.
	 */
	public byte getByte() throws SQLException { return isNull() ? 0 : number("getByte").byteValue(); }

	public short getShort() throws SQLException { return isNull() ? 0 : number("getShort").shortValue(); }

	public int getInt() throws SQLException { return isNull() ? 0 : number("getInt").intValue(); }

	public long getLong() throws SQLException { return isNull() ? 0 : number("getLong").longValue(); }

	public float getFloat() throws SQLException { return isNull() ? 0 : number("getFloat").floatValue(); }

	public double getDouble() throws SQLException { return isNull() ? 0 : number("getDouble").doubleValue(); }

	public BigDecimal getBigDecimal() throws SQLException
	{
		return isNull() ? null : decimal("getBigDecimal");
	}

	public BigDecimal getBigDecimal(int scale) throws SQLException
	{
		// HALF_UP rounding: 2.345 at scale 2 gives 2.35.
		return isNull() ? null : decimal("getBigDecimal").setScale(scale, RoundingMode.HALF_UP);
	}

	public Object getObject() throws SQLException
	{
		// Returns the stored object itself, so a SMALLINT comes back as an Integer.
		return isNull() ? null : m_data;
	}

	public Reader getCharacterStream() throws SQLException
	{
		String s = getString();
		return (s == null) ? null : new StringReader(s);
	}

	/**
	 * None of the boolean or numeric kinds convert to bytes, dates or streams, so these always
	 * fail.
	 */
	public byte[] getBytes() throws SQLException { throw convertError("getBytes"); }

	public Date getDate() throws SQLException { throw convertError("getDate"); }

	public Time getTime() throws SQLException { throw convertError("getTime"); }

	public Timestamp getTimestamp() throws SQLException { throw convertError("getTimestamp"); }

	public InputStream getAsciiStream() throws SQLException { throw convertError("getAsciiStream"); }

	public InputStream getUnicodeStream() throws SQLException { throw convertError("getUnicodeStream"); }

	public InputStream getBinaryStream() throws SQLException { throw convertError("getBinaryStream"); }

	// ---- setters
	/** Stores v (Boolean, Number or numeric text) as this kind's value. */
	private void setValue(Object v, String method) throws SQLException
	{
		// A null argument fails with its own message key; setNull is the way to store NULL.
		if (v == null)
			throw NvSQLWarning.createSQLException("VAR_NULL_ARG", null, null);
		Object o = null;
		try
		{
			if (v instanceof String)
			{
				String s = ((String) v).trim();
				// Text is trimmed; "true" or "false" in any case becomes a Boolean and anything
				// else is parsed as a decimal. Bad text throws NumberFormatException, which the
				// empty catch swallows, so it ends in the convert error.
				v = (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("false")) ? Boolean.valueOf(s) : new BigDecimal(s);
			}
			if (v instanceof Boolean)
				v = ((Boolean) v).booleanValue() ? 1 : 0;
			if (v instanceof Number)
			{
				Number n = (Number) v;
				// Narrows to the target kind; " 300 " set on a TINYINT parses to 300 and is stored
				// as 44.
				switch (m_id)
				{
					case Types.BIT: case Types.BOOLEAN: o = n.doubleValue() != 0; break;
					case Types.TINYINT: o = (int) n.byteValue(); break;
					case Types.SMALLINT: o = (int) n.shortValue(); break;
					case Types.INTEGER: o = n.intValue(); break;
					case Types.BIGINT: o = n.longValue(); break;
					case Types.REAL: o = n.floatValue(); break;
					case Types.FLOAT: case Types.DOUBLE: o = n.doubleValue(); break;
					case Types.DECIMAL: case Types.NUMERIC:
						// DECIMAL also refreshes the metadata; "-12.50" gives width 4, scale 2 and
						// size 6, and "1E+3" has its scale of -3 raised to 0 and gets size 4.
						BigDecimal bd = (n instanceof BigDecimal) ? (BigDecimal) n : new BigDecimal(n.toString());
						m_width = bd.precision();
						m_scale = Math.max(bd.scale(), 0);
						m_size = bd.toPlainString().length();
						o = bd;
						break;
				}
			}
		}
		catch (NumberFormatException e)
		{
		}
		// o is still null when the input was not a Number after conversion, the text was bad, or
		// the type code has no case above, for example Types.NULL.
		if (o == null)
			throw convertError(method);
		m_data = o;
		// Zero clears every indicator bit, so the value is no longer NULL.
		m_indicator = 0;
	}

	public void setBoolean(boolean v) throws SQLException { setValue(v, "setBoolean"); }

	public void setByte(byte v) throws SQLException { setValue(v, "setByte"); }

	public void setShort(short v) throws SQLException { setValue(v, "setShort"); }

	public void setInt(int v) throws SQLException { setValue(v, "setInt"); }

	public void setLong(long v) throws SQLException { setValue(v, "setLong"); }

	public void setFloat(float v) throws SQLException { setValue(v, "setFloat"); }

	public void setDouble(double v) throws SQLException { setValue(v, "setDouble"); }

	public void setBigDecimal(BigDecimal v) throws SQLException { setValue(v, "setBigDecimal"); }

	public void setString(String v) throws SQLException { setValue(v, "setString"); }

	public void setObject(Object v) throws SQLException { setValue(v, "setObject"); }

	/**
	 * Like the getters, these setters always fail for the boolean and numeric kinds.
	 */
	public void setBytes(byte[] v) throws SQLException { throw convertError("setBytes"); }

	public void setDate(java.util.Date v) throws SQLException { throw convertError("setDate"); }

	public void setTime(Time v) throws SQLException { throw convertError("setTime"); }

	public void setTimestamp(Timestamp v) throws SQLException { throw convertError("setTimestamp"); }

	public void setAsciiStream(InputStream in, int len) throws SQLException { throw convertError("setAsciiStream"); }

	public void setUnicodeStream(InputStream in, int len) throws SQLException { throw convertError("setUnicodeStream"); }

	public void setBinaryStream(InputStream in, int len) throws SQLException { throw convertError("setBinaryStream"); }
}
