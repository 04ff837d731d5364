package com.melvatra.jdbc;

import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.SQLException;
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
}
