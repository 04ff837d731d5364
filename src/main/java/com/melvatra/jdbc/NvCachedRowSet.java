package com.melvatra.jdbc;

import java.io.ByteArrayInputStream;
import java.io.CharArrayReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.sql.RowSet;
import javax.sql.RowSetEvent;
import javax.sql.RowSetInternal;
import javax.sql.RowSetListener;
import javax.sql.RowSetMetaData;
import javax.sql.RowSetReader;
import javax.sql.RowSetWriter;
import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetWarning;
import javax.sql.rowset.spi.SyncProvider;
import javax.sql.rowset.spi.SyncProviderException;

/**
 * A disconnected, cached row set. populate copies every row of a ResultSet into m_rows. Later
 * inserts, updates and deletes stay as marks on the cached NvRow objects until acceptChanges hands
 * them to the writer and setOriginal folds them in. Only some methods are synchronized, so cursor
 * moves and row edits through the others are not guarded against concurrent callers. Every field
 * except m_resultSet and m_connection is serialized, including listeners, reader, writer and
 * parameters, so each must be serializable for serialization to succeed.
 */
public class NvCachedRowSet
	implements RowSet, RowSetInternal, Serializable, Cloneable, CachedRowSet
{
	private String m_dataSource=null;
	private String m_dataSourceName=null;
	private String m_url=null;
	private String m_username=null;
	private String m_password=null;
	private Map m_typeMap=null;
	private int m_maxFieldSize=-1;
	private int m_maxRows=-1;
	private int m_queryTimeout=-1;
	private int m_fetchSize=-1;
	private int m_transactionIsolation=-1;
	private boolean m_escapeProcessing=false;
	private String m_command=null;
	private String m_tableName=null;
	private SyncProvider provider = null;
	private int m_concurrency=-1;
	private boolean m_readOnly=false;

	private int m_fetchDirection=-1;
	private int m_type=-1;
	private SQLWarning m_sqlWarning=null;  
	/**
	 * Cursor: 0 is before the first row, 1 to m_rowCount are rows (vector index m_presentRow-1),
	 * and m_rowCount+1 is after the last.
	 */
	private int m_presentRow=-1;
	private int[] keyCols;
	private boolean m_previousColumnWasNull=false;  
	private Vector m_listener;
	private NvRow m_insertRow =null;
	/**
	 * One-based position at which insertRow will place m_insertRow, fixed when moveToInsertRow is
	 * called.
	 */
	private int m_insertRowPosition =-1;
	private boolean m_insertRowFlag =false;
	/**
	 * Row holding an update not yet committed by updateRow; a cursor move cancels the update
	 * there.
	 */
	private int m_updateRowPosition =-1;
	private boolean m_updateRowFlag =false;
	private ResultSetMetaData m_rowsetMetaData;
	/**
	 * One event object, with this row set as its source, is reused for every notification.
	 */
	private RowSetEvent m_rowsetEvent=null;
	/**
	 * Transient: after deserialization both are null, so getStatement throws until populate runs
	 * again.
	 */
	private transient ResultSet m_resultSet;
	private transient Connection m_connection;

	private Vector m_rows;
 /**
  * Entry i holds parameter i+1. A few setters store an Object[] bundle instead of the bare value.
  */
 private Vector m_param;
	/**
	 * Column names as m_rowsetMetaData reported them; entry i belongs to column i+1.
	 */
	private String[] m_metaData;
	private int m_colCount=-1;
	/**
	 * Stays -1 until populate or release sets it. next and previous treat a negative count as no
	 * data at all.
	 */
	private int m_rowCount=-1;
	private RowSetReader m_reader;
	private RowSetWriter m_writer;
	private boolean m_showDeleted = false;
 /**
  * When true, absolute rejects row 0. first, last, relative and moveToCurrentRow clear it, so
  * their computed target of 0 means before the first row instead of an error.
  */
 private boolean m_bIsAbsolute = false;
  
	/**
	 * The constructor
	 */  
	public NvCachedRowSet()
	{
		m_rows = null;
		m_rowsetMetaData = null;
		m_resultSet = null;
		m_connection = null;
		// The row count stays -1 and m_rows null until populate, so cursor moves report no rows
		// and row access fails before then.
		m_presentRow=0;   
		m_previousColumnWasNull=false;
		m_listener = new Vector();
  m_param = new Vector();

		m_reader = null;
		m_writer = null;
		m_rowsetEvent = new RowSetEvent(this);
		setReader(new NvCachedRowSetReader());

		setWriter(new NvCachedRowSetWriter());

		// An empty head warning. Real warnings are chained behind it with setNextWarning, and
		// getWarnings returns this head.
		m_sqlWarning = new SQLWarning();

		m_escapeProcessing=false;

		m_insertRowFlag = false;
		m_updateRowFlag = false;
		// Direct calls of absolute(0) are rejected from the start.
		m_bIsAbsolute = true;

		m_type = ResultSet.TYPE_SCROLL_INSENSITIVE;
		m_fetchDirection = ResultSet.FETCH_UNKNOWN;
		m_readOnly = false;
		m_showDeleted =false;

		m_maxFieldSize = 0;
		m_maxRows = 0;
		m_fetchSize = 0;
		m_queryTimeout = 0;
		m_url = "";
		m_username ="";
		m_password ="";
		m_command ="";
		m_typeMap = new HashMap();
		m_concurrency = ResultSet.CONCUR_UPDATABLE;
		m_transactionIsolation = Connection.TRANSACTION_READ_COMMITTED;
	}

	/**
	 * Moves the cursor to the given row number in this RowSet object.
	 * @exception SQLException Throwed when the RowSet type is TYPE_FORWARD_ONLY,
	 * or when the row is 0 on a direct call.
	 * @param row The number of the row on the main row vector
	 * @return Returns true for success operation, else returns false.
	 */  
	public boolean absolute(int row) throws SQLException
	{
		// A negative row counts from the end. With 5 rows, -1 gives row 5, -5 gives row 1, and -6
		// puts the cursor before the first row. Deleted rows are not skipped here, unlike in next
		// and previous.
		if(m_type == ResultSet.TYPE_FORWARD_ONLY)
			throw new SQLException("The RowSet type is TYPE_FORWARD_ONLY");
		if(m_bIsAbsolute && row == 0)
			throw new SQLException("Cannot execute absolute method with row value = 0");
		// Set back at once, so the next direct call is checked again whichever caller cleared the
		// flag.
		m_bIsAbsolute = true;
		// With 5 rows, 7 puts the cursor at 6, after the last row, and listeners are not told.
		if(row > 0 && row > m_rowCount)
		{
			m_presentRow = m_rowCount + 1;
			return false;
		}
		// A zero gets here only when a caller has cleared m_bIsAbsolute. Any other zero falls
		// through, sets the cursor to 0 and still notifies listeners.
		if((row == 0 && m_presentRow == 1) || (row < 0 && Math.abs(row) > m_rowCount))
		{
			m_presentRow = 0;
			return false;
		}
		m_presentRow = (row < 0) ? (m_rowCount + row + 1) : row;
		// A pending insert or uncommitted update is cancelled inside this notification.
		notifyCursorMovement();
		if(m_presentRow == 0 || m_presentRow == -1)
			return false;
		else
			return true;
	}

	/**
	 Accepts the changes made to the rows of this RowSet object. The changes
	 are written with the associated writer, and then the rows are made
	 original.
	 @see getWriter
	 @see setOriginal
	 @exception SQLException Throwed, if the writer fails.
	*/
	public void acceptChanges ()throws SyncProviderException
	{
   try
   {
    // A missing writer counts as success, and the changes are then only folded into the cache.
    RowSetWriter writer = getWriter();
    boolean sync = true;

    if (writer != null)
       sync = writer.writeData(this);
    if (sync == false)
     throw new SQLException("acceptChanges Failed");
    // Runs only after the writer succeeded, so a failed write leaves every insert, update and
    // delete mark in place for another attempt.
    setOriginal();
   }
   catch (SQLException e)
   {
    // Only the message is kept. The original SQLException and its cause chain are dropped.
    throw new SyncProviderException(e.getMessage());
   }
 }

	/**
	 *   Accepts the changes made to the rows of this RowSet object, using the
	 given Connection object.
	 @param con Connection object to the data source.
	 @see acceptChanges()
	 @exception SQLException, thrown if the writer fails.
	*/
	public void acceptChanges (Connection con) throws SyncProviderException
	{
		// The connection is kept after the call, so a later release or close closes it too.
		m_connection = con;
		acceptChanges();
 }

	/**
	 Registers the listener to receive the RowSetEvent. If the listener is
	 already added, this method call does nothing.
	 @param listener The RowSetListener to be notified.
	*/
	public void addRowSetListener(RowSetListener listener)
 {
   // Compared with equals, so a listener equal to one already registered is ignored. Listeners are
   // called in the order they were added.
   for(int i=0;i<m_listener.size();i++)
    {
      if(m_listener.elementAt(i).equals(listener))
       return;
     }
   m_listener.add(listener);
  }

	/**
	 *   Sets the cursor after the last row in the RowSet object. It is
		 one more than last row number.
	*/

	public void afterLast() throws SQLException
	{
		// Moves without notifying listeners, so a pending insert or update is not cancelled here.
		m_presentRow = m_rowCount+1;
	}

	/**
	 Sets the cursor before the first row in the RowSet object. It is
	 zero, which indicates the position before the first row.
	*/

	public void beforeFirst() throws SQLException
	{
		// Moves without notifying listeners, so a pending insert or update is not cancelled here.
		m_presentRow=0;
	}

	/**
	 Cancels the deletion of the current row.
	 @exception SQLException thrown, if current row is not deleted.
	*/
	public void cancelRowDelete () throws SQLException
	{
  
		// The cursor must be on a row; getCurrentRow throws otherwise.
		if(getCurrentRow().isRowDeleted())
			getCurrentRow().setRowDeleted(false);
		else
   throw new SQLException("The row is not deleted");
	}

	/**
	 Cancel the insertion of the row, if that is inserted.
	 @exception SQLException thrown, if current row is not inserted.
	*/
	public void cancelRowInsert () throws SQLException
	{
		if(getCurrentRow().isRowInserted())
		{
			// The cursor keeps its number, so it now names the following row. With 3 rows and the
			// cursor on 3, removing that row leaves it at 3 of 2, after the last row.
			m_rows.remove(m_presentRow-1);
			m_rowCount--;
		}
		else
			throw new SQLException("The row is not inserted");
	}

	/**
	 Cancel the updates made to the current row.
	 @exception SQLException thrown, if current row is not updated.
	*/
	public void cancelRowUpdates () throws SQLException
	{
		if(getCurrentRow().isRowUpdated())
		{
			// Clears the pending-update flag too, so a later updateRow throws until another column
			// is updated.
			m_updateRowFlag = false;
			getCurrentRow().setRowUpdated(false);
		}
		else
			throw new SQLException("The row is not updated.");
	}

	/**
	 * Check the column index is or not with in the range
	 * @param index
	 * @exception SQLException Throwed if the RowSet is read only or the index
	 * is out of limits.
	 */     
	private final void checkColumnIndex(int index) throws SQLException
	{
		// Used only by updateObject, so a read-only row set refuses every update before the index
		// is looked at. Getters check the range through isUpdated instead, which ignores
		// m_readOnly.
		if (m_readOnly)
	   throw new SQLException("The RowSet is not write enabled");
		else if(index<1||index>m_colCount)
			throw new SQLException("invalid index : "+index);
	}

	/**
	 * Check the parameter index is or not with in the range
	 * @param index
	 * @exception SQLException Throwed if the index is out of limits.
	 */     
  private final void checkParamIndex(int index) throws SQLException
	{
		// Only the lower bound is checked. Parameters go in through Vector.add(index, value),
		// which inserts, so the slot is made ready here: a missing one is reached by padding
		// with nulls, and an old value is taken out so the new one replaces it.
		if (index<1)
			throw new SQLException("Invalid parameter index : "+index);
		if (m_param.size() < index)
			m_param.setSize(index - 1);
		else
			m_param.remove(index - 1);
	}
      
	/**
	 Clears all the parameters of the Rowset Object.
	 This method should be called to clear the set parameter values before
	 reusing the Object.
	*/
	public synchronized void clearParameters() throws SQLException
	{
		m_param=null;
		// A new empty Vector. Arrays handed out earlier by getParams are unaffected.
		m_param = new Vector();
		// Only a hint to the JVM; nothing here depends on a collection happening.
		System.gc();
		return;
	}

	/**
	 Removes the previous warnings.
	*/
	public void clearWarnings() throws SQLException
	{
		// A fresh empty head, never null, so getWarnings callers need not check for null.
		m_sqlWarning = new SQLWarning();
	}

	/**
	 @return Returns a shallow copy of this object.
	 @exception CloneNotSupportedException Thrown if this object can not be
	 cloned.
	*/
	public Object clone() throws CloneNotSupportedException
	{
		// Object.clone copies fields only. The clone shares m_rows, m_listener, m_param, m_typeMap
		// and the NvRow objects with this row set. Its m_rowsetEvent still names this row set as
		// its source.
		return super.clone();
	}

	/**
	 Releases all the resources held by the RowSet object.
	 @exception SQLException Thrown, if closing the connection fails.
	*/
	public void close() throws SQLException
	{
		release();
	}

	/**
	 Creates a copy of the CachedRowSet object including data.
	 @return The new copy of this object.
	 @exception SQLException Throwed, when the object can not be copied.
	*/
	public CachedRowSet createCopy() throws SQLException
	{
  // The clone still shares listeners, parameters and the type map; only m_rows is replaced below.
  NvCachedRowSet newRowSet = (NvCachedRowSet)this.createShared();
		// create a copy of rows vector in the new rowset object
		int rowSize = m_rows.size();
		newRowSet.m_rows = new Vector(rowSize);
		for(int i=0;i<rowSize;i++)
		{
			// A new Vector per copy, so adding or removing rows in one row set does not change the
			// other. Each row comes from NvRow.createCopy.
			newRowSet.m_rows.add(((NvRow)m_rows.elementAt(i)).createCopy());
  }
		return newRowSet;
 }

	/**
	 Returns a shared copy of the RowSet Object.
	 @return The RowSet object.
	 @exception SQLException
	*/
	public RowSet createShared() throws SQLException
	{
		try
		{
			return (RowSet)this.clone();
  }
		catch (CloneNotSupportedException cnse)
		{
			throw new SQLException(cnse.getMessage());
  }
 }

	/**
	 Returns the Number of rows present in the RowSet Object.
	 @return Number of rows.
	*/
	public int size()
	{
		return m_rowCount;
 }

	/**
	 Not supported; does nothing.
	*/
	public void setOriginalRow() throws SQLException
	{
	}

	/**
	 Gets the Column numbers of the primary key columns of the RowSet Object.
	 @return The column numbers of the key columns.
	*/
	public int[] getKeyColumns() throws SQLException
	{
		return keyCols;
	}

	/**
	 Creates a copy of the CachedRowSet object, with the row count set to zero.
	 @return Returned CachedRowSet, with the Schema definaton including
	 associated properties.
	 @exception SQLException
	*/
	public CachedRowSet createCopySchema()	throws SQLException
	{
		int rows = m_rowCount;		 // save current rows value
		// The clone inside createCopy is taken while the count is 0, so the copy reports no rows
		// even though its m_rows is filled with every cached row. The count is restored below only
		// if createCopy returns normally.
		m_rowCount = 0;					 // reset the number of rows to zero
		CachedRowSet rowSet = createCopy(); // create a copy of this rowset
		m_rowCount = rows;						 // restore the previous rows value
		return rowSet;
 }

	/**
	 Sets the column IDs of the columns which forms a key in this RowSet
	 object. Fails if the size of this array is greater than the number of
	 columns in this RowSet object.
	 @param keysArray Indicates which column designates a key column.
	*/
	public void setKeyColumns(int[] keysArray) throws SQLException
	{
		int colCount=0;
		// Without metadata the indexes are stored unchecked. With metadata, every index must lie
		// in 1..column count: with 3 columns {1, 3} passes, while {0} or {4} throws.
		if(m_rowsetMetaData!=null)
		{
			colCount = m_rowsetMetaData.getColumnCount();
			if(keysArray.length>colCount)
				throw new SQLException("Invalid key columns");
  }      
		// Copied, so later changes to the caller's array do not alter the key. getKeyColumns,
		// however, hands out this array itself.
		keyCols = new int[keysArray.length];
		for(int count=0;count<keysArray.length;count++)
		{
			if(m_rowsetMetaData!=null&&(keysArray[count]<=0||keysArray[count]>colCount))
				throw new SQLException("Invalid column index: "+keysArray[count]);
			else
				keyCols[count] = keysArray[count];
  }
 }

	/**
	 Not supported; always returns null.
	 @return null
	*/
	public CachedRowSet createCopyNoConstraints() throws SQLException
	{
		return null;
 }

	/**
	 For a RowSet that uses only a single data source table this method returns
	 the name of that table as a String.
	 @see setTableName
	 @return Returns String containing table name.
	*/
	public String getTableName () throws SQLException
	{
		return m_tableName;
	}

	/**
	 Sets the Rowset's table name. A null name clears it.
	 @see getTableName
	 @param tabName
	*/
	public void setTableName (String tabName) throws SQLException
	{
		if(tabName == null)
			m_tableName = null;
		else
			m_tableName = new String(tabName);
	}

	/**
	 Marks the current row of this CacheRowSet object as deleted.
	 @exception SQLException thrown, when the cursor is not on a row.
	*/
	public void deleteRow () throws SQLException
	{
		// This only marks the row. It stays in m_rows and counts in m_rowCount until setOriginal
		// drops it. next and previous skip it unless m_showDeleted is set; absolute does not.
		getCurrentRow().setRowDeleted(true);
		notifyRowChanged();
		notifyRowSetModified();
  }

	/**
	 Fills the RowSet with data using the reader associated. This method uses
	 the default connection object associated with this object.
	 @see release
  @see getConnection
	 @exception SQLException thrown, when the reader fails.
*/
  public synchronized void execute() throws SQLException
  {
    getReader().readData(this);
  }

/**
 Fills the RowSet with data using the reader associated. This method takes
 the connection object given as the parameter.
 @param con Connection object representing the Data source.
 @see execute
 @exception SQLException thrown, when the reader fails.
*/
  public synchronized void execute(Connection con)
  	throws SQLException
  {
    // Stored before the reader runs, so getConnection returns it meanwhile. A later release or
    // close closes it.
    m_connection = con;
    getReader().readData(this);
  }   

 /**
  Returns the index of the column, using the column name given. This method
  converts the String name into upper case and compares since a column index is
  case insensitive.
  @param columnName The case insensitive column name.
  @exception SQLException Thrown, when the column name does not with any of
  the columns in the RowSet.
 */
 public int findColumn(String columnName) throws SQLException
 {
 	return getColumnIndex(columnName);
	}	 

 /**
  Moves the cursor to the first row of the RowSet object.
  @exception SQLException Thrown, when an error occurs in calling
  absolute method.
 */
  public boolean first () throws SQLException
  { 
    // With no rows, absolute(1) leaves the cursor at 1, which is then after the last row, and
    // returns false.
    m_bIsAbsolute = false;
    return absolute(1);
  }

	/**
	* Gets the data from the given column ID, as an Array object.
	* @param columnIndex Column ID, which need to retrieved.
	* @exception SQLException Thrown, when an error occurs while retrieving values.
	* @see getObject
	*/
	public Array getArray(int columnIndex)
		throws SQLException
	{
		return (Array)getObject(columnIndex);
	}

	/**
	*  Gets the data from the given column name, as an Array object.
	*  @param columnName Column name, which need to retrieved.
	*  @exception SQLException Thrown, when an error occurs while retrieving values.
  @see getArray(int)
 */
 public Array getArray(String columnName)
 	throws SQLException
 {
 	return getArray(getColumnIndex(columnName));
	}

 /**
  Gets the data from the given column ID, as an Ascii Stream object.
  @param columnIndex Column ID, which need to retrieved.
  @exception SQLException Thrown, when an error occurs while retrieving values.
  @see getBinaryStream
 */
 public java.io.InputStream getAsciiStream(int columnIndex) throws SQLException
   {
   	return getStream(columnIndex);
	 }

 /**
  Gets the data from the given column name, as an Ascii Stream object.
  @param columnName Column name, which need to retrieved.
  @exception SQLException Thrown, when an error occurs while retrieving values.
  @see getBinaryStream(int)
 */
 public java.io.InputStream getAsciiStream(String columnName)
 	throws SQLException
 {
 	return getAsciiStream(getColumnIndex(columnName));
 }

 /**
  Gets the data from the given column ID, as a BigDecimal object.
  @param columnIndex Column ID, which need to retrieved.
  @exception SQLException Thrown, when an error occurs while retrieving values.
  @see getObject
 */
 public BigDecimal getBigDecimal(int columnIndex) throws SQLException
   {
   	return (BigDecimal)getObject(columnIndex);
	 }

	/**
 	* @deprecated
 	* The scale is ignored. Use getBigDecimal(int).
 	* @param columnIndex column ID to be retrieved
 	* @param scale No of decimal numbers
 	* @return Data from the column ID as a BigDecimal object
 	*/
	public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException
	{
    return (BigDecimal)getObject(columnIndex);
  } 
   
 /**
  Gets the data from the given column name, as a BigDecimal object.
     @param columnName Column name, which need to retrieved.
     @exception SQLException Thrown, when an error occurs while retrieving values.
     @see getBigDecimal(int)
 */
     public BigDecimal getBigDecimal(String columnName)
   	throws SQLException
   {
   	return getBigDecimal(getColumnIndex(columnName));
	 }

/**
 * @deprecated
 * The scale is ignored. Use getBigDecimal(String)
 * @param columnName column name to be retrieved
 * @param scale The no of decimal digits
 * @return Data from the column name as a BigDecimal object
 */
     public BigDecimal getBigDecimal(String columnName, int scale)
     throws SQLException
   {
    	return getBigDecimal(getColumnIndex(columnName), scale);
	 }
  

 /**
 	Gets the data from the given column ID, as an Binary Stream object.
 	@param columnIndex Column ID, which need to retrieved.
 	@exception SQLException Thrown, when an error occurs while retrieving values.
 	@see getAsciiStream
 */
 public java.io.InputStream getBinaryStream(int columnIndex) throws SQLException
   {
   	return getStream(columnIndex);
	 }

	/**
 	Gets the data from the given column name, as an Binary Stream object.
 	@param columnName Column name, which need to retrieved.
 	@exception SQLException Thrown, when an error occurs while retrieving values.
 	@see getAsciiStream(int)
 */
 public java.io.InputStream getBinaryStream(String columnName)
 	throws SQLException
 {
 	return getBinaryStream(getColumnIndex(columnName));
  }	

/**
 *  Gets the data from the given column ID, as a Blob object.
 *  @param columnIndex Column ID, which need to be retrieved
 *  @exception SQLException Thrown, when an error occurs while retrieving values. 
 *
*/
 public Blob getBlob(int columnIndex) throws SQLException
 {
 	return (Blob)getObject(columnIndex);
 }
 
/**
 *  Gets the data from the given column name, as a Blob object.
 *  @param columnName Column name, which need to be retrieved
 *  @exception SQLException Thrown, when an error occurs while retrieving values. 
 *
*/
 public Blob getBlob(String columnName)
 	throws SQLException
 {
 	return getBlob(getColumnIndex(columnName));
 }

/**
 *  Gets the data from the given column ID, as a boolean primitive.
 *  @param columnIndex column ID, which need to be retrieved
 *  @exception SQLException Thrown, when an error occurs while retrieving values
 *
*/
 public boolean getBoolean(int columnIndex)		throws SQLException
 {
  // Only a Boolean value is accepted; any other type throws ClassCastException. NULL reads as
  // false.
  Boolean data = (Boolean)getObject(columnIndex);
  return (data==null)?false:data.booleanValue();
 }
 
/**
 *  Gets the data from the given column name, as a boolean primitive.
 *  @param columnName Column name, which need to be retrieved
 *  @exception SQLException Thrown, when an error occurs while retrieving values. 
 *
*/
 public boolean getBoolean(String columnName)
 	throws SQLException
 {
 	return getBoolean(getColumnIndex(columnName));
 }

/**
 *  Gets the data from the given column ID, as a byte primitive.
 *  @param columnIndex Column ID, which need to be retrieved
 *  @exception SQLException When an error occurs while retrieving values
 *
*/
 public byte getByte(int columnIndex)
 	throws SQLException
 {
 	// Requires a Byte object exactly, unlike getShort and getInt, which take any Number.
 	Byte data = (Byte)getObject(columnIndex);
  	return (data==null)?0:data.byteValue();
 }

 /**
  *  Gets the data from the given column name, as a byte primitive.
  *  @param columnName Name of the column, which need to be retrieved
  *  @exception SQLException Thrown when an error occurs while retrieving values
  *
 */
 public byte getByte(String columnName)
 	throws SQLException
 {
 	return getByte(getColumnIndex(columnName));
 }

/**
 *  Gets the data from the given column ID, as an array of bytes.
 *  @param columnIndex Column ID, which need to be retrieved
 *  @exception SQLException Thrown, when an error occurs while retrieving values
 *
*/
 public byte[] getBytes(int columnIndex)
 	throws SQLException
 {
 	return (byte[])getObject(columnIndex);
 }

 /**
  *  Gets the data from the given column name, as an array of bytes.
  *  @param columnName Name of the column, which need to be retrieved
  *  @exception SQLException Thrown, when an error occurs while retrieving values.
  *
 */
 public byte[] getBytes(String columnName)
  	throws SQLException
 {
 	return getBytes(getColumnIndex(columnName));
	}

 /**
  *  Gets the data from the given column ID, as a CharacterStream object.
  *  @param columnIndex Column ID, which need to be retrieved
  *  @exception SQLException Thje trhown, when an error occurs while retrieving values
  *
 */
 public synchronized	java.io.Reader getCharacterStream(int columnIndex)throws SQLException
 	{
 		try
 		{
 			// The whole stream is read into memory first. Each byte becomes one char with no
 			// charset decoding, so the two UTF-8 bytes of a non-ASCII letter come back as two
 			// chars.
 			java.io.InputStream data = getAsciiStream(columnIndex);
 			// If the column holds an InputStream, getStream returns that same object, so this read
 			// exhausts it for later calls.
 			if(data==null)
 				return null;
 			StringBuffer strBuffer= new StringBuffer();
 			int temp=0;
 			do{
 				temp=data.read();
 				if(temp!=-1)
 					strBuffer.append((char)temp);
 			}while(temp!=-1);
 			char[] tempData= new char[strBuffer.length()];
 			strBuffer.getChars(0,strBuffer.length(),tempData,0);
 			return new java.io.CharArrayReader(tempData);
 		}
 		catch(java.io.IOException err)
 		{
 			throw new SQLException("Error: could not read from the stream");
 		}
 	}

 /**
  *  Gets the data from the given column name, as a CharacterStream object.
  *  @param columnName Name of the column, which need to be retrieved
  *  @exception SQLException Thje trhown, when an error occurs while retrieving values
  *
 */
 public java.io.Reader getCharacterStream(String columnName)
 	throws SQLException
 {
 	return getCharacterStream(getColumnIndex(columnName));
 }

/**
 *  Retrieves the data from the given column ID, as a Clob object.
 *  @param columnIndex Column ID, which need to be retrieved
 *  @exception SQLException Thje trhown, when an error occurs while retrieving values
 *
*/
 public Clob getClob(int columnIndex)
 	throws SQLException
 {
 	return (Clob)getObject(columnIndex);
 }

/**
 *  Retrieves the data from the given column name, as a Clob object.
 *  @param columnName Name of the column, which need to be retrieved
 *  @exception SQLException Thje trhown, when an error occurs while retrieving values
 *
*/
 public Clob getClob(String columnName)
 	throws SQLException
 {
 	return getClob(getColumnIndex(columnName));
  }

	/**
	 * m_metaData keeps names as m_rowsetMetaData reported them, and they are compared ignoring
	 * case. For duplicate names the first match wins, and the result is one-based.
	 */
	private final int getColumnIndex(String columnName) throws SQLException
 { 
    columnName = columnName.toUpperCase();//converted into the upper case

    int colIndex;
    for(colIndex =0;colIndex<m_metaData.length;colIndex++)
    {
      if(columnName.equalsIgnoreCase(m_metaData[colIndex]))
        break;
    }
    if(colIndex>=m_metaData.length)
      throw new SQLException("Invalid column name: "+columnName);
    return colIndex+1;
 }

	/**
 	 *  Retrieves the name of the command used to populate this RowSet object.
 	 *  @return The command used to populate this RowSet object
	*/
	public String getCommand()
	{
		return m_command;
	}

	/**
 	 *  Retrieves the concurrency type of this RowSet object.
 	 *  @return The concurrency type
	*/
	public int getConcurrency() throws SQLException
 {
		return m_concurrency;
	}

	/**
	 *  Retrievrd the Connection object used to populate this RowSet object. If the
	 *  RowSet associated one, that connection object is passed, else returns the
	 *  connection object used during the last call of execute.
	 *  @return The connection object associated / used
	*/
	public Connection getConnection() throws SQLException
	{
		return m_connection;
	}

	/**
	 * This method provides access to the current row of this RowSet object.
	 * @return The current row
	 * @exception SQLException Thrown, when the cursor is not on a row.
	*/
	NvRow getCurrentRow() throws SQLException
	{
		// Deleted rows are returned like any other. Callers that must skip them check isRowDeleted
		// themselves.
		if(m_presentRow>=1&&m_presentRow<=m_rowCount)
			return (NvRow)(m_rows.elementAt(m_presentRow-1));
		else
			throw new SQLException("Operation with out calling next/previous");
  }

		/**
 	 * Retrieves the name of the SQL cursor used by this RowSet object.
 	 * Not supported, it always throws an exception.
 	 * @exception SQLException Always thrown.
 	 * @return No return value, because this method throws an exception
	*/
	public String getCursorName()	throws SQLException
	{
		throw new SQLException("Getting the cursor name is not supported.");
	}

	/**
	 *  Returns the logical name that idenfifies this RowSet object's data source.
	 *  @return the logical name
	*/
	public String getDataSource()	
	{
		return m_dataSource;
	}

	/**
	 * Returns the data source name.
	 * @see getDataSource
	 * @return Data source name
	*/
	public String getDataSourceName()
	{
		return m_dataSourceName;
	} 

	/**
	 * Gets the data from the column Id, as a Date object. Value stored in Java is not really
	 * date format. So, we are converting that to getTimestamp and getting year, month, date,
	 * and time from that object.
	 * @param columnId Column ID, which need to retrieved.
	 * @exception SQLException Thrown, when an error occurs while retrieving values.
	 * @see getTimestamp
	 * @see getTime
	 * @return Data from the column ID, as a Date object.
	*/
	public Date getDate(int columnId) throws SQLException
 {
 		// The column must hold a Date or a Timestamp, or ClassCastException follows. The deprecated
 		// accessors give year-1900 and a zero-based month, which the deprecated Date constructor
 		// takes in the same form, so they pass straight through. The time of day is dropped and
 		// the Calendar argument is never used.
 		java.util.Date dateValue = (java.util.Date)getObject(columnId);
 		return (dateValue==null)?(null):(new Date((dateValue.getYear()),dateValue.getMonth(),dateValue.getDate()));
	}

		/**
	 * Retrieves the data from the column ID, as a Date object. It is same as getTimestamp.
	 * Since the data retrieved is all about timestamp (Does not differentiate between Time, Date,
	 * or Timestamp), this method does not involve in using the second parameter.
	 * @param columnId Column ID, which need to retrieved.
	 * @exception SQLException Thrown, when an error occurs while retrieving values.
	 * @see getTimestamp
	 * @return Data from the column ID, as a Date object.
	*/
	public Date getDate(int columnId, Calendar calendar) throws SQLException
 {
 		java.util.Date dateValue = (java.util.Date)getObject(columnId);
 		return (dateValue==null)?(null):(new Date((dateValue.getYear()),dateValue.getMonth(),dateValue.getDate()));
 	}

	/**
	 * Retrieves the data from the column name, as a Date object. It is same as getTimestamp.
	 * @param columnName Column name, which need to retrieved.
	 * @exception SQLException Thrown, when an error occurs while retrieving values.
	 * @see getTimestamp(int)
	 * @return Data from the column ID, as a Date object.
	*/
	public Date getDate(String columnName) throws SQLException
 {
 		return getDate(getColumnIndex(columnName));
	}

		/**
	 * Retrieves the data from the column name, as a Date object. It is same as getTimestamp.
	 * @param columnName Column name, which need to retrieved.
	 * @exception SQLException Thrown, when an error occurs while retrieving values.
	 * @see getTimestamp
	 * @return Data from the column ID, as a Date object.
	*/
	public Date getDate(String columnName, Calendar cal) throws SQLException
 {
 		return getDate(getColumnIndex(columnName),cal);
 	}

	/**
	 * Retrieves the data from the column ID, as a primitive double.
	 * @param columnId Column ID, which need to retrieved.
	 * @exception SQLException Thrown, when an error occurs while retrieving values.
	 * @see getObject
	 * @return Data from the column ID, as a primitive double.
	*/
	public double getDouble(int columnId) throws SQLException
 {
 		Number dblValue = (Number)getObject(columnId);
 		return (dblValue==null)?(0.0):(dblValue.doubleValue());
 	} 

	/**
	 * Retrieves the data from the column name, as a primitive double.
	 * @param columnName Column name, which need to retrieved.
	 * @exception SQLException Thrown, when an error occurs while retrieving values.
	 * @see getDouble(int)
	 * @return Data from the column name, as a primitive double.
	*/
	public double getDouble(String columnName) throws SQLException
 {		
 		return getDouble(getColumnIndex(columnName));
	} 

	/**
	 * Returns the escape processing property.
	 * @return The escape processing property.
	*/
	public boolean getEscapeProcessing() throws SQLException
	{
		return m_escapeProcessing;
	}	

	/**
	 * Returns the value of the property, which was set using setFetchDirection.
	 * @see setFetchDirection
	 * @return The value that was set using setFetchDirection.
	*/
	public int getFetchDirection() throws SQLException
	{
		return m_fetchDirection;
	} 

	/**
	 * Returns the value of the fetch size.
	 * @return The value of fetch size.
	*/
	public int getFetchSize() throws SQLException
	{
		return m_fetchSize;
 }  

 /**
  * Retrieves the data from the column ID, as a float value.
  * @param columnId Column ID, which has to be retrieved.
  * @return Data from the column ID, as a float value.
  * @exception SQLException Thrown, when an error occurs while retrieving data.
  * @see getObject
  */
 public float getFloat(int columnId) throws SQLException
 {
  Number value = (Number)getObject(columnId);
  return (value==null)?((float)0.0):value.floatValue();
 }

 /**
  * Retrieves the data from the column name, as a float value.
  * @param columnName Column name, which has to be retrieved.
  * @return Data from the column name, as a float value.
  * @exception SQLException Thrown, when an error occurs while retrieving data.
  * @see getFloat(int)
  */
 public float getFloat(String columnName) throws SQLException
 {
  return getFloat(getColumnIndex(columnName));
 }

 /**
  * Retrieves the data from the column ID, as an int value.
  * @param columnId Column ID that has to be retrieved.
  * @return Data from the column ID, as an int value.
  * @exception SQLException Thrown, when an error occurs while retrieving data.
  * @see getObject
  */
 public int getInt(int columnId) throws SQLException
 {
  // Any Number is accepted and narrowed as Java does: a Long of 2^32+1 gives 1. SQL NULL gives 0.
  Number value = (Number)getObject(columnId);
  return (value==null)?0:value.intValue();
 }

 /**
  * Retrieves the data from the column name, as an int value.
  * @param columnName Column name, that has to be retrieved.
  * @return Data from the column name, as an int value.
  * @exception SQLException Thrown, when an error occurs while retrieving data.
  * @see getInt(int)
  */
 public int getInt(String columnName) throws SQLException
 {
 	return getInt(getColumnIndex(columnName));
 }

 /**
  * Retrieves the data from the column ID, as a long value.
	 * @param columnId Column ID, which has to be retrieved.
	 * @return Data from the column ID, as a long value.
  * @exception SQLException Thrown, when an error occurs while retrieving data.
  * @see getObject
  */
 public long getLong(int columnId) throws SQLException
 {
  Number value = (Number)getObject(columnId);
  return (value==null)?0:value.longValue();
 }

 /**
  * Retrieves the data from the column name, as a long value.
  * @param columnName Column name, which has to be retrieved.
  * @return Data from the column name, as a long value.
  * @exception SQLException Thrown, when an error occurs while retrieving data.
  * @see getLong(int)
  */
 public long getLong(String columnName) throws SQLException
 {
  return getLong(getColumnIndex(columnName));
 }

 /**
  * Retrieves the maximum number of Bytes we can retrieve for any column
  * value.
  * @return The maximum number of Bytes that will retrieved for any column
  * value.
  */
 public int getMaxFieldSize() throws SQLException
 {
  return m_maxFieldSize;
 }

 /**
  * Retrieves the maximum number of rows that extract from data source to the
  * RowSet object.
  * @return The number of rows that extracted.
  */
 public int getMaxRows() throws SQLException
 {
  return m_maxRows;
 }

 /**
  * Retrieves the Meta data information of the RowSet object.
  * @return The Metadata information of the RowSet object.
  */
 public ResultSetMetaData getMetaData () throws SQLException
 {
  return m_rowsetMetaData;
 }

 /**
  * Retrieves the data from the column ID, as an Object. The modified value is
  * returned if the column was updated. It is not converted into a JAVA type.
  * @param columnIndex Column ID, that has to be retrieved.
  * @return Data from the column ID, as an Object.
  * @exception SQLException Thrown, when an error occurs while retrieving data.
  */
 public synchronized Object getObject(int columnIndex) throws SQLException
 {
  Object obj = null;
  // Reads always come from the row under the cursor, never from the row built after
  // moveToInsertRow. Once a column has been updated, its modified value is returned, even before
  // updateRow.
  if(!isUpdated(columnIndex))
   obj = getCurrentRow().getColumn(columnIndex);
  else
   obj = getCurrentRow().getModifiedColumn(columnIndex);
  // Every typed getter goes through here, so wasNull reflects the last value read by any of them.
  m_previousColumnWasNull = (obj == null)?true:false;
  return obj;
 }

 /**
  * Retrieves the data from the column ID, as an Object. Map is ignored.
  * It is not converted into a JAVA type
  * @param column Column ID, that has to be retrieved.
  * @param map The MAP to be used.
  * @return Data from the column ID, as an Object.
  * @exception SQLException Thrown, when an error occurs while retrieving data.
  */
 public Object getObject(int column, Map map) throws SQLException
 {
  return getObject(column);
 }

 /**
  * Retrieves the data from the column name, as an Object.
  * It is not converted into a JAVA type
  * @param columnName Column name, that has to be retrieved.
  * @return Data from the column name, as an Object.
  * @exception SQLException Thrown, when an error occurs while retrieving data.
  */
 public synchronized Object getObject(String columnName) throws SQLException
 {
 	return getObject(getColumnIndex(columnName));
 }

 /**
  * Retrieves the data from the column name as an Object. Map is ignored.
  * It is not converted into a JAVA type
  * @param columnName Column name, that has to be retrieved.
  * @param map The MAP to be used.
  * @return Data from the column ID, as an Object.
  * @exception SQLException Thrown, when an error occurs while retrieving data.
  */
 public Object getObject(String columnName, Map map) throws SQLException
 {
 	return getObject(getColumnIndex(columnName),map);
 }

 /**
  * Gets a new RowSet of the schema same as this source RowSet, holding the
  * original values of the rows of this RowSet.
  * @return The original data as a ResultSet
  * @exception SQLException Thrown, when an error occurs while accessing database.
  */
 public ResultSet getOriginal() throws SQLException
 {
  //Re-creating a new RowSet with this rowset name description.
  NvCachedRowSet origRowSet = new NvCachedRowSet();
  // The new row set shares this one's metadata object. It gets one row per cached row, deleted and
  // inserted ones included, built from the original values. It has no reader or writer, so
  // acceptChanges on it only runs setOriginal.
  origRowSet.m_rows = new Vector();
  origRowSet.m_rowsetMetaData = m_rowsetMetaData;
  origRowSet.m_rowCount = m_rowCount;
  origRowSet.m_colCount = m_colCount;
  origRowSet.m_metaData = m_metaData;
  origRowSet.m_presentRow = 0;
  origRowSet.setReader(null);
  origRowSet.setWriter(null);
  int colCount = m_rowsetMetaData.getColumnCount();
  NvRow row = null;
  Iterator it = m_rows.iterator();
  while(it.hasNext())
  {
   row = new NvRow(colCount,((NvRow)it.next()).getOriginalRow());
   origRowSet.m_rows.add(row);
  }
  return origRowSet;
 }

 /**
  * Gets a new RowSet of the schema same as this source RowSet, holding the
  * original values of the current row.
  * @return The original current row as a ResultSet
  * @exception SQLException Thrown, when an error occurs while getting data.
  */
 public ResultSet getOriginalRow() throws SQLException
 {
  NvCachedRowSet origRowSet = new NvCachedRowSet();
  origRowSet.m_rows = new Vector();
  origRowSet.m_rowsetMetaData = m_rowsetMetaData;
  origRowSet.m_rowCount = 1;
  origRowSet.m_colCount = m_colCount;
  origRowSet.m_metaData = m_metaData;
  // The cursor starts before the only row, so call next before reading. m_colCount and the column
  // names are copied so index and name lookups work.
  origRowSet.m_presentRow = 0;
  origRowSet.setReader(null);
  origRowSet.setWriter(null);
  NvRow row = new
   NvRow(m_rowsetMetaData.getColumnCount(),getCurrentRow().getOriginalRow());
  origRowSet.m_rows.add(row);
  return origRowSet;
 }

 /**
  * Returns the values of the parameters, which are stored inside a Vector.
  * @return The parameter values.
  */
 public Object[] getParams() throws SQLException
 {
  // A new array on each call. Bundles stored by the setters: {stream, length, marker} for the
  // three stream setters, {reader, length} for setCharacterStream, and {value, Calendar} for date,
  // time and timestamp with a Calendar. setObject stores {value, type} or {value, type, scale},
  // and setNull with a type name stores {type, name}. setNull without a name stores a bare null.
  return m_param.toArray();
 }

 /**
   *  Returns the password used for getting a new connection.
   *  @return The password used for gettig a new connection.
 */
 public String getPassword()
 {
  return m_password;
 }

 /**
  * Retrieves the chosen maximum limit for query execution timeout.
  * @return Value of the limit for the maximum query execution timeout.
  */
 public int getQueryTimeout() throws SQLException
 {
  return m_queryTimeout;
 }

 /**
  * Gets the current Reader, associated to the RowSet.
  * @return The current reader associated to the RowSet object.
  */
 public RowSetReader getReader()
 {
  return m_reader;
 } 

 /**
   *  Gets the REF(<structured-type>) value from the given column ID.
   *  @param columnIndex Column ID, which need to retrieved.
   *  @exception SQLException Thrown, when an error occurs while retrieving values.
   *  @see getObject
   *  @return Data from the column ID,
 */
 public Ref getRef(int columnIndex) throws SQLException
 {
   return (Ref)getObject(columnIndex);
 }

 /**
   *  Gets the REF(<structured-type>) value from the given column name.
   *  @param name Column name, which need to retrieved.
   *  @exception SQLException Thrown, when an error occurs while retrieving values.
   *  @see getRef(int)
   *  @return Data from the column ID,
 */
 public Ref getRef(String name)
 	throws SQLException
 {
 	return getRef(getColumnIndex(name));
 }

/**
 *  Retrieves the present row number of a RowSet object.
 *  @return Present row number.
*/
 public int getRow()	throws SQLException
 {
   // After the last row this reports m_rowCount, not 0: with 5 rows and the cursor at 6 the result
   // is 5. Before the first row it is 0.
   if(m_presentRow>m_rowCount)
    return m_rowCount;
   else
    return m_presentRow;
 }

 /**
   *  Gets the data from the column ID, as a short value.
   *  @param columnIndex Column ID, which need to retrieved.
   *  @exception SQLException Thrown, when an error occurs while retrieving values.
   *  @see getObject
   *  @return Data from the column ID, as a short value.
*/
 public short getShort(int columnIndex) throws SQLException
 {
   // Any Number is accepted and narrowed as Java does: 70000 gives 4464 (70000-65536). SQL NULL
   // gives 0, so use wasNull to tell the two apart.
   Number number = (Number)getObject(columnIndex);
   return (number==null)?0:number.shortValue();
 }

 /**
   *  Gets the data from the column name, as a short value.
   *  @param name Column name, which need to retrieved.
   *  @exception SQLException Thrown, when an error occurs while retrieving values.
   *  @see getShort(int)
   *  @return Data from the column ID, as a short value.
*/
 public short getShort(String name)	throws SQLException
 {
  return getShort(getColumnIndex(name));
 }

 /**
   *  Retrieves whether the RowSet object shows the deleted rows.
   *  @return true, if rowset shows the deleted rows.
 */
 public boolean getShowDeleted()
 {
  return m_showDeleted;
 }

 /**
   *  Retrieves the Statement object used to create this RowSet object.
   *  @return Statement object used as a source to get data, retrieved from the
   *  associated ResultSet object. Connection object has to be available,
   *  so that a Statement object could retrieved from a ResultSet.
   *  @exception SQLException
 */
 public Statement getStatement() throws SQLException
 {
  // Needs the ResultSet kept by populate and a connection that is still open. After release or
  // deserialization it throws.
  if(m_connection==null || m_connection.isClosed())
   throw new SQLException("Connection not open");
  if(m_resultSet==null)
   throw new SQLException("ResultSet not open");
  return m_resultSet.getStatement();
 }

 //Returns stream object  
 private synchronized InputStream getStream(int pos) throws SQLException
  {
   // A String is turned into bytes with the platform default charset. For String and byte[] a
   // fresh stream is made on every call. A stored InputStream is handed out as is, so it can be
   // read only once across all calls.
   Object obj = getObject(pos);
   if(obj==null)
    return null;
   else if(obj instanceof InputStream)
    return (InputStream)obj;
   else if(obj instanceof String)
    return new ByteArrayInputStream(((String)obj).getBytes());
   else if(obj instanceof byte[])
    return new ByteArrayInputStream((byte[])obj);
   else
    throw new SQLException ("Could not convert the column into a stream type");
  }


  /**
   *   Gets the data from the column ID, as a String object.
   *   @param position Column ID, which need to retrieved.
   *   @exception SQLException Thrown, when an error occurs while retrieving values.
   *   @see getObject
   *   @return Data from the column ID, as a String object.
*/
  public String getString(int position) throws SQLException
  {
   Object value = getObject(position);
   return (value==null)?null:value.toString();
  }

  /**
   *   Gets the data from the column name, as a String object.
   *   @param columnName Column name, which need to retrieved.
   *   @exception SQLException Thrown, when an error occurs while retrieving values.
   *   @see getString(int)
   *   @return Data from the column ID, as a String object.
*/
  public String getString(String columnName)throws SQLException
  {
   return getString(getColumnIndex(columnName));
  }

  /**
   *   Gets the data from the column ID, as a Time object. Value stored in
   *   Java is not really date format. So we are converting that to getTimestamp
   *   and getting hours, minutes, and seconds from the timestamp.
   *   @param columnId Column ID, which need to retrieved.
   *   @exception SQLException
   *   @see getObject
   *   @see getTimestamp
   *   @see getDate
   *   @return Date value from the column ID, as a Time object.
*/
  public Time getTime(int columnId) throws SQLException
   {
    // Only hour, minute and second of the Time or Timestamp are kept. The date part of the result
    // is the epoch day, and fractional seconds and the Calendar are dropped.
    java.util.Date value = (java.util.Date)getObject(columnId);
    return(value==null)?(null):(new Time(value.getHours(),value.getMinutes(),value.getSeconds()));
   }

  /**
   * Retrieves the data from the column ID, as a Time object. Value stored in
   * Java is not really date format. So we are converting that to getTimestamp
   * and getting hours, minutes, and seconds from the timestamp. This method
   * does not use the second parameter.
   * @param position Column ID, which need to retrieved.
   * @exception SQLException Thrown, when an error occurs while retrieving values.
   * @see getObject
   * @see getTimestamp
   * @see getDate
   * @return Date value from the column ID, as a Time object.
  */
   
  public Time getTime(int position, Calendar cal) throws SQLException
  {
   java.util.Date value = (java.util.Date)getObject(position);
   return(value==null)?(null):(new Time(value.getHours(),value.getMinutes(),value.getSeconds()));
  }

  /**
   * Retrieves the data from the column name, as a Time object. Value stored
   * in Java is not really date format. So we are converting that to getTimestamp
   * and getting hours, minutes, and seconds from the timestamp.
   * @param columnName Column name, which need to retrieved.
   * @exception SQLException Thrown, when an error occurs while retrieving values.
   * @see getObject
   * @see getTimestamp
   * @see getDate
   * @return Date value from the column ID, as a Time object.
  */
  public Time getTime(String columnName) throws SQLException
  {
   return getTime(getColumnIndex(columnName));
  }

  /**
   * Retrieves the data from the column name, as a Time object. Value stored
   * in Java is not really date format. So we are converting that to getTimestamp
   * and getting hours, minutes, and seconds from the timestamp. This method
   * does not use the second parameter.
   * @param columnName Column name, which need to retrieved.
   * @exception SQLException Thrown, when an error occurs while retrieving values.
   * @see getObject
   * @see getTimestamp
   * @see getDate
   * @return Date value from the column ID, as a Time object.
  */
  public Time getTime(String columnName, Calendar cal) throws SQLException
  {
   return getTime(getColumnIndex(columnName),cal);
  }

  //For getting TimeStamp object
  public Timestamp getTimestamp(int position) throws SQLException
  {
   return (Timestamp)getObject(position);
  }

  //For getting TimeStamp object
  public Timestamp getTimestamp(int position, Calendar cal)throws SQLException
  {
   // The Calendar is not applied; the stored Timestamp is returned as is.
   return (Timestamp)getObject(position);
  }

  //For getting timestamp object for column name
  public Timestamp getTimestamp(String columnName)
   throws SQLException
   {
    return getTimestamp(getColumnIndex(columnName));
   }

   public Timestamp getTimestamp(String columnName, Calendar cal)
    throws SQLException
   {
   return getTimestamp(getColumnIndex(columnName),cal);
  }

  //Returns the transaction isolation value
  public int getTransactionIsolation()
  {
   return m_transactionIsolation; 
  }

  //Returns the RowSet type
  public int getType() throws SQLException
  {
   return m_type;
  }

  //Returns typemap object
  public Map getTypeMap() throws SQLException
  {
   return m_typeMap;
  }

  /*
  * Retrieves the data from the column ID, as a stream.
  * @param columnId Column ID, which need to retrieved.
  * @exception SQLException Thrown, when an error occurs while retrieving values.
  * @see getAsciiStream
*/
  public java.io.InputStream getUnicodeStream(int columnId) throws SQLException
   {
   	return getStream(columnId);
  }

  /**
   * Retrieves the data from the column name, as a stream.
   * @param columnName Column name, which need to retrieved.
   * @exception SQLException Thrown, when an error occurs while retrieving values.
   * @see getAsciiStream(int)
*/
  public java.io.InputStream getUnicodeStream(String columnName)
  throws SQLException
  {
   return getUnicodeStream(getColumnIndex(columnName));
  }

  /**
   * The JDBC Url, to be used while creating the connection.
   * @return String URL.
*/
  public String getUrl()
  {
   return m_url;
  }

  /*
   * This function is not supported, and always returns null.
   */
  public URL getURL(int column)
  {
   return null;
  }

  /*
   * This function is not supported, and always returns null.
*/
  public URL getURL(String columnName)
  {
   return null;
  }

  /**
   * Username used for getting a new connection.
   * @return username string.
*/
  public String getUsername()
  {
   return m_username;
  }

  /*
   * Provides the first warning reported from the RowSet object.
   * Subsequent warnings will be the chain of this object.
   * @return First warning from RowSet object.
   */
  public SQLWarning getWarnings() throws SQLException
  {
   // The head is always an empty SQLWarning. Cancellation warnings from cursor moves follow it
   // through getNextWarning.
   return m_sqlWarning;
  }

  /**
   * Method to know the active writer associated to the RowSet object.
   * @return The writer associated to the RowSet object.
 */
  public RowSetWriter getWriter()
  {
   return m_writer;
  }

  /**
   * To insert the current row that is set using the moveToInsertRow method
   * @exception SQLException Thrown, when insertion fails.
   */
  public void insertRow() throws SQLException
  {
   //all columns should have been populated.
   if(!m_insertRowFlag)
    throw new SQLException("Current row not inserted/updated.");
   if(!m_insertRow.isRowFullyPopulated())
    throw new SQLException("All the columns of the row are not set");
   m_insertRow.insertRow();
   
   //Inserting the component into vector
   m_rows.insertElementAt(m_insertRow, m_insertRowPosition-1);
   // With the cursor on row 2, the new row went to index 2 and is now row 3; the cursor stays on
   // row 2. A cursor move between moveToInsertRow and this call cancels the insert, and this
   // method then throws.
   m_insertRowFlag=false;
   m_rowCount++;  
   notifyRowChanged();
   notifyRowSetModified();
  }

  /**
   * Useful to check whether this RowSet is after last row or not.
   * @return True, if this RowSet is after last row.
   */
  public boolean isAfterLast() throws SQLException
  {
   // False on an empty row set even at position 1, and isBeforeFirst is likewise false at 0. So
   // updateObject on an empty row set gets past its check and fails in getCurrentRow instead.
   return (m_rowCount>0) && (m_presentRow == (m_rowCount+1))?true:false;
  }

  /**
   * Useful to find whether this RowSet is before first row or not.
   * @return True, if this RowSet is before first row.
   */
  public boolean isBeforeFirst() throws SQLException
  {
   return m_rowCount>0 && m_presentRow==0?true:false;
  }

  /**
   * Useful to find whether this RowSet is in first row or not.
   * @return True, if RowSet is in the first row.
   */
  public boolean isFirst() throws SQLException
  {
   return m_presentRow==1?true:false;
  }

  /**
   * Find whether this RowSet is in last row or not.
   * @return True, if this RowSet is in the last row.
   */
  public boolean isLast() throws SQLException
  {
   return m_presentRow==m_rowCount?true:false;
  }

  /**
   * Retrieves the ReadOnly property of the RowSet object.
   * @return The ReadOnly property of the RowSet object.
   */
  public boolean isReadOnly()
  {
   return m_readOnly;
  }
 /**
  * Check the updedation of the column
  * @param columnIndex row column index
  * @exception SQLException Throwed if the index is out of limits.
  */
 private final boolean isUpdated(int columnIndex) throws SQLException
 {
  // The range is checked against m_colCount, which stays -1 until populate, so every column index
  // is rejected before then.
  if(columnIndex <1||columnIndex >m_colCount)
   throw new SQLException("Invalid index : "+columnIndex);
  else
   return getCurrentRow().isColumnChanged(columnIndex);
 }

 /**
  * Moves to the last row.
  * @return Returns true for success operation, else returns false.
  */
 public boolean last()throws SQLException
 {
  // With no rows, the cursor goes to 0, before the first row, and false is returned.
  m_bIsAbsolute = false;
  return absolute(-1);
 }

 /**
  * Makes the row original: clears the inserted flag and moves the modified
  * values to the original ones.
  * @param row NvRow to be made original
  */
 private void makeRowOriginal(NvRow row)
 {
  // Deleted rows are left to the caller; setOriginal removes them after this.
  if(row.isRowInserted())
   row.setInsertedFlag(false);
  if(row.isRowUpdated())
   row.moveCurrentToOrig();
 }

 /**
  * Move the cursor to corrent row.
  * The insert and update states are cleared and the present row is set as
  * current row.
 */
 public void moveToCurrentRow() throws SQLException
 {
  // Both flags are cleared before absolute runs, so its cursor notification neither cancels
  // anything nor adds a warning. Values already written into the row with updateObject are not
  // undone here.
  m_insertRowFlag=false;
  m_updateRowFlag=false;
  m_bIsAbsolute = false;
  // m_bIsAbsolute is cleared above so a cursor at 0 stays before the first row instead of
  // throwing.
  absolute(m_presentRow);
 }

 /**
  * To let the NvCachedRowSet object exist an insert row.
 */
 public void moveToInsertRow() throws SQLException
 {
  // A fresh row is made on each call, so an unfinished insert row is discarded. Positions: with
  // the cursor on 2 the result is 3, before the first row it is 1, and after the last of 5 rows
  // (cursor 6) it is 6, an append.
  m_insertRow = new NvRow(m_colCount, true);
  m_insertRowFlag=true;
  if(isAfterLast())
   m_insertRowPosition = m_presentRow;
  else
   m_insertRowPosition = m_presentRow+1;
 }

 /**
  * Move to next row in the right way.
  * @return True, if the next is exist. Or, returns false.
  */
 public boolean next()throws SQLException
 {
  // Never populated, so there is nothing to move over.
  if(m_rowCount < 0)
   return false;
  // With FETCH_REVERSE, next walks toward row 1 and previous toward the end. FETCH_UNKNOWN behaves
  // like FETCH_FORWARD.
  if(m_fetchDirection == ResultSet.FETCH_FORWARD ||m_fetchDirection==ResultSet.FETCH_UNKNOWN) 
  {
   if((m_presentRow+1) <= m_rowCount)
   {
    m_presentRow++;
    // Deleted rows are skipped by recursing once per consecutive deleted row. Listeners hear only
    // about the row finally reached.
    if(!m_showDeleted && getCurrentRow().isRowDeleted())
     return next(); 
    else
    {
     notifyCursorMovement();
     return true;
    }
   } else
   {
    // Past the end the cursor rests after the last row, and listeners are not notified.
    m_presentRow = m_rowCount+1;
    return false;
   }
  } else if(m_fetchDirection == ResultSet.FETCH_REVERSE)
  {
   if((m_presentRow-1)>0)
   {
    m_presentRow--;
    if(!m_showDeleted && getCurrentRow().isRowDeleted())
     return next(); 
    else
    {
     notifyCursorMovement();
     return true;                        
    }
   }
   else
   {
    m_presentRow = 0;
    return false;
   }
  } else
   return false;
 }

	/**
	Notifies that the cursor has been moved to all the registered listeners in
	the Vector.
	*/
  private final synchronized void notifyCursorMovement()
  {
   // Called after the cursor has moved, so listeners see the new position. Any move through next,
   // previous or absolute drops a pending insert and any update not yet committed with updateRow.
   // It also chains a warning behind m_sqlWarning.
   if(m_insertRowFlag) 
   {
    m_insertRowFlag = false;
    m_insertRow.setRowUpdated(false);
    m_sqlWarning.setNextWarning
     (new SQLWarning("Cancelling insertion, due to cursor movement."));
   } else if(m_updateRowFlag)
   {
    // getCurrentRow works only on the cursor, so the cursor is pointed at the updated row for
    // this call and put back right after, also when that row is gone.
    int present = m_presentRow;
    try
    {
     m_updateRowFlag=false;                                
     m_presentRow = m_updateRowPosition;
     getCurrentRow().setRowUpdated(false);
     m_sqlWarning.setNextWarning
      (new SQLWarning("Cancelling all updates, due to cursor movement."));
    }catch(SQLException e){}
    finally
    {
     m_presentRow = present;
    }
   }
   // Listeners run synchronously in registration order. An exception from one propagates out of
   // the cursor move, and the later listeners are not called.
   int size = m_listener.size();
   if(size>0)
    for(int count=0;count<size;count++)
     ((RowSetListener)m_listener.elementAt(count)).cursorMoved(m_rowsetEvent);
   else
    return;
  }

	/**
	* Notifies that the row has been changed to all the registered listeners in
	* the Vector.
	*/
  private final void notifyRowChanged()
  {
   int size = m_listener.size();
   if(size>0)
    for(int count=0;count<size;count++)
     ((RowSetListener)m_listener.elementAt(count)).rowChanged(m_rowsetEvent);
   else
    return;
  }
     
	/**
	Notifies that the Rowset has been modified to all the registered listeners
	in the Vector.
	*/
  private final void notifyRowSetModified()
  {
   int size = m_listener.size();
   if(size>0)
    for(int count=0;count<size;count++)
     ((RowSetListener)m_listener.elementAt(count)).rowSetChanged(m_rowsetEvent);
   else
    return;
  }
     
	/**
	Notifies that the row has been updated to all the registered listeners
	in the Vector.
	*/
  private final void notifyUpdateListeners()
  {
   // Sends rowChanged, once per listener for each updateRow.
   int size = m_listener.size();
   if(size>0)
    for(int count=0;count<size;count++)
     ((RowSetListener)m_listener.elementAt(count)).rowChanged(m_rowsetEvent);
   else
    return;
  }

 /**
  * Fills the data from ResultSet to RowSet Object.
  * @param rs from where the cached row set object will be populated.
  * @exception SQLException thrown, when reading the ResultSet fails.
  */
 public synchronized void populate(ResultSet rs) throws SQLException
 {
  // Starts with room for 50 rows and grows by 10. The cursor is not reset here; a new instance
  // starts before the first row.
  m_rows = new Vector(50,10);
  // Column names are cached once so name lookups do not go back to the metadata.
  m_rowsetMetaData = new NvRowSetMetaData(rs.getMetaData());
  m_metaData = new String[m_colCount = m_rowsetMetaData.getColumnCount()];
  for(int count=0;count<m_colCount;count++)
   m_metaData[count] = m_rowsetMetaData.getColumnName(count+1);
  // Statement and connection settings are taken before any row is read. populateInit needs
  // rs.getStatement() to return a statement that has a connection.
  populateInit(rs);
  // Counted from 0 rather than left at -1, so an empty result gives an empty but usable row set.
  m_rowCount = 0;
  NvRow row = null;       
  Object dataObject =  null;
  while(rs.next())
  {
   row = new NvRow(m_colCount);
   for(int count=1;count<=m_colCount;count++)
   {
    dataObject =  null;
    try
    {
     // The row set's type map is passed on so user-defined types are mapped as configured.
     dataObject = rs.getObject(count,m_typeMap);
    }
    catch(Exception ex)
    {
     // Ignore 'the type map is not available' exception. There are 
     // drivers that does not support the 'map' parameter.
     dataObject = rs.getObject(count);
    }
    catch(AbstractMethodError ame) 
    {
     // This error can occur for drivers that is comply with the JDBC API version 1.
     // In order to support also this case we try to get the object without the 'map'
     // parameter.
     dataObject = rs.getObject(count);
    }
    // LOB values are cached wrapped in NvSerialClob and NvSerialBlob rather than as the driver's
    // objects.
    if(dataObject instanceof Clob)
    {
     row.setColumnValue(count,new NvSerialClob((Clob)dataObject));
    }
    else if(dataObject instanceof Blob)
    {
     row.setColumnValue(count,new NvSerialBlob((Blob)dataObject));
    }
    else if(dataObject instanceof ResultSet)
    {
     // A nested ResultSet becomes its own cached row set, filled with the default empty type map.
     // The driver's result set is closed once it has been copied.
     NvCachedRowSet crs = new NvCachedRowSet();
     crs.populate((ResultSet)dataObject);
	        row.setColumnValue(count,crs);
     ((ResultSet)dataObject).close();
    }
    else 
    {
     row.setColumnValue(count,dataObject);
    }
   }
   m_rows.add(row);
   m_rowCount++;
  }
  // Listeners hear once, after all rows are read, not once per row.
  notifyRowSetModified();
 }

 /**
  * Takes the statement and connection properties from the given ResultSet.
  */
 private final void populateInit(ResultSet rs) throws SQLException
 {
  // Kept for getStatement; this class never closes it.
  m_resultSet = rs;
  Statement tstatement = rs.getStatement();
  m_maxFieldSize = tstatement.getMaxFieldSize();
  m_maxRows = tstatement.getMaxRows();
  m_fetchSize = tstatement.getFetchSize();
  m_queryTimeout = tstatement.getQueryTimeout();
  m_connection = tstatement.getConnection();
  m_transactionIsolation = m_connection.getTransactionIsolation();
  DatabaseMetaData meta = m_connection.getMetaData();
  // URL and user name come from the connection's metadata. The password cannot be read back, so
  // m_password keeps whatever was set.
  m_url = meta.getURL();
  m_username = meta.getUserName();
 }

 /**
  * Move to previous row in the right way. Deleted rows are skipped unless
  * they are shown.
  * @return True, if the previous is exist. Or, returns false.
  */
 public boolean previous()throws SQLException
 {
  if(m_rowCount < 0)
   return false;
  // Mirror of next: with FETCH_REVERSE this steps toward the end.
  if(m_fetchDirection == ResultSet.FETCH_REVERSE)
  {
   if((m_presentRow+1)<=m_rowCount)
   {
    m_presentRow++;
    if(!m_showDeleted && getCurrentRow().isRowDeleted())
     return previous();
    else
    { 
     notifyCursorMovement();
     return true;
    }
   }else{
    m_presentRow = m_rowCount+1;
    return false;
   }
  }else if(m_fetchDirection == ResultSet.FETCH_FORWARD ||m_fetchDirection==ResultSet.FETCH_UNKNOWN)
  {
   if((m_presentRow-1)>0)
   {
    m_presentRow--;
    if(!m_showDeleted && getCurrentRow().isRowDeleted())
     return previous();
    else
    {
     notifyCursorMovement();
     return true; 
    }
   }
   else
   {
    m_presentRow = 0;
    return false;
   }                            
  }
  else
   return false;
 }

 /**
  * Only undoes pending column changes in the cached row; nothing is read from the data source. The
  * cursor must be on a row.
  */
 public void refreshRow() throws SQLException
 {
  //If updated, all of it's columns will be set as old value.
  NvRow row = getCurrentRow();
  if(row.isRowUpdated())
   row.cancelRowUpdates();
 }

 /**
  * On row 3 of 5, relative(-3) becomes absolute(0), which is before the first row because the flag
  * is cleared. relative(-5) is caught below, and relative(10) becomes absolute(13), after the last
  * row. Deleted rows are counted, not skipped.
  */
 public boolean relative(int rows) throws SQLException
 {
  m_bIsAbsolute = false;
  if(rows < 0 && (m_presentRow + rows) < 0)
  {
   m_presentRow = 0;
   return false;
  }
  return absolute(m_presentRow+rows);
 }

 /**
  * To clear all the data from the RowSet object and close the connection.
  * The RowSet object can be refilled by using populate(ResultSet).
  * @exception SQLException Thrown, when the connection can not be closed.
  */
 public void release() throws SQLException
 {
  m_rows = null;
  m_rows = new Vector();
  // Closes the connection however it was obtained: from populate, execute(con) or
  // acceptChanges(con). Metadata, parameters and listeners are kept.
  if((m_connection != null) && (!m_connection.isClosed()))
   m_connection.close();
  // Set to 0, not -1, so next and previous fail on bounds rather than on the no-data check.
  m_rowCount = 0;
  m_presentRow = 0;
 }

 /**
  * To unregister the Listener, if it is already registered.
  * @param listener The listener to be unregistered.
  */
 public void removeRowSetListener(RowSetListener listener)
 {
  // addRowSetListener keeps entries unique, so at most one element matches, and the index shift
  // after remove skips nothing that could match.
  for(int count=0;count<m_listener.size();count++)
   if(m_listener.elementAt(count).equals(listener))
    m_listener.remove(count);
 }

 public void restoreOriginal() throws SQLException
 {
  NvRow row = null;
  boolean anyRowChanged = false;
  // With rows [A, B inserted, C], B is removed at index 1 and count steps back, so C, now at index
  // 1, is examined next.
  for(int count=0;count<m_rowCount;count++)
  {
   row = (NvRow)m_rows.elementAt(count);
   // Marks are checked in this order and only one is cleared per row, so an updated row that is
   // also deleted stays deleted.
   if(row.isRowInserted())
   {
    m_rows.remove(count);
    m_rowCount--;
    count--;
    anyRowChanged = true;
   } else if(row.isRowUpdated()){
    row.setRowUpdated(false);
    anyRowChanged = true;
   } else if(row.isRowDeleted())
   {
    row.setRowDeleted(false);
    anyRowChanged=true;
   }
  }
  // Throws only after the loop, and only when no row carried a mark.
  if(!anyRowChanged)
   throw new SQLException("None of the rows are changed");
  // Listeners are not notified. The cursor goes back before the first row.
  m_presentRow = 0;
  System.gc();
 }

 /**
  * To check whether the current row is deleted. It first checks whether the
  * cursor is in current row or not. If not, it returns an exception.
  * @return True, if the row has been deleted.
 */
 public boolean rowDeleted() throws SQLException
 {
  return getCurrentRow().isRowDeleted();
 }

 /**
  * To check whether the current row is inserted. It first checks whether the
  * cursor is in current row or not. If not, it returns an exception.
  * @return True, if the row has been inserted.
  */
 public boolean rowInserted() throws SQLException
 {
  return getCurrentRow().isRowInserted();
 }

 /**
  * To check whether the current row is updated. It first checks whether the
  * cursor is in current row or not. If not, it returns an exception.
  * @return True, if the row has been updated.
  */
 public boolean rowUpdated() throws SQLException
 {
  return getCurrentRow().isRowUpdated();
 }
 
 /**
  * Sets an Array parameter.
  */
 public void setArray(int position, Array array) throws SQLException
 {
  checkParamIndex(position);
  m_param.add(position -1,array);
 } 

 /**
  * Sets an Ascii Stream parameter. The stream, the length and a marker of
  * the stream kind are stored together.
  * @param id Parameter index.
  * @param stream Input stream, which should set.
  * @param length Length of the stream.
  */
 public void setAsciiStream(int id, InputStream stream, int length)
 	throws SQLException
 {
  checkParamIndex(id);
  // 819 marks an ASCII stream
  m_param.add(id -1,new Object[]{stream,new Integer(length),new Integer(819)});
 } 
 
 /**
  * Sets a BigDecimal parameter into the vector, m_param.
  * @param id Parameter index.
  * @param number BigDecimal object, which should set.
  */
 public void setBigDecimal(int id, BigDecimal number)
 	throws SQLException
 {
  checkParamIndex(id);
  m_param.add(id -1,number);
 } 

 /**
  * Sets a Binary Stream parameter. The stream, the length and a marker of
  * the stream kind are stored together.
  * @param id Parameter index.
  * @param stream Input stream, which should set.
  * @param length Length of the stream.
  */
 public void setBinaryStream(int id, InputStream stream, int length)
 	throws SQLException
 {
  checkParamIndex(id);
  // 546 marks a binary stream
  m_param.add(id -1,new Object[]{stream,new Integer(length),new Integer(546)});
 }

 /**
  * Sets a Blob parameter.
  * @param id Parameter index.
  * @param blob Blob, which should set.
  */
 public void setBlob(int id, Blob blob)
 	throws SQLException
 {
  checkParamIndex(id);
  m_param.add(id -1,blob);
 }

 /**
  * Sets data into the vector, m_param, it first converts the data into
  * Boolean object. and sets to the vector
  * @param id Parameter index.
  * @param flag boolean data, which should set.
  */
 public void setBoolean(int id, boolean flag)
 	throws SQLException
 {
  checkParamIndex(id);
  m_param.add(id -1,new Boolean(flag));
 }



 /**
  * Sets data into the vector, m_param, it first converts the data into
  * Byte object. and sets to the vector
  * @param id Parameter index.
  * @param newByte byte data, which should set.
  */
 public void setByte(int id, byte newByte)
 	throws SQLException
 {
  checkParamIndex(id);
  m_param.add(id -1,new Byte(newByte));
 }

 /**
  * Sets a byte array into the vector, m_param.
  * @param id Parameter index.
  * @param array byte array, which should set.
  */
 public void setBytes(int id, byte[] array)
 	throws SQLException
 {
  checkParamIndex(id);
  m_param.add(id -1,array);
 }

 /**
  * Sets a Character Stream parameter. The reader and the length are stored
  * together.
  * @param id Parameter index.
  * @param reader Reader, which should set.
  * @param length Length of the reader.
  */
 public void setCharacterStream(int id, Reader reader, int length)
 	throws SQLException
 {
  checkParamIndex(id);
  m_param.add(id-1,new Object[]{reader,new Integer(length)});
 }

 /**
  * Sets a Clob parameter.
  * @param id Parameter index.
  * @param clob Clob, which should set.
  */
 public void setClob(int id, Clob clob)
 	throws SQLException
 {
  checkParamIndex(id);
  m_param.add(id -1,clob);
 }

 /**
  * Sets the value provided from the argument <code>cmd</code> for the
  * <code>command</code> property.
  *
  * @param cmd an SQL query command string that defines the SQL query used to get
  * data into the <code>RowSet</code> object; may be <code>null</code>
  */
 public void setCommand(String cmd) throws SQLException
 {
  m_command = cmd;
 }

 /**
  * Sets the concurrency type for this <code>RowSet</code> object to the given type.
  *
  * @param concurrency <code>ResultSet.CONCUR_UPDATABLE</code> or else
  *                <code>ResultSet.CONCUR_READ_ONLY</code>
  */
 public void setConcurrency(int concurrency) 
    throws SQLException
 {
   // Any other value throws and leaves the old setting.
   if(concurrency!=ResultSet.CONCUR_READ_ONLY && concurrency!=ResultSet.CONCUR_UPDATABLE)
     throw new SQLException("Invalid concurrancy mode");
	 m_concurrency = concurrency;
 }

 /**
  * Sets the data source property with the logical name that will be used to
  * create a connection.
  * @param name A logical name that identifies the data source for this
  * <code>RowSet</code> object;
  * 											typically an ODBC DSN
 */
 public void setDataSource(String name)
 {
	 // m_dataSource and m_dataSourceName are separate fields; setting one leaves the other as it
	 // was.
	 m_dataSource = name;
 }

 /**
  *  Sets the given String to the data source name here:
  *  @param name String to be set
 */
 public void setDataSourceName(String name) throws SQLException
 {
	 m_dataSourceName = name;
 }

 /**
  *  Puts Date data into the vector, m_param.
  *  @param id ID number goes with data.
  *  @param date Date to be set.
 */
 public void setDate(int id, Date date)	throws SQLException
 {
   checkParamIndex(id);
   m_param.add(id -1,date);
 }

     /**
      *  Puts Date data and the Calendar together into the vector, m_param.
      *  @param id ID number goes with data.
      *  @param date Date to be set.
      *  @param calendar The calendar to be stored with the date.
 */
 public void setDate(int id, Date date, Calendar calendar) throws SQLException
 {
  checkParamIndex(id);
  Object[] storeObj = new Object[]{date,calendar};
  m_param.add(id-1,storeObj);
 }

     /**
	  *  Puts double data into the vector, m_param. Setting value from the
      *  double is primitive data type, so, value is converted to a double wrapper
      *  class, and put into the vector.
      *  @param id ID number goes with data.
      *  @param value Data, which has to goe into the vector.
 */
 public void setDouble(int id, double value) throws SQLException
 {
  checkParamIndex(id);
  m_param.add(id -1,new Double(value));
 }  

	 /**
		* Sets escape processing to true or false, for the RowSet based on the
		* value of the argument.
		* @param processEscapes true to enable escape processing; false to disable
		* 											escape processing
		*/
 public void setEscapeProcessing(boolean processEscapes)
 	throws SQLException
 {
  m_escapeProcessing = processEscapes;
 } 
 
 /**
  * Sets the direction in which rows will be processed.
  * @param dir One of the ResultSet constants:
  * 				ResultSet.FETCH_FORWARD, ResultSet.FETCH_REVERSE,
  * 				ResultSet.FETCH_UNKNOWN
  * @see ResultSet.FETCH_FORWARD
  * @see ResultSet.FETCH_REVERSE
  * @see ResultSet.FETCH_UNKNOWN
  * @exception SQLException thrown, when the dir is neither one of the
  * 				ResultSet constants, when the type is TYPE_SCROLL_SENSITIVE, or
  * 				when FETCH_REVERSE is used with TYPE_FORWARD_ONLY.
  */
 public void setFetchDirection(int dir) throws SQLException
  {
    // Checked before the direction, so on a TYPE_SCROLL_SENSITIVE row set every call throws.
    if(m_type==ResultSet.TYPE_SCROLL_SENSITIVE)
      throw new SQLException
   			("Fetch direction cannot be applied when RowSet type is TYPE_SCROLL_SENSITIVE");

			// Changing the direction also moves the cursor, without telling listeners: FORWARD and
			// UNKNOWN go before the first row, REVERSE after the last. So next() then starts from
			// the end: with 5 rows the cursor goes to 6 and the first next gives 5. An illegal
			// value throws before either the cursor or the direction changes.
			switch(dir)
			{
				case ResultSet.FETCH_FORWARD:m_presentRow=0;
												break;
				case ResultSet.FETCH_REVERSE:if(m_type==ResultSet.TYPE_FORWARD_ONLY)
																											throw new SQLException
																												("FETCH_REVERSE cannot be applied when RowSet type is TYPE_FORWARD_ONLY");
																	m_presentRow=m_rowCount+1;
												break;
				case ResultSet.FETCH_UNKNOWN:m_presentRow=0;
												break;
				default: throw new SQLException("Illegal fetch direction"); 
			 }
			 m_fetchDirection = dir; 
 }

 /**
   *  Sets the fetch size (the number of rows to be fetched at a time) for this
   *  RowSet object to the given number. The default size is 0.
   *  @param fetchSize Number of rows to be fetched at a time.
 */
 public void setFetchSize(int fetchSize) throws SQLException
 {
 	m_fetchSize = fetchSize;
 }

     /**
	  *  Puts float data into the vector, m_param. Setting value from the
      *  float is primitive data type, so, value is converted to a
      *  float wrapper class, and put into the vector.
      *  @param id ID number goes with data.
      *  @param value Data, which has to goe into the vector.
 */
 public void setFloat(int id, float value) throws SQLException
 {
  checkParamIndex(id);
  m_param.add(id -1,new Float(value));
 }     

     /**
	  *  Puts integer data into the vector, m_param. Setting value from the
      *  integer is primitive data type, so, value is converted to a
      *  Integer wrapper class, and put into the vector.
      *  @param id ID number goes with data.
      *  @param value Data, which has to goe into the vector.
 */
 public void setInt(int id, int value)	throws SQLException
 {
  checkParamIndex(id);
  m_param.add(id -1,new Integer(value));
 }     
 
     /**
	  *  Puts long data into the vector, m_param. Setting value from the
      *  long is primitive data type, so, value is converted to a
      *  Long wrapper class, and put into the vector.
      *  @param id ID number goes with data.
      *  @param value Data, which has to goe into the vector.
 */
 public void setLong(int id, long value) throws SQLException
 {
  checkParamIndex(id);
  m_param.add(id -1,new Long(value));
 }
 
 /**
  *  Sets maximum number of bytes that can be used for a column value. 
  *  @param byteCount Number of Maximum bytes to be used for a column value.
 */
 public void setMaxFieldSize(int byteCount) throws SQLException
 {
    this.m_maxFieldSize = byteCount;
 }

 /**
  *  Sets maximum number of rows that can be used in RowSet. 
  *  @param rowCount Number of Maximum rows to be used for the RowSet.
 */     
 public void setMaxRows(int rowCount) throws SQLException
 {
  this.m_maxRows = rowCount;
 }

 /**
  *  Sets metadata information to the RowSet. MetaData information is set in the
  *  m_rowsetMetaData global object.
  *  @param meta The metaData to be retrieved.
 */     
 public void setMetaData(RowSetMetaData meta)
 {
  this.m_rowsetMetaData = meta;
 }

 /**
   *  Puts a null value into the parameters vector. The type is ignored.
   *  @param id ID number to be set as a null value.
   *  @param type Type of the null value. One of the JAVA Types values.
 */
 public void setNull(int id, int type)
 	throws SQLException
 {
  // Stored as a bare null, so getParams cannot show the type.
  checkParamIndex(id);
  m_param.add(id -1,null);
 } 

     /**
	  *  Sets null values into the parametgers vector. Type name is used to denote
      *  the database specific data type.
      *  @param id ID number to be set as a null value.
      *  @param type Type of the null value. One of the JAVA Types values.
      *  @param name Type name of the databse specific data type.
 */
 public void setNull(int id, int type, String name) throws SQLException
 {
  checkParamIndex(id);
  Object arrayObj[] = new Object[]{new Integer(type),name};
  m_param.add(id -1,arrayObj);
 }

 /**
  *  Puts Object data into the vector m_param, without conversion.
  *  @param id ID number whihc goes with the object.
  *  @param value Object data to be set.
 */
 public void setObject(int id, Object value)	throws SQLException
 {
  checkParamIndex(id);
  m_param.add(id -1,value);
 }

 /**
  *  Puts Object data and the target SQL type together into the vector m_param.
  *  @param id ID number whihc goes with the object.
  *  @param value Object data to be set.
  *  @param targetSqlType The SQL type to be stored with the value.
 */
 public void setObject(int id, Object value, int targetSqlType)
 throws SQLException
 {   
  checkParamIndex(id);
  Object[] store={value, new Integer(targetSqlType)};
  m_param.add(id-1,store);
 }

 /**
  *  Puts Object data, the target SQL type and the scale together into the
  *  vector m_param.
  *  @param id ID number whihc goes with the object.
  *  @param value Object data to be set.
  *  @param targetSqlType The SQL type to be stored with the value.
  *  @param scale Number of digits needed on decimal place.
 */
 public void setObject(int id, Object value, int targetSqlType, int scale)
 throws SQLException
 {   
  checkParamIndex(id);
  Object[] store={value, new Integer(targetSqlType), new Integer(scale)};
  m_param.add(id-1,store);
 }

 /**
  * Makes all the rows original and removes the deleted rows.
 */
 public void setOriginal() throws SQLException
 {
  NvRow row = null;
  // Iterator.remove keeps the walk valid while deleted rows are dropped, and m_rowCount is kept in
  // step. The cursor is not moved, so after removals it may name another row or lie past
  // m_rowCount.
  Iterator it = m_rows.iterator();
  while(it.hasNext())
  {
   row = (NvRow)it.next();
   makeRowOriginal(row);
   if(row.isRowDeleted())
   {
    it.remove();
    m_rowCount--;
   }
  }
  notifyRowSetModified();
 }

 /**
  * Sets the password used for getting a new connection.
  * @param password String password to be set.
 */
 public void setPassword(String password)
 throws SQLException
 {
  this.m_password = password;
 }

 /**
  * Sets the query timeout of the RowSet.
  * @param seconds The query timeout.
  */
 public void setQueryTimeout(int seconds)
 throws SQLException
 {
  this.m_queryTimeout = seconds;
 }

 /**
  * Sets the chosen value for the ReadOnly property.
  * @param value The ReadOnly property of the RowSet object.
 */
 public void setReadOnly(boolean value) 
   throws SQLException
 {
   this.m_readOnly = value;
 }

 /**
  * Sets the Reader associated to the RowSet.
  * @param reader The reader associated to the RowSet object.
  */
 public void setReader(RowSetReader reader)
 {
  this.m_reader = reader;
 }


/**
 * Takes the REF(<structured-type>) value that is passed in to the given
 * parameter index
 * @param id Parameter index.
 * @param ref Data to be set.
*/
 public void setRef(int id, Ref ref) throws SQLException
 {
 	checkParamIndex(id);
 	m_param.add(id -1,ref);
 }	

		/**
 	* Puts data into the vector as a Short wrapper.
 	* @param id ID number goes with data.
 	* @param s Data to be set.
	*/
	public void setShort(int id, short s) throws SQLException
 {
  checkParamIndex(id);
  m_param.add(id -1,new Short(s));
 }

 /**
  * Specifies whether the RowSet object shows the deleted rows or not. True
  * indicates rowset object can show the deleted rows. By default it is false.
  * @param showDeleted behavior of checking deleted rows.
  */
 public void setShowDeleted(boolean showDeleted)
 {
  this.m_showDeleted = showDeleted;
 }

		/**
 	* Puts String data into the vector, without converting.
 	* @param id Parameter index.
 	* @param s String data which has to set.
	*/
	public void setString(int id, String s) throws SQLException
 {
  checkParamIndex(id);
  m_param.add(id -1,s);
 }

		/**
 	* Puts data into the vector, without convering.
 	* @param id Parameter index.
 	* @param time Time value, to be set.
 	* @see getTime
	*/
	public void setTime(int id, Time time)	throws SQLException
 {
  checkParamIndex(id);
  m_param.add(id -1,time);
 } 
 
		/**
 	* Puts the Time value and the Calendar together into the vector.
 	* @param id Parameter index.
 	* @param time Time value to be set.
 	* @param cal The calendar to be stored with the time.
 	* @see getTime
	*/
	public void setTime(int id, Time time, Calendar cal)
		throws SQLException
 {
  checkParamIndex(id);
  Object[] storeObj = new Object[]{time,cal};
  m_param.add(id-1,storeObj);
 }
 
   /**
	* Puts data into the vector, without convering.
	* @param id Parameter index.
	* @param timeStamp Timestamp value to be set.
	* @see getTimestamp
*/
 public void setTimestamp(int id, Timestamp timeStamp)
 throws SQLException
 {
  checkParamIndex(id);
  m_param.add(id -1,timeStamp);
 }

 public void setTimestamp(int id, Timestamp timestamp, Calendar cal)
 throws SQLException
 {
  checkParamIndex(id);
  Object[] storeObj = new Object[]{timestamp,cal};
  m_param.add(id-1,storeObj);
 }

 /**
  *  Sets transaction isolation type. Since RowSet does not own
  *  the database connection, this method just set the value.
  *  @param type Transaction isolation type, one of the  predefined constants in
  *  Connection interface. Transaction isolation type can be one of
  *  TRANSACTION_NONE, TRANSACTION_READ_COMMITTED, TRANSACTION_READ_UNCOMMITTED,
  *  TRANSACTION_REPEATABLE_READ, TRANSACTION_SERIALIZABLE
 */
 public void setTransactionIsolation(int type)
   throws SQLException
 {
   this.m_transactionIsolation = type;
 }

 /**
  * Sets type form defalt sql scroll value to given value.
  * The values accepted are ResultSet.TYPE_FORWARD_ONLY,
  * ResultSet.TYPE_SCROLL_INSENSITIVE and ResultSet.TYPE_SCROLL_SENSITIVE.
  * @param type One of the ResultSet type values.
  * @see ResultSet
 */
 public void setType(int type)
 	throws SQLException
 {
   // The current fetch direction is not rechecked against the new type.
   if(type!=ResultSet.TYPE_FORWARD_ONLY && type!=ResultSet.TYPE_SCROLL_INSENSITIVE && type!=ResultSet.TYPE_SCROLL_SENSITIVE)
    throw new SQLException("Unknown RowSet type");
  this.m_type = type;
 }

 /**
  * Sets the Custom data type mapping of the type names. We can set a
  * mapping of the custom data types to the JAVA types.
  * Map has to be passed based on the name of the date type, constructed in
  * Database.
  * @param type Map object, to be set.
 */
 public void setTypeMap(Map type) 
   throws SQLException
 {
   this.m_typeMap = type;
 }

     /**
      * Sets a Unicode Stream parameter. The stream, the length and a marker of
      * the stream kind are stored together.
      * @param id Parameter index.
      * @param stream Input stream which has to set for the new form of the parameter.
      * @param length length of the input stream.
     */
     public void setUnicodeStream(int id, InputStream stream, int length)
     	throws SQLException
     {
  		checkParamIndex(id);
  		// 273 marks a Unicode stream
  		m_param.add(id -1,new Object[]{stream,new Integer(length),new Integer(273)});
     }

 /**
 Sets the JDBC Url.
 @param url The String containing URL, to be set.
 */
 public void setUrl(String url)
 {
  this.m_url = url;
 }

 /**
  * Sets the user name used for getting a new connection.
  * @param username to be used for connection.
 */
 public void setUsername(String username)
 throws SQLException
 {
  this.m_username = username;
 }

 /**
  * Method to set the active writer. If we want to use our own writer with the
  * RowSet, then it has to be set using this method.
  * @param writer The new writer to be associated with the RowSet.
 */
 public void setWriter(RowSetWriter writer)
 {
  this.m_writer = writer;
 }

 /**
  * Converts all the rows in the RowSet object into a Collection. Every row
  * is converted by the row itself. No conversion is done on the values.
  * It never skips the Deleted rows.
  * @return A Collection containing the retrieved values.
  */
 public Collection toCollection() throws SQLException
 {
  Vector temp = new Vector(m_rowCount);
  // One entry per cached row, deleted rows included, each built by NvRow.toCollection.
  for(int count=0;count<m_rowCount;count++)
   temp.add(((NvRow)m_rows.elementAt(count)).toCollection());
  return temp;
 }

 public Collection toCollection(int column) throws SQLException
 {
  // Holds only the cursor row's value for that column, the modified value if it was changed.
  Vector vector = new Vector(1);
  NvRow row = getCurrentRow();
  vector.add(
   row.isColumnChanged(column)?row.getModifiedColumn(column):row.getColumn(column));
  return vector;
 }

 /**
  * Reads up to length characters from the InputStream and updates the column
  * with them as a character reader.
  * @param columnIndex the column id to be updated.
  * @param inputStream The updated column value.
  * @param length length of the input stream
  */
 public synchronized void updateAsciiStream(
 							int columnIndex, InputStream inputStream, int length)
 	throws SQLException
 {
  try
  {
   InputStreamReader reader = new InputStreamReader(inputStream);
   char[] buffer = new char[length];
   int count,buffPos=0;
   // InputStreamReader may return fewer chars than asked for, so reading repeats until length
   // chars are read or the stream ends.
   while(buffPos<length)
   {
    count = reader.read(buffer,buffPos,length-buffPos);
    if(count!=-1)
     buffPos+=count;
    else
     break;
   }
   updateObject(columnIndex,new CharArrayReader(buffer,0,buffPos));
   return;
  } catch(IOException e)
  {
   throw new SQLException
    ("Error while reading the Stream\n"+e.getMessage());
  }
 }

 /**
  * Reads up to length characters from the InputStream and updates the column
  * with them as a character reader.
  * @param columnName the column name to be updated.
  * @param inputStream The updated column value.
  * @param length length of the input stream
  */
 public void updateAsciiStream(String columnName,
   									InputStream inputStream, int length)
 	throws SQLException
 {
  updateAsciiStream(getColumnIndex(columnName),inputStream,length);
 }


 /**
  * Updates the column with the BigDecimal value.
  * @param columnIndex the column id to be updated.
  * @param number The updated column value.
  */
 public void updateBigDecimal(int columnIndex, BigDecimal number) throws SQLException
  {
   updateObject(columnIndex,number);
  }

 /**
  * Updates the column with the BigDecimal value.
  * @param columnName the column name to be updated.
  * @param number The updated column value.
  */
 public void updateBigDecimal(String columnName, BigDecimal number) throws SQLException
 {
  updateBigDecimal(getColumnIndex(columnName),number);  
 }

 /**
  * Not supported; does nothing.
  * @param columnIndex the column id to be updated.
  * @param inputStream The updated column value.
  * @param length length of the input stream
  */
 public synchronized void updateBinaryStream(int columnIndex,
  								InputStream inputStream, int length)
   throws SQLException
 {
 }

 /**
  * Not supported; does nothing.
  * @param columnName the column name to be updated.
  * @param inputStream The updated column value.
  * @param length length of the input stream
  */
 public void updateBinaryStream(String columnName,
  									InputStream inputStream, int length)
 	throws SQLException
 {
  updateBinaryStream(getColumnIndex(columnName),inputStream,length);
 }

 /**
  * Updates the column with the boolean value.
  * @param columnIndex the column id to be updated.
  * @param value The updated column value.
  */
 public void updateBoolean(int columnIndex, boolean value)
   throws SQLException
 {
  updateObject(columnIndex, new Boolean(value));
 }

 /**
  * Updates the column with the boolean value.
  * @param columnName the column name to be updated.
  */
 public void updateBoolean(String columnName, boolean value)
 	throws SQLException
 {
  updateBoolean(getColumnIndex(columnName),value);
 }						

 /**
  * Updates the column with the byte value.
  * @param columnIndex the column id to be updated.
  * @param value The updated column value.
  */
 public void updateByte(int columnIndex, byte value) throws SQLException
 {
  updateObject(columnIndex,new Byte(value));
 }

 /**
  * Updates the column with the byte value.
  * @param columnName the column name to be updated.
  */
 public void updateByte(String columnName, byte value) throws SQLException
 {
  updateByte(getColumnIndex(columnName),value);
 }

 /**
  * Updates the column with the byte array.
  * @param columnIndex the column id to be updated.
  * @param value The updated column value.
  */
 public void updateBytes(int columnIndex, byte[] value) throws SQLException
 {
  updateObject(columnIndex,value);
 }

 /**
  * Updates the column with the byte array.
  * @param columnName the column name to be updated.
  */
 public void updateBytes(String columnName, byte[] value) throws SQLException
 {
  updateBytes(getColumnIndex(columnName),value);
 }

 public synchronized void updateCharacterStream(
   	int columnIndex, Reader reader, int length) throws SQLException
 {
 }

 public void updateCharacterStream(String columnName, 
  					Reader reader, int length) throws SQLException
 {
  updateCharacterStream(getColumnIndex(columnName),reader,length);
 }

 public void updateDate(int columnIndex, Date date)
   throws SQLException
 {
  // Stored as a Timestamp at local midnight of the given day, the form getDate reads back.
  updateObject(columnIndex,
   new Timestamp(date.getYear(),date.getMonth(),date.getDate(),0,0,0,0));
 }

 public void updateDate(String columnName, Date date)
 	throws SQLException
 {
  updateDate(getColumnIndex(columnName),date);
 }

 public void updateDouble(int columnIndex, double value)
    throws SQLException
 {
  updateObject(columnIndex, new Double(value));
 }

 public void updateDouble(String columnName, double value)
 	throws SQLException
 {
  updateDouble(getColumnIndex(columnName),value);
 }

 public void updateFloat(int columnIndex, float value)
    throws SQLException
 {
  updateObject(columnIndex, new Float(value));
 }

 public void updateFloat(String columnName, float value)
 	throws SQLException
 {
  updateFloat(getColumnIndex(columnName),value);
 }

 public void updateInt(int columnIndex, int value)
   throws SQLException
 { 
  updateObject(columnIndex, new Integer(value));
 }

 public void updateInt(String columnName, int value)
 	throws SQLException
 {
  updateInt(getColumnIndex(columnName),value);
 }

 public void updateLong(int columnIndex, long value)
    throws SQLException
 {
  updateObject(columnIndex, new Long(value));
 }

 public void updateLong(String columnName, long value)
 	throws SQLException
 {
  updateLong(getColumnIndex(columnName),value);
 }

 public void updateNull(int columnIndex) throws SQLException
 {
  updateObject(columnIndex, null);
 }

 public void updateNull(String columnName) throws SQLException
 {
  updateNull(getColumnIndex(columnName));
 }

 public synchronized void updateObject(int columnIndex, Object value)
   throws SQLException
 {
  // The read-only and range checks run before anything else, on the insert row too.
  checkColumnIndex(columnIndex);
  if(m_insertRowFlag)
  {
   // The insert row needs no cursor position. The value waits there until insertRow.
   m_insertRow.updateObject(columnIndex,value);
  } else
  {
   // On an empty row set both checks are false, so getCurrentRow below throws instead.
   if(isBeforeFirst() || isAfterLast())
    throw new SQLException("Updation not allowed on this column");
   m_updateRowFlag = true;
   // Remembered so the next cursor move can cancel this update on the right row.
   m_updateRowPosition = m_presentRow;
   getCurrentRow().updateObject(columnIndex, value);
  }
 }

 public void updateObject(int columnIndex, Object value, int scale)
   throws SQLException
 {
  // The value's toString must read as an integer. Integer 12345 with scale 2 becomes 123.45, but a
  // Double 1.5 prints as "1.5" and BigInteger throws NumberFormatException.
  if(!(value instanceof Number))
   throw new SQLException("Passed object is not Numeric type");
  BigInteger bInt = new BigInteger((value).toString());
  BigDecimal bDecimal = new BigDecimal(bInt,scale);
  updateObject(columnIndex,bDecimal);
 }

 public void updateObject(String columnName, Object value)
    throws SQLException
 {
  updateObject(getColumnIndex(columnName),value);
 }

 public void updateObject(String columnName, Object value, int scale)
    throws SQLException
 {
  updateObject(getColumnIndex(columnName),value,scale);
 }

 public void updateRow() throws SQLException
 {
  // Only an update made since the last cursor move counts. A move cancels it, and this then
  // throws.
  if(!m_updateRowFlag)
   throw new SQLException("Current row not updated");
  m_updateRowFlag = false;
  getCurrentRow().setRowUpdated(true);
  notifyUpdateListeners();
  notifyRowSetModified();
 }

 public void updateShort(int columnIndex, short value) throws SQLException
 {
  updateObject(columnIndex, new Short(value));
 }

 public void updateShort(String columnName, short value) throws SQLException
 {
  updateShort(getColumnIndex(columnName),value);
 }

 public void updateString(int columnIndex, String value)
   throws SQLException
 { 
  updateObject(columnIndex,value);
 }

 public void updateString(String columnName, String value)
 	throws SQLException
 {
  updateString(getColumnIndex(columnName),value);
 }

 public void updateTime(int columnIndex, Time time)
   throws SQLException
 {
  // Year 0 means 1900 and day 0 rolls back to the last day of the previous month, so only the time
  // of day carries meaning. getTime reads it back.
  updateObject(columnIndex,
   new Timestamp(0,0,0,time.getHours(),time.getMinutes(),time.getSeconds(),0));
 }

 public void updateTime(String columnName, Time time)
 	throws SQLException
 {
  updateTime(getColumnIndex(columnName),time);
 }

 public void updateTimestamp(int columnIndex, Timestamp timestamp)
   throws SQLException
 { 
  updateObject(columnIndex,timestamp);
 }

 public void updateTimestamp(String columnName, Timestamp timestamp)
 	throws SQLException
 {
  updateTimestamp(getColumnIndex(columnName),timestamp);
 }

 /*
  * Returns whether the previous column was null, when last
  * column was accessed
 */
 public boolean wasNull() throws SQLException
 {
  // Reflects the last getObject call, or false on a fresh row set.
  return m_previousColumnWasNull;
 }

	
	private void checkIndex(int index) throws SQLException
	{
		if(index<1 || index >m_rowsetMetaData.getColumnCount())
			throw new SQLException("Invalid column index");
		}

	private void checkCursor() throws SQLException
	{
		if(isAfterLast() || isBeforeFirst())
			throw new SQLException("Invalid cursor position");
	}

  /**
   * Not supported; does nothing.
   * @param providerID uniquely identifies the Synch provider class.
   */
  public void setSyncProvider(String providerID) throws SQLException
  {
         
  }
  /**
   * Not supported; always returns null.
   * @param column the name of the column
   * @return null
   */
  public Collection toCollection(String column) throws SQLException
  {
    return null;
  }

  /**
   * Not supported; always returns false.
   *
   * @param idx The index of a column in the row.
   * @return false
   */
  public boolean columnUpdated(int idx) throws SQLException
  {
      return false;
  }
  
  
  /**
   * Not supported; always returns false.
   *
   * @param columnName
   * @return false
   */
  public boolean columnUpdated(String columnName) throws SQLException
  {
      return false;
  }
  
  /**
   * Not supported; does nothing.
   */
  public void undoDelete() throws SQLException
  {
      ;
  }
  
  /**
   * Not supported; does nothing.
   */
  public void undoInsert() throws SQLException
  {
      ;
  }
  
  /**
   * Not supported; does nothing.
   */
  public void undoUpdate() throws SQLException
  {
      ;
  }
  
  public void unsetMatchColumn(int columnIdx) throws SQLException
  {
      ;
  }
  
  public void unsetMatchColumn(String columnName) throws SQLException
  {
      ;
  }
  
  public void setMatchColumn(int columnIdx) throws SQLException
  {
      ;
  }
  
  public void setMatchColumn(String columnName) throws SQLException
  {
      ;
  }
  
  public int getMatchColumnIndex() throws SQLException
  {
      return 0;
  }
  
  public String getMatchColumnName() throws SQLException
  {
      return null;
  }
	
	public SyncProvider getSyncProvider() throws SQLException
	{
		return null;
	}
  
  public RowSetWarning getRowSetWarnings() throws SQLException
  {
      return null;
  }
  
  public void updateRef(int columnIndex, Ref ref) throws SQLException
  {
      ;
  }
  
  public void updateRef(String columnName, Ref ref) throws SQLException
  {
      ;
  }
  
  public void updateBlob(int columnIndex, Blob blob) throws SQLException
  {
      ;
  }
  
  public void updateBlob(String columnName, Blob blob) throws SQLException
  {
      ;
  }
  
  public void updateClob(int columnIndex, Clob clob) throws SQLException
  {
      ;
  }
  
  public void updateClob(String columnName, Clob clob) throws SQLException
  {
      ;
  }
  
  public void updateArray(int columnIndex, Array array) throws SQLException
  {
      ;
  }
  
  public void updateArray(String columnName, Array array) throws SQLException
  {
      ;
  }

  // JDBC 3.0/4.x and CachedRowSet methods: forms with existing behaviour delegate to it.
  public void setURL(int parameterIndex, URL x) throws SQLException
  {
      setObject(parameterIndex, x);
  }

  public void setNString(int parameterIndex, String value) throws SQLException
  {
      setString(parameterIndex, value);
  }

  public void setNClob(int parameterIndex, NClob value) throws SQLException
  {
      setClob(parameterIndex, value);
  }

  public void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException
  {
      setCharacterStream(parameterIndex, value, (int) length);
  }

  public void populate(ResultSet rs, int startRow) throws SQLException
  {
      // Rows before startRow are skipped.
      for (int i = 1; i < startRow && rs.next(); i++);
      populate(rs);
  }

  public String getNString(int columnIndex) throws SQLException
  {
      return getString(columnIndex);
  }

  public String getNString(String columnLabel) throws SQLException
  {
      return getString(columnLabel);
  }

  public Reader getNCharacterStream(int columnIndex) throws SQLException
  {
      return getCharacterStream(columnIndex);
  }

  public Reader getNCharacterStream(String columnLabel) throws SQLException
  {
      return getCharacterStream(columnLabel);
  }

  public <T> T getObject(int columnIndex, Class<T> type) throws SQLException
  {
      return type.cast(getObject(columnIndex));
  }

  public <T> T getObject(String columnLabel, Class<T> type) throws SQLException
  {
      return type.cast(getObject(columnLabel));
  }

  public void updateNString(int columnIndex, String nString) throws SQLException
  {
      updateString(columnIndex, nString);
  }

  public void updateNString(String columnLabel, String nString) throws SQLException
  {
      updateString(columnLabel, nString);
  }

  public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException
  {
      updateAsciiStream(columnIndex, x, (int) length);
  }

  public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException
  {
      updateAsciiStream(columnLabel, x, (int) length);
  }

  public <T> T unwrap(Class<T> iface) throws SQLException
  {
      if (iface.isInstance(this))
          return iface.cast(this);
      throw NvSQLWarning.createSQLException("INVALID_ARG", new Object[]{iface.getName()}, "S1009");
  }

  public boolean isWrapperFor(Class<?> iface) throws SQLException
  {
      return iface.isInstance(this);
  }

  // No paging: the whole result is one page.
  public int getPageSize()
  {
      return 0;
  }

  private static SQLException notSupported(String name)
  {
      return NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[]{name}, "S1C00");
  }

  // Not done by this row set.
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

  public void setCharacterStream(String parameterName, Reader reader, int length) throws SQLException
  {
      throw notSupported("setCharacterStream()");
  }

  public void setAsciiStream(String parameterName, InputStream x) throws SQLException
  {
      throw notSupported("setAsciiStream()");
  }

  public void setBinaryStream(String parameterName, InputStream x) throws SQLException
  {
      throw notSupported("setBinaryStream()");
  }

  public void setCharacterStream(String parameterName, Reader reader) throws SQLException
  {
      throw notSupported("setCharacterStream()");
  }

  public void setObject(String parameterName, Object x) throws SQLException
  {
      throw notSupported("setObject()");
  }

  public void setObject(String parameterName, Object x, int targetSqlType) throws SQLException
  {
      throw notSupported("setObject()");
  }

  public void setObject(String parameterName, Object x, int targetSqlType, int scale) throws SQLException
  {
      throw notSupported("setObject()");
  }

  public void setBlob(String parameterName, Blob x) throws SQLException
  {
      throw notSupported("setBlob()");
  }

  public void setBlob(String parameterName, InputStream inputStream) throws SQLException
  {
      throw notSupported("setBlob()");
  }

  public void setBlob(String parameterName, InputStream inputStream, long length) throws SQLException
  {
      throw notSupported("setBlob()");
  }

  public void setClob(String parameterName, Clob x) throws SQLException
  {
      throw notSupported("setClob()");
  }

  public void setClob(String parameterName, Reader reader) throws SQLException
  {
      throw notSupported("setClob()");
  }

  public void setClob(String parameterName, Reader reader, long length) throws SQLException
  {
      throw notSupported("setClob()");
  }

  public void setNClob(String parameterName, NClob value) throws SQLException
  {
      throw notSupported("setNClob()");
  }

  public void setNClob(String parameterName, Reader reader) throws SQLException
  {
      throw notSupported("setNClob()");
  }

  public void setNClob(String parameterName, Reader reader, long length) throws SQLException
  {
      throw notSupported("setNClob()");
  }

  public void setNString(String parameterName, String value) throws SQLException
  {
      throw notSupported("setNString()");
  }

  public void setNCharacterStream(String parameterName, Reader value) throws SQLException
  {
      throw notSupported("setNCharacterStream()");
  }

  public void setNCharacterStream(String parameterName, Reader value, long length) throws SQLException
  {
      throw notSupported("setNCharacterStream()");
  }

  public void setRowId(String parameterName, RowId x) throws SQLException
  {
      throw notSupported("setRowId()");
  }

  public void setSQLXML(String parameterName, SQLXML xmlObject) throws SQLException
  {
      throw notSupported("setSQLXML()");
  }

  public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException
  {
      throw notSupported("setAsciiStream()");
  }

  public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException
  {
      throw notSupported("setBinaryStream()");
  }

  public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException
  {
      throw notSupported("setCharacterStream()");
  }

  public void setNCharacterStream(int parameterIndex, Reader value) throws SQLException
  {
      throw notSupported("setNCharacterStream()");
  }

  public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException
  {
      throw notSupported("setBlob()");
  }

  public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException
  {
      throw notSupported("setBlob()");
  }

  public void setClob(int parameterIndex, Reader reader) throws SQLException
  {
      throw notSupported("setClob()");
  }

  public void setClob(int parameterIndex, Reader reader, long length) throws SQLException
  {
      throw notSupported("setClob()");
  }

  public void setNClob(int parameterIndex, Reader reader) throws SQLException
  {
      throw notSupported("setNClob()");
  }

  public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException
  {
      throw notSupported("setNClob()");
  }

  public void setRowId(int parameterIndex, RowId x) throws SQLException
  {
      throw notSupported("setRowId()");
  }

  public void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException
  {
      throw notSupported("setSQLXML()");
  }

  public void commit() throws SQLException
  {
      throw notSupported("commit()");
  }

  public void rollback() throws SQLException
  {
      throw notSupported("rollback()");
  }

  public void rollback(Savepoint s) throws SQLException
  {
      throw notSupported("rollback()");
  }

  public void rowSetPopulated(RowSetEvent event, int numRows) throws SQLException
  {
      throw notSupported("rowSetPopulated()");
  }

  public void setPageSize(int size) throws SQLException
  {
      throw notSupported("setPageSize()");
  }

  public boolean nextPage() throws SQLException
  {
      throw notSupported("nextPage()");
  }

  public boolean previousPage() throws SQLException
  {
      throw notSupported("previousPage()");
  }

  public void setMatchColumn(int[] columnIdxes) throws SQLException
  {
      throw notSupported("setMatchColumn()");
  }

  public void setMatchColumn(String[] columnNames) throws SQLException
  {
      throw notSupported("setMatchColumn()");
  }

  public int[] getMatchColumnIndexes() throws SQLException
  {
      throw notSupported("getMatchColumnIndexes()");
  }

  public String[] getMatchColumnNames() throws SQLException
  {
      throw notSupported("getMatchColumnNames()");
  }

  public void unsetMatchColumn(int[] columnIdxes) throws SQLException
  {
      throw notSupported("unsetMatchColumn()");
  }

  public void unsetMatchColumn(String[] columnNames) throws SQLException
  {
      throw notSupported("unsetMatchColumn()");
  }

  public int getHoldability() throws SQLException
  {
      throw notSupported("getHoldability()");
  }

  public boolean isClosed() throws SQLException
  {
      throw notSupported("isClosed()");
  }

  public RowId getRowId(int columnIndex) throws SQLException
  {
      throw notSupported("getRowId()");
  }

  public RowId getRowId(String columnLabel) throws SQLException
  {
      throw notSupported("getRowId()");
  }

  public void updateRowId(int columnIndex, RowId x) throws SQLException
  {
      throw notSupported("updateRowId()");
  }

  public void updateRowId(String columnLabel, RowId x) throws SQLException
  {
      throw notSupported("updateRowId()");
  }

  public NClob getNClob(int columnIndex) throws SQLException
  {
      throw notSupported("getNClob()");
  }

  public NClob getNClob(String columnLabel) throws SQLException
  {
      throw notSupported("getNClob()");
  }

  public SQLXML getSQLXML(int columnIndex) throws SQLException
  {
      throw notSupported("getSQLXML()");
  }

  public SQLXML getSQLXML(String columnLabel) throws SQLException
  {
      throw notSupported("getSQLXML()");
  }

  public void updateSQLXML(int columnIndex, SQLXML xmlObject) throws SQLException
  {
      throw notSupported("updateSQLXML()");
  }

  public void updateSQLXML(String columnLabel, SQLXML xmlObject) throws SQLException
  {
      throw notSupported("updateSQLXML()");
  }

  public void updateNClob(int columnIndex, NClob nClob) throws SQLException
  {
      throw notSupported("updateNClob()");
  }

  public void updateNClob(String columnLabel, NClob nClob) throws SQLException
  {
      throw notSupported("updateNClob()");
  }

  public void updateNClob(int columnIndex, Reader reader, long length) throws SQLException
  {
      throw notSupported("updateNClob()");
  }

  public void updateNClob(String columnLabel, Reader reader, long length) throws SQLException
  {
      throw notSupported("updateNClob()");
  }

  public void updateNClob(int columnIndex, Reader reader) throws SQLException
  {
      throw notSupported("updateNClob()");
  }

  public void updateNClob(String columnLabel, Reader reader) throws SQLException
  {
      throw notSupported("updateNClob()");
  }

  public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException
  {
      throw notSupported("updateAsciiStream()");
  }

  public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException
  {
      throw notSupported("updateAsciiStream()");
  }

  public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException
  {
      throw notSupported("updateBinaryStream()");
  }

  public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException
  {
      throw notSupported("updateBinaryStream()");
  }

  public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException
  {
      throw notSupported("updateBinaryStream()");
  }

  public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException
  {
      throw notSupported("updateBinaryStream()");
  }

  public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException
  {
      throw notSupported("updateCharacterStream()");
  }

  public void updateCharacterStream(String columnLabel, Reader reader, long length) throws SQLException
  {
      throw notSupported("updateCharacterStream()");
  }

  public void updateCharacterStream(int columnIndex, Reader x) throws SQLException
  {
      throw notSupported("updateCharacterStream()");
  }

  public void updateCharacterStream(String columnLabel, Reader reader) throws SQLException
  {
      throw notSupported("updateCharacterStream()");
  }

  public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException
  {
      throw notSupported("updateNCharacterStream()");
  }

  public void updateNCharacterStream(String columnLabel, Reader reader, long length) throws SQLException
  {
      throw notSupported("updateNCharacterStream()");
  }

  public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException
  {
      throw notSupported("updateNCharacterStream()");
  }

  public void updateNCharacterStream(String columnLabel, Reader reader) throws SQLException
  {
      throw notSupported("updateNCharacterStream()");
  }

  public void updateBlob(int columnIndex, InputStream inputStream, long length) throws SQLException
  {
      throw notSupported("updateBlob()");
  }

  public void updateBlob(String columnLabel, InputStream inputStream, long length) throws SQLException
  {
      throw notSupported("updateBlob()");
  }

  public void updateBlob(int columnIndex, InputStream inputStream) throws SQLException
  {
      throw notSupported("updateBlob()");
  }

  public void updateBlob(String columnLabel, InputStream inputStream) throws SQLException
  {
      throw notSupported("updateBlob()");
  }

  public void updateClob(int columnIndex, Reader reader, long length) throws SQLException
  {
      throw notSupported("updateClob()");
  }

  public void updateClob(String columnLabel, Reader reader, long length) throws SQLException
  {
      throw notSupported("updateClob()");
  }

  public void updateClob(int columnIndex, Reader reader) throws SQLException
  {
      throw notSupported("updateClob()");
  }

  public void updateClob(String columnLabel, Reader reader) throws SQLException
  {
      throw notSupported("updateClob()");
  }
}
