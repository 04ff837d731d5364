package com.melvatra.jdbc;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * An object that can be used to execute a stored procedure.
 * 
 */
public class NvCallableStatement extends NvCallableStatementBase 
    implements CallableStatement
{
    /**
     * This constructor is used by subclasses
     */
    protected NvCallableStatement()
    {
    }

    /**
     * The base constructor sets up the prepared statement first, then the callable-specific setup
     * runs on top of it.
     */
    NvCallableStatement(NvConnectionBase con, String sql)
        throws SQLException {
        super(con, sql);
        initCallableStatement();
    }

    NvCallableStatement(NvConnection con, String sql, int type, int concur)
        throws SQLException {
        
        // The no-argument super() is used so that type and concurrency can be recorded after
        // initStatement and before decideExecutionFlags and initPreparedStatement, which run in
        // this order.
        super();
        initStatement(con);
        setResultSetTypeCode(type, concur);
        decideExecutionFlags();
        initPreparedStatement(sql);
        initCallableStatement();
    }

    /**
       * Get the value of a NUMERIC parameter as a java.math.BigDecimal object.
       *
       * <p>Note: Not supported
       *
       * @param parameterIndex  the first parameter is 1, the second is 2, ...
       * @exception SQLException always, since this is not supported.
    **/
   public synchronized BigDecimal getBigDecimal(int parameterIndex) throws SQLException
   {
       // Every unsupported method throws the same way: message key "NOT_SUPPORTED" with the method
       // name as its argument, and SQLState "S1C00", the ODBC code for an optional feature that is
       // not implemented.
       throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[] {"getBigDecimal()"}, "S1C00");
   }


   /**
    * Returns an object representing the value of OUT parameter
    * <CODE>i</CODE> and uses <CODE>map</CODE> for the custom
    * mapping of the parameter value.
    *
    * <p>Note: Not supported
    *
    * @param i the first parameter is 1, the second is 2, ...
    * @param map a mapping of SQL type names to Java objects
    * @exception SQLException always, since this is not supported.
   **/
   public synchronized Object getObject(int i, Map map) throws SQLException
   {
       // The message names getObject() without its Map parameter, so it reads the same as for any
       // other getObject overload.
       throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[] {"getObject()"}, "S1C00");
   }


  /**
   * Get a REF(&lt;structured-type&gt;) parameter.
   *
   * <p>Note: Not supported
   *
   * @param i  the first parameter is 1, the second is 2, ...
   * @exception SQLException always, since this is not supported.
  **/
  public synchronized Ref getRef (int i) throws SQLException
  {
      throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[] {"getRef()"}, "S1C00");
  }


  /**
    * Get a BLOB parameter.
    *
    * <p>Note: Not supported
    *
    * @param i the first parameter is 1, the second is 2, ...
    * @exception SQLException always, since this is not supported.
   **/
   public synchronized Blob getBlob (int i) throws SQLException
   {
       throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[] {"getBlob()"}, "S1C00");
   }


   /**
    * Get a CLOB parameter.
    *
    * <p>Note: Not supported
    *
    * @param i the first parameter is 1, the second is 2, ...
    * @exception SQLException always, since this is not supported.
   **/
   public synchronized Clob getClob (int i) throws SQLException
   {
       throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[] {"getClob()"}, "S1C00");
   }


  /**
   * Get an ARRAY parameter.
   *
   * <p>Note: Not supported
   *
   * @param i the first parameter is 1, the second is 2, ...
   * @exception SQLException always, since this is not supported.
   *
  **/
  public synchronized Array getArray (int i) throws SQLException
  {
      throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[] {"getArray()"}, "S1C00");
  }


  /**
   * Get the value of a SQL DATE parameter as a java.sql.Date object,
   * using the given Calendar object to construct the date.
   *
   * <p>Note: Not supported
   *
   * @param parameterIndex the first parameter is 1, the second is 2, ...
   * @param cal the <CODE>Calendar</CODE> object the driver would use
   * to construct the date
   * @exception SQLException always, since this is not supported.
   * @see #getTime
   * @see #getTimestamp
  **/
  public synchronized Date getDate(int parameterIndex, Calendar cal) throws SQLException
  {
      // Only this Calendar overload is declared in this class, and it always throws. The message
      // does not mention the Calendar argument.
      throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[] {"getDate()"}, "S1C00");
  }


  /**
    * Get the value of a SQL TIME parameter as a java.sql.Time object.
    *
    * <p>Note: Not supported
    *
    *  @param parameterIndex the first parameter is 1, the second is 2, ...
    *  @param cal the <CODE>Calendar</CODE> object the driver would use
    *  to construct the time
    *  @exception SQLException always, since this is not supported.
    * @see #getDate
    * @see #getTimestamp
   **/
   public synchronized Time getTime(int parameterIndex, Calendar cal) throws SQLException
   {
       // Same as getDate: the Calendar form always throws, and the message gives only the method
       // name.
       throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[] {"getTime()"}, "S1C00");
   }

/**
 * Get the value of a SQL TIMESTAMP parameter as a java.sql.Timestamp object.
 *
 * <p>Note: Not supported
 *
 *  @param parameterIndex the first parameter is 1, the second is 2, ...
 *  @param cal the <CODE>Calendar</CODE> object the driver would use
 *  to construct the timestamp
 *  @exception SQLException always, since this is not supported.
 * @see #getDate
 * @see #getTime
**/
public synchronized Timestamp getTimestamp(int parameterIndex, Calendar cal) throws SQLException
{
    // Same as getDate and getTime: the Calendar form always throws.
    throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[] {"getTimestamp()"}, "S1C00");
}

/**
 * Registers the OUT parameter in ordinal position
 * <I>parameterIndex</I> to the JDBC type <I>sqlType</I> with the
 * given SQL type name.
 * <P>
 * Note: Not supported
 * @param parameterIndex the first parameter is 1, the second 2...
 * @param sqlType the SQL type code defined in java.sql.Types
 * @param typeName the fully-qualified name of the SQL type
 * @exception SQLException always, since this is not supported.
 */
    public synchronized void registerOutParameter(int parameterIndex, int sqlType,
                                     String typeName)
         throws SQLException
    {
        // Only the form taking a type name is declared here, and it always throws. Callers
        // registering structured or user-defined OUT types will get "S1C00".
        throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[] {"registerOutParameter()"}, "S1C00");
    }

    // JDBC 3.0/4.x methods: a form that exists here already is used, the rest are not supported.
    private static SQLException notSupported(String name)
    {
        return NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[] { name }, "S1C00");
    }

    public void registerOutParameter(String parameterName, int sqlType) throws SQLException
    {
        throw notSupported("registerOutParameter()");
    }

    public void registerOutParameter(String parameterName, int sqlType, int scale) throws SQLException
    {
        throw notSupported("registerOutParameter()");
    }

    public void registerOutParameter(String parameterName, int sqlType, String typeName) throws SQLException
    {
        throw notSupported("registerOutParameter()");
    }

    public URL getURL(int parameterIndex) throws SQLException
    {
        throw notSupported("getURL()");
    }

    public URL getURL(String parameterName) throws SQLException
    {
        throw notSupported("getURL()");
    }

    public void setURL(String parameterName, URL val) throws SQLException
    {
        throw notSupported("setURL()");
    }

    public void setNull(String parameterName, int sqlType) throws SQLException
    {
        throw notSupported("setNull()");
    }

    public void setNull(String parameterName, int sqlType, String typeName) throws SQLException
    {
        throw notSupported("setNull()");
    }

    public void setBoolean(String parameterName, boolean x) throws SQLException
    {
        throw notSupported("setBoolean()");
    }

    public void setByte(String parameterName, byte x) throws SQLException
    {
        throw notSupported("setByte()");
    }

    public void setShort(String parameterName, short x) throws SQLException
    {
        throw notSupported("setShort()");
    }

    public void setInt(String parameterName, int x) throws SQLException
    {
        throw notSupported("setInt()");
    }

    public void setLong(String parameterName, long x) throws SQLException
    {
        throw notSupported("setLong()");
    }

    public void setFloat(String parameterName, float x) throws SQLException
    {
        throw notSupported("setFloat()");
    }

    public void setDouble(String parameterName, double x) throws SQLException
    {
        throw notSupported("setDouble()");
    }

    public void setBigDecimal(String parameterName, BigDecimal x) throws SQLException
    {
        throw notSupported("setBigDecimal()");
    }

    public void setString(String parameterName, String x) throws SQLException
    {
        throw notSupported("setString()");
    }

    public void setBytes(String parameterName, byte[] x) throws SQLException
    {
        throw notSupported("setBytes()");
    }

    public void setDate(String parameterName, Date x) throws SQLException
    {
        throw notSupported("setDate()");
    }

    public void setDate(String parameterName, Date x, Calendar cal) throws SQLException
    {
        throw notSupported("setDate()");
    }

    public void setTime(String parameterName, Time x) throws SQLException
    {
        throw notSupported("setTime()");
    }

    public void setTime(String parameterName, Time x, Calendar cal) throws SQLException
    {
        throw notSupported("setTime()");
    }

    public void setTimestamp(String parameterName, Timestamp x) throws SQLException
    {
        throw notSupported("setTimestamp()");
    }

    public void setTimestamp(String parameterName, Timestamp x, Calendar cal) throws SQLException
    {
        throw notSupported("setTimestamp()");
    }

    public void setAsciiStream(String parameterName, InputStream x, int length) throws SQLException
    {
        throw notSupported("setAsciiStream()");
    }

    public void setBinaryStream(String parameterName, InputStream x, int length) throws SQLException
    {
        throw notSupported("setBinaryStream()");
    }

    public void setObject(String parameterName, Object x, int targetSqlType, int scale) throws SQLException
    {
        throw notSupported("setObject()");
    }

    public void setObject(String parameterName, Object x, int targetSqlType) throws SQLException
    {
        throw notSupported("setObject()");
    }

    public void setObject(String parameterName, Object x) throws SQLException
    {
        throw notSupported("setObject()");
    }

    public void setCharacterStream(String parameterName, Reader reader, int length) throws SQLException
    {
        throw notSupported("setCharacterStream()");
    }

    public String getString(String parameterName) throws SQLException
    {
        throw notSupported("getString()");
    }

    public boolean getBoolean(String parameterName) throws SQLException
    {
        throw notSupported("getBoolean()");
    }

    public byte getByte(String parameterName) throws SQLException
    {
        throw notSupported("getByte()");
    }

    public short getShort(String parameterName) throws SQLException
    {
        throw notSupported("getShort()");
    }

    public int getInt(String parameterName) throws SQLException
    {
        throw notSupported("getInt()");
    }

    public long getLong(String parameterName) throws SQLException
    {
        throw notSupported("getLong()");
    }

    public float getFloat(String parameterName) throws SQLException
    {
        throw notSupported("getFloat()");
    }

    public double getDouble(String parameterName) throws SQLException
    {
        throw notSupported("getDouble()");
    }

    public byte[] getBytes(String parameterName) throws SQLException
    {
        throw notSupported("getBytes()");
    }

    public Date getDate(String parameterName) throws SQLException
    {
        throw notSupported("getDate()");
    }

    public Date getDate(String parameterName, Calendar cal) throws SQLException
    {
        throw notSupported("getDate()");
    }

    public Time getTime(String parameterName) throws SQLException
    {
        throw notSupported("getTime()");
    }

    public Time getTime(String parameterName, Calendar cal) throws SQLException
    {
        throw notSupported("getTime()");
    }

    public Timestamp getTimestamp(String parameterName) throws SQLException
    {
        throw notSupported("getTimestamp()");
    }

    public Timestamp getTimestamp(String parameterName, Calendar cal) throws SQLException
    {
        throw notSupported("getTimestamp()");
    }

    public Object getObject(String parameterName) throws SQLException
    {
        throw notSupported("getObject()");
    }

    public Object getObject(String parameterName, Map<String, Class<?>> map) throws SQLException
    {
        throw notSupported("getObject()");
    }

    public BigDecimal getBigDecimal(String parameterName) throws SQLException
    {
        throw notSupported("getBigDecimal()");
    }

    public Ref getRef(String parameterName) throws SQLException
    {
        throw notSupported("getRef()");
    }

    public Blob getBlob(String parameterName) throws SQLException
    {
        throw notSupported("getBlob()");
    }

    public Clob getClob(String parameterName) throws SQLException
    {
        throw notSupported("getClob()");
    }

    public Array getArray(String parameterName) throws SQLException
    {
        throw notSupported("getArray()");
    }

    public RowId getRowId(int parameterIndex) throws SQLException
    {
        throw notSupported("getRowId()");
    }

    public RowId getRowId(String parameterName) throws SQLException
    {
        throw notSupported("getRowId()");
    }

    public void setRowId(String parameterName, RowId x) throws SQLException
    {
        throw notSupported("setRowId()");
    }

    public void setNString(String parameterName, String value) throws SQLException
    {
        throw notSupported("setNString()");
    }

    public void setNCharacterStream(String parameterName, Reader value, long length) throws SQLException
    {
        throw notSupported("setNCharacterStream()");
    }

    public void setNCharacterStream(String parameterName, Reader value) throws SQLException
    {
        throw notSupported("setNCharacterStream()");
    }

    public void setNClob(String parameterName, NClob value) throws SQLException
    {
        throw notSupported("setNClob()");
    }

    public void setNClob(String parameterName, Reader reader, long length) throws SQLException
    {
        throw notSupported("setNClob()");
    }

    public void setNClob(String parameterName, Reader reader) throws SQLException
    {
        throw notSupported("setNClob()");
    }

    public void setClob(String parameterName, Reader reader, long length) throws SQLException
    {
        throw notSupported("setClob()");
    }

    public void setClob(String parameterName, Clob x) throws SQLException
    {
        throw notSupported("setClob()");
    }

    public void setClob(String parameterName, Reader reader) throws SQLException
    {
        throw notSupported("setClob()");
    }

    public void setBlob(String parameterName, InputStream inputStream, long length) throws SQLException
    {
        throw notSupported("setBlob()");
    }

    public void setBlob(String parameterName, Blob x) throws SQLException
    {
        throw notSupported("setBlob()");
    }

    public void setBlob(String parameterName, InputStream inputStream) throws SQLException
    {
        throw notSupported("setBlob()");
    }

    public NClob getNClob(int parameterIndex) throws SQLException
    {
        throw notSupported("getNClob()");
    }

    public NClob getNClob(String parameterName) throws SQLException
    {
        throw notSupported("getNClob()");
    }

    public void setSQLXML(String parameterName, SQLXML xmlObject) throws SQLException
    {
        throw notSupported("setSQLXML()");
    }

    public SQLXML getSQLXML(int parameterIndex) throws SQLException
    {
        throw notSupported("getSQLXML()");
    }

    public SQLXML getSQLXML(String parameterName) throws SQLException
    {
        throw notSupported("getSQLXML()");
    }

    public String getNString(int parameterIndex) throws SQLException
    {
        return getString(parameterIndex);
    }

    public String getNString(String parameterName) throws SQLException
    {
        throw notSupported("getNString()");
    }

    public Reader getNCharacterStream(int parameterIndex) throws SQLException
    {
        throw notSupported("getNCharacterStream()");
    }

    public Reader getNCharacterStream(String parameterName) throws SQLException
    {
        throw notSupported("getNCharacterStream()");
    }

    public Reader getCharacterStream(int parameterIndex) throws SQLException
    {
        throw notSupported("getCharacterStream()");
    }

    public Reader getCharacterStream(String parameterName) throws SQLException
    {
        throw notSupported("getCharacterStream()");
    }

    public void setAsciiStream(String parameterName, InputStream x, long length) throws SQLException
    {
        throw notSupported("setAsciiStream()");
    }

    public void setAsciiStream(String parameterName, InputStream x) throws SQLException
    {
        throw notSupported("setAsciiStream()");
    }

    public void setBinaryStream(String parameterName, InputStream x, long length) throws SQLException
    {
        throw notSupported("setBinaryStream()");
    }

    public void setBinaryStream(String parameterName, InputStream x) throws SQLException
    {
        throw notSupported("setBinaryStream()");
    }

    public void setCharacterStream(String parameterName, Reader reader, long length) throws SQLException
    {
        throw notSupported("setCharacterStream()");
    }

    public void setCharacterStream(String parameterName, Reader reader) throws SQLException
    {
        throw notSupported("setCharacterStream()");
    }

    public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException
    {
        throw notSupported("getObject()");
    }

    public <T> T getObject(String parameterName, Class<T> type) throws SQLException
    {
        throw notSupported("getObject()");
    }
}
