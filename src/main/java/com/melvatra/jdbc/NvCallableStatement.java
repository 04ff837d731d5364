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
 * @param sqlType the SQL type code defined in NvTypes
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
    public void registerOutParameter(String a, int b) throws SQLException { throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[]{"registerOutParameter()"}, "S1C00"); }
    public void registerOutParameter(String a, int b, int c) throws SQLException { throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[]{"registerOutParameter()"}, "S1C00"); }
    public void registerOutParameter(String a, int b, String c) throws SQLException { throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[]{"registerOutParameter()"}, "S1C00"); }
    public URL getURL(int a) throws SQLException { throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[]{"getURL()"}, "S1C00"); }
    public URL getURL(String a) throws SQLException { throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[]{"getURL()"}, "S1C00"); }
    public void setURL(String a, URL b) throws SQLException { throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[]{"setURL()"}, "S1C00"); }
    public void setNull(String a, int b) throws SQLException { throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[]{"setNull()"}, "S1C00"); }
    public void setNull(String a, int b, String c) throws SQLException { throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[]{"setNull()"}, "S1C00"); }
    public void setBoolean(String a, boolean b) throws SQLException { throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[]{"setBoolean()"}, "S1C00"); }
    public void setByte(String a, byte b) throws SQLException { throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[]{"setByte()"}, "S1C00"); }
    public void setShort(String a, short b) throws SQLException { throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[]{"setShort()"}, "S1C00"); }
    public void setInt(String a, int b) throws SQLException { throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[]{"setInt()"}, "S1C00"); }
    public void setLong(String a, long b) throws SQLException { throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[]{"setLong()"}, "S1C00"); }
    public void setFloat(String a, float b) throws SQLException { throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[]{"setFloat()"}, "S1C00"); }
    public void setDouble(String a, double b) throws SQLException { throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[]{"setDouble()"}, "S1C00"); }
    public void setBigDecimal(String a, BigDecimal b) throws SQLException { throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[]{"setBigDecimal()"}, "S1C00"); }
    public void setString(String a, String b) throws SQLException { throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[]{"setString()"}, "S1C00"); }
    public void setBytes(String a, byte[] b) throws SQLException { throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[]{"setBytes()"}, "S1C00"); }
    public void setDate(String a, Date b) throws SQLException { throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[]{"setDate()"}, "S1C00"); }
    public void setDate(String a, Date b, Calendar c) throws SQLException { throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[]{"setDate()"}, "S1C00"); }
    public void setTime(String a, Time b) throws SQLException { throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[]{"setTime()"}, "S1C00"); }
    public void setTime(String a, Time b, Calendar c) throws SQLException { throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[]{"setTime()"}, "S1C00"); }
    public void setTimestamp(String a, Timestamp b) throws SQLException { throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[]{"setTimestamp()"}, "S1C00"); }
    public void setTimestamp(String a, Timestamp b, Calendar c) throws SQLException { throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[]{"setTimestamp()"}, "S1C00"); }
    public void setAsciiStream(String a, InputStream b, int c) throws SQLException { throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[]{"setAsciiStream()"}, "S1C00"); }
    public void setBinaryStream(String a, InputStream b, int c) throws SQLException { throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[]{"setBinaryStream()"}, "S1C00"); }
    public void setObject(String a, Object b, int c, int d) throws SQLException { throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[]{"setObject()"}, "S1C00"); }
    public void setObject(String a, Object b, int c) throws SQLException { throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[]{"setObject()"}, "S1C00"); }
    public void setObject(String a, Object b) throws SQLException { throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[]{"setObject()"}, "S1C00"); }
    public void setCharacterStream(String a, Reader b, int c) throws SQLException { throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[]{"setCharacterStream()"}, "S1C00"); }
    public String getString(String a) throws SQLException { throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[]{"getString()"}, "S1C00"); }
    public boolean getBoolean(String a) throws SQLException { throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[]{"getBoolean()"}, "S1C00"); }
    public byte getByte(String a) throws SQLException { throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[]{"getByte()"}, "S1C00"); }
    public short getShort(String a) throws SQLException { throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[]{"getShort()"}, "S1C00"); }
    public int getInt(String a) throws SQLException { throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[]{"getInt()"}, "S1C00"); }
    public long getLong(String a) throws SQLException { throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[]{"getLong()"}, "S1C00"); }
    public float getFloat(String a) throws SQLException { throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[]{"getFloat()"}, "S1C00"); }
    public double getDouble(String a) throws SQLException { throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[]{"getDouble()"}, "S1C00"); }
    public byte[] getBytes(String a) throws SQLException { throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[]{"getBytes()"}, "S1C00"); }
    public Date getDate(String a) throws SQLException { throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[]{"getDate()"}, "S1C00"); }
    public Date getDate(String a, Calendar b) throws SQLException { throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[]{"getDate()"}, "S1C00"); }
    public Time getTime(String a) throws SQLException { throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[]{"getTime()"}, "S1C00"); }
    public Time getTime(String a, Calendar b) throws SQLException { throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[]{"getTime()"}, "S1C00"); }
    public Timestamp getTimestamp(String a) throws SQLException { throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[]{"getTimestamp()"}, "S1C00"); }
    public Timestamp getTimestamp(String a, Calendar b) throws SQLException { throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[]{"getTimestamp()"}, "S1C00"); }
    public Object getObject(String a) throws SQLException { throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[]{"getObject()"}, "S1C00"); }
    public Object getObject(String a, Map<String, Class<?>> b) throws SQLException { throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[]{"getObject()"}, "S1C00"); }
    public BigDecimal getBigDecimal(String a) throws SQLException { throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[]{"getBigDecimal()"}, "S1C00"); }
    public Ref getRef(String a) throws SQLException { throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[]{"getRef()"}, "S1C00"); }
    public Blob getBlob(String a) throws SQLException { throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[]{"getBlob()"}, "S1C00"); }
    public Clob getClob(String a) throws SQLException { throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[]{"getClob()"}, "S1C00"); }
    public Array getArray(String a) throws SQLException { throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[]{"getArray()"}, "S1C00"); }
    public RowId getRowId(int a) throws SQLException { throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[]{"getRowId()"}, "S1C00"); }
    public RowId getRowId(String a) throws SQLException { throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[]{"getRowId()"}, "S1C00"); }
    public void setRowId(String a, RowId b) throws SQLException { throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[]{"setRowId()"}, "S1C00"); }
    public void setNString(String a, String b) throws SQLException { throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[]{"setNString()"}, "S1C00"); }
    public void setNCharacterStream(String a, Reader b, long c) throws SQLException { throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[]{"setNCharacterStream()"}, "S1C00"); }
    public void setNCharacterStream(String a, Reader b) throws SQLException { throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[]{"setNCharacterStream()"}, "S1C00"); }
    public void setNClob(String a, NClob b) throws SQLException { throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[]{"setNClob()"}, "S1C00"); }
    public void setNClob(String a, Reader b, long c) throws SQLException { throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[]{"setNClob()"}, "S1C00"); }
    public void setNClob(String a, Reader b) throws SQLException { throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[]{"setNClob()"}, "S1C00"); }
    public void setClob(String a, Reader b, long c) throws SQLException { throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[]{"setClob()"}, "S1C00"); }
    public void setClob(String a, Clob b) throws SQLException { throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[]{"setClob()"}, "S1C00"); }
    public void setClob(String a, Reader b) throws SQLException { throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[]{"setClob()"}, "S1C00"); }
    public void setBlob(String a, InputStream b, long c) throws SQLException { throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[]{"setBlob()"}, "S1C00"); }
    public void setBlob(String a, Blob b) throws SQLException { throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[]{"setBlob()"}, "S1C00"); }
    public void setBlob(String a, InputStream b) throws SQLException { throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[]{"setBlob()"}, "S1C00"); }
    public NClob getNClob(int a) throws SQLException { throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[]{"getNClob()"}, "S1C00"); }
    public NClob getNClob(String a) throws SQLException { throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[]{"getNClob()"}, "S1C00"); }
    public void setSQLXML(String a, SQLXML b) throws SQLException { throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[]{"setSQLXML()"}, "S1C00"); }
    public SQLXML getSQLXML(int a) throws SQLException { throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[]{"getSQLXML()"}, "S1C00"); }
    public SQLXML getSQLXML(String a) throws SQLException { throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[]{"getSQLXML()"}, "S1C00"); }
    public String getNString(int a) throws SQLException { return getString(a); }
    public String getNString(String a) throws SQLException { throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[]{"getNString()"}, "S1C00"); }
    public Reader getNCharacterStream(int a) throws SQLException { throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[]{"getNCharacterStream()"}, "S1C00"); }
    public Reader getNCharacterStream(String a) throws SQLException { throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[]{"getNCharacterStream()"}, "S1C00"); }
    public Reader getCharacterStream(int a) throws SQLException { throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[]{"getCharacterStream()"}, "S1C00"); }
    public Reader getCharacterStream(String a) throws SQLException { throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[]{"getCharacterStream()"}, "S1C00"); }
    public void setAsciiStream(String a, InputStream b, long c) throws SQLException { throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[]{"setAsciiStream()"}, "S1C00"); }
    public void setAsciiStream(String a, InputStream b) throws SQLException { throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[]{"setAsciiStream()"}, "S1C00"); }
    public void setBinaryStream(String a, InputStream b, long c) throws SQLException { throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[]{"setBinaryStream()"}, "S1C00"); }
    public void setBinaryStream(String a, InputStream b) throws SQLException { throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[]{"setBinaryStream()"}, "S1C00"); }
    public void setCharacterStream(String a, Reader b, long c) throws SQLException { throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[]{"setCharacterStream()"}, "S1C00"); }
    public void setCharacterStream(String a, Reader b) throws SQLException { throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[]{"setCharacterStream()"}, "S1C00"); }
    public <T> T getObject(int a, Class<T> b) throws SQLException { throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[]{"getObject()"}, "S1C00"); }
    public <T> T getObject(String a, Class<T> b) throws SQLException { throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[]{"getObject()"}, "S1C00"); }
}
