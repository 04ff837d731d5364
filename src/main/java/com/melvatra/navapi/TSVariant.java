/*
 * Holds a date, time or timestamp column value in a single Timestamp, with m_id naming which of
 * the three SQL types it represents. The setters normalize each input into that Timestamp, and the
 * getters rebuild the requested type from its fields using the deprecated year-minus-1900,
 * zero-based-month accessors. initilize fixes the wire size from the type and net id. readData and
 * writeData choose between the ODBC and plain timestamp layouts on the DynFile.
 */
package com.melvatra.navapi;

import com.melvatra.comm.DynFile;
import com.melvatra.jdbc.NvSQLWarning;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;

public class TSVariant extends Variant
{
  /**
   * The single stored value for all three types, replaced by every setter and by readData.
   */
  Timestamp m_data;
  public TSVariant(int id)
  {
    super (id );
  }

  public void initilize() throws SQLException
  {
    // initilize sets scale and width to zero; only m_size depends on the type and net id.
    m_scale = 0;
    m_width = 0;
    // Only timestamps can take the 16-byte layout; all other ids
    // use 12 bytes.
    if (m_id != java.sql.Types.TIMESTAMP)
      {
      m_size = 12;
      }
    else
      {
      if ((m_netId == -1) || (m_netId == 125)) // ODBC net id (125) uses the ODBC timestamp layout
        {
        m_size = 16;
        }
      else
        {
        m_size = 12;
        }
      }
  }

        @Override
  public String getString() throws SQLException
  {
    if (isNull())
    {
      return null;
    }
    // Type ids other than the three give an empty string rather than null.
    switch (m_id)
    {
      case java.sql.Types.DATE:
        return getDate().toString();

      case java.sql.Types.TIME:
        return getTime().toString();

      case java.sql.Types.TIMESTAMP:
        // Timestamps go through getTimestampString, which always prints a fractional part, at
        // least ".0".
        return getTimestampString();
    }
    return "";
  }

        @Override
  public java.sql.Date getDate() throws SQLException
  {
    if (isNull())
    {
      return null;
    }
    // getYear and getMonth already return years since 1900 and a zero-based month, which is the
    // form this constructor takes, so they pass through unchanged; the time of day is dropped.
    return new java.sql.Date(m_data.getYear(), m_data.getMonth(), m_data.getDate());

  }

        @Override
  public void setDate(java.util.Date x) throws SQLException
  {
    if (x == null)
    {
      throw NvSQLWarning.createSQLException("VAR_NULL_ARG", null, null);
    }
    // Keeps only year, month and day with a zeroed time, so a later getTimestamp returns midnight.
    m_data = new Timestamp(x.getYear(), x.getMonth(), x.getDate(), 0, 0, 0, 0);
  }

        @Override
  public java.sql.Time getTime() throws SQLException
  {
    if (isNull())
    {
      return null;
    }

    // Only hour, minute and second are kept; the nanoseconds in m_data are dropped.
    int hour = m_data.getHours();
    int min = m_data.getMinutes();
    int sec = m_data.getSeconds();

    return new java.sql.Time(hour, min, sec);
  }

        @Override
  public void setTime(java.sql.Time x) throws SQLException
  {
    if (x == null)
    {
      throw NvSQLWarning.createSQLException("VAR_NULL_ARG", null, null);
    }
    // The date fields are filler; getTime reads back only hour, minute and second, and any
    // milliseconds in x are lost.
    m_data = new Timestamp(-1900, 0, 0, x.getHours(), x.getMinutes(), x.getSeconds(), 0);

  }

        @Override
  public java.sql.Timestamp getTimestamp() throws SQLException
  {
    if (isNull())
    {
      return null;
    }
    // Returns the stored object itself, so mutating it, for example with setNanos, changes this
    // variant's value.
    return m_data;
  }

        @Override
  public void setTimestamp(java.sql.Timestamp x) throws SQLException
  {
    if (x == null)
    {
      throw NvSQLWarning.createSQLException("VAR_NULL_ARG", null, null);
    }
    // Stores the caller's object itself without copying it.
    m_data = x;
  }

        @Override
  public Object getObject() throws SQLException
  {
    if (isNull())
    {
      return null;
    }

    switch (m_id)
    {
      case java.sql.Types.DATE:
        return getDate();

      case java.sql.Types.TIME:
        return getTime();

      case java.sql.Types.TIMESTAMP:
        return getTimestamp();

    }
    // Ids other than the three fall back to the full timestamp.
    return getTimestamp();
  }

        @Override
  public void setObject(Object x) throws SQLException
  {
    if (x == null)
    {
      throw NvSQLWarning.createSQLException("VAR_NULL_ARG", null, null);
    }

    // java.sql.Date, Time and Timestamp each extend java.util.Date but not one another, so these
    // checks cannot overlap.
    if (x instanceof java.sql.Date)
    {
      setDate( (java.sql.Date) x);
      return;
    }
    if (x instanceof java.sql.Timestamp)
    {
      setTimestamp( (java.sql.Timestamp) x);
      return;
    }
    if (x instanceof java.sql.Time)
    {
      setTime( (java.sql.Time) x);
      return;
    }
    if (x instanceof String)
    {
      // Strings are parsed only for DATE (yyyy-mm-dd) and TIMESTAMP (yyyy-mm-dd hh:mm:ss[.f]). A
      // TIME column falls through to VARCONVERT_ERROR, and a malformed string throws
      // IllegalArgumentException from valueOf.
      switch (getTypeId())
      {
        case java.sql.Types.DATE:
          setDate(java.sql.Date.valueOf( (String) x));
          return;

        case java.sql.Types.TIMESTAMP:
          setTimestamp(java.sql.Timestamp.valueOf( (String) x));
          return;
      }
    }
    throw NvSQLWarning.createSQLException("VARCONVERT_ERROR", getConvertArgs("setObject"), null);
  }

        @Override
  public int getPrecision()
  {
    switch (getTypeId())
    {
      case java.sql.Types.DATE:
        // 10 is the length of yyyy-mm-dd and 8 is the length of hh:mm:ss.
        return 10;
      case java.sql.Types.TIME:
        return 8;
      case java.sql.Types.TIMESTAMP:
        return 22;
    }
    return 0;
  }

        @Override
  public int getDisplaySize()
  {
    switch (getTypeId())
    {
      case java.sql.Types.DATE:
        return 10;
      case java.sql.Types.TIME:
        return 10;
      case java.sql.Types.TIMESTAMP:
        return 22;
    }
    return 0;
  }

        @Override
  public String getTypeName()
  {
    switch (getTypeId())
    {
      case java.sql.Types.DATE:
        return "DATE";
      case java.sql.Types.TIME:
        return "TIME";
      case java.sql.Types.TIMESTAMP:
        return "TIMESTAMP";
    }
    return null;
  }

        @Override
  public void readData(DynFile file) throws SQLException
  {
    // Net id 125 reads the ODBC timestamp layout; every other net id reads the plain layout.
    if (m_netId == 125)
    {
      m_data = file.dynfGetOdbcTimestamp();
    }
    else
    {
      m_data = file.dynfGetTimestamp();
    }
  }

        @Override
  public void writeData(DynFile file) throws SQLException
  {
    // DATE and TIME write the plain layout tagged with m_id; TIMESTAMP and any other id write the
    // ODBC layout.
    if ( ( (m_id == java.sql.Types.DATE) || (m_id == java.sql.Types.TIME)))
    {
      file.dynfPutTimestamp(m_data, m_id);
    }
    else
    {
      file.dynfPutOdbcTimestamp(m_data);
    }
  }

  private String getTimestampString()
  {
    // The deprecated accessors give year minus 1900 and a zero-based month, so both are shifted
    // back; for example, getMonth 2 prints as 03.
    int year = m_data.getYear() + 1900;
    int month = m_data.getMonth() + 1;
    int day = m_data.getDate();
    int hour = m_data.getHours();
    int min = m_data.getMinutes();
    int sec = m_data.getSeconds();
    StringBuffer buf = new StringBuffer(26);
    String decimalStr;
    // Converts nanoseconds to seconds: 500000000 nanos gives 0.5, and 1000 nanos gives 0.000001.
    double frac = m_data.getNanos() / 1000000000.0;
    if (frac != 0)
    {
      // plain notation, so small fractions do not come out as "1.0E-6"
      decimalStr = java.math.BigDecimal.valueOf(frac).stripTrailingZeros().toPlainString();
    }
    else
    {
      decimalStr = "0.0";  //Default for Melvatra
    }
    buf.append(year);
    buf.append('-');
    // Each field below 10 gets a leading zero, so month 3 prints as 03 and minute 5 as 05; the
    // year is not padded.
    if (month < 10)
    {
      buf.append('0');
    }
    buf.append(month);
    buf.append('-');
    if (day < 10)
    {
      buf.append('0');
    }
    buf.append(day);
    buf.append(' ');
    if (hour < 10)
    {
      buf.append('0');
    }
    buf.append(hour);
    buf.append( (':'));
    if (min < 10)
    {
      buf.append('0');
    }
    buf.append(min);
    buf.append(':');
    if (sec < 10)
    {
      buf.append('0');
    }
    buf.append(sec);
    // The fraction digits follow this dot: 500000000 nanos end the string in ".5", 1000 nanos in
    // ".000001", and zero nanos in ".0".
    buf.append('.');
    // drop the leading "0." of the fraction
    buf.append(decimalStr.substring(2));

    return buf.toString();
  }

        @Override
   public String getClassName() {
      // Any other id shares TIMESTAMP's class name, matching getObject's fallback to getTimestamp.
      switch (this.getTypeId()) {
      case java.sql.Types.DATE:
         return new java.sql.Date(0).getClass().getName() ;  
         
      case java.sql.Types.TIME:
         return new java.sql.Time(0).getClass().getName() ;  
         
      case java.sql.Types.TIMESTAMP:     
      default:
         return new java.sql.Timestamp(0).getClass().getName() ; 
         
      } 
   }


}
