/*
 * Implements the JDBC connection on top of a remote SysTdp session built from the driver's connect
 * properties. open() must run after construction: until it sets m_bOpen, every call guarded by
 * verifyOpenState throws. Transactions are driven through SysTdp with the handle in m_hSession.
 * Each commit or rollback that reaches the server marks every statement tracked in
 * m_vConnectionStatememts as zombie. close() rolls back when autocommit is off and then
 * disconnect() destroys the SysTdp and the cached metadata. Warnings are kept as a chain with head
 * and tail pointers.
 */
package com.melvatra.jdbc;

import com.melvatra.adapter.core.acp.AcpSocket;
import com.melvatra.comm.XmsgComm;
import com.melvatra.navapi.SysTdp;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.Vector;

public class NvConnectionBase
{
  // is Connection open.
  protected boolean m_bOpen;

  protected NvDriverCoreBase m_Driver; // Driver -- NvDriver object which created
  // this.

  protected String m_sConnection; // Connection -- connection string

  protected String m_sUrl; // full url string

  protected NvDatabaseMetaData m_DatabaseMetaData; // DatabaseMetaData for this

  protected SQLWarning m_Warning;

  protected SQLWarning m_LastWarning;

  protected String m_sDefaultTdp; // default tdp
  
  protected String m_sCurrentTdp; // current tdp
  
  protected SysTdp m_SysTdp;

  protected boolean m_bVdbMode = false;
  /**
   * Transaction handle from SysTdp.beginT(), passed back to commit and rollback; init() resets it
   * to 0.
   */
  protected int m_hSession;

  protected boolean m_AutoCommit;

  protected boolean m_ReadOnly;

  protected boolean m_bCaseSensitive;

  protected int m_IsolationLevel;

  /**
   * Bit mask of supported isolation levels, tested by the isSupp methods; it stays 0 until
   * setIsolationOption() runs, and while it is 0 getIsolationLevel returns 0 for any request.
   */
  protected int m_IsolationOption;

  protected Object m_log;

  /**
   * Handle-level open flag; verifyOpenState checks it before m_bOpen.
   */
  protected boolean m_bPhysicalStatus;

  protected boolean m_isJcaReconnected = false; // true if this connection 
                                                  // created as a reconnected JCA connection 
  
  protected boolean m_bDescribeResultSet = true ;
  
  protected AcpSocket m_socket = null;
  
  private boolean m_bQualifySchema  = false;
 
  protected NvConnectProperties m_connectProperties = null;
  
  /**
   * Every statement created through this connection, kept until removeStatement drops it;
   * setZombiState casts each element to NvStatement.
   */
  protected Vector m_vConnectionStatememts = new Vector();
  

  protected NvConnectionBase()
  {
  }
  
  NvConnectionBase(NvDriverCoreBase driver, String fullUrl)
  {
   m_Driver = driver;
   m_sUrl = fullUrl;
   m_connectProperties = driver.m_connectProperties;
   // New connections start in autocommit mode with READ_COMMITTED isolation.
   init(true);
  }
  
  synchronized void init(boolean autoCommit)
  {
    m_hSession = 0;
    m_AutoCommit = autoCommit;
    m_ReadOnly = false;
    m_bCaseSensitive = true;
    m_bPhysicalStatus = true;
    m_IsolationLevel = getDefaultTransactionIsolation();
  }

  synchronized void open(String connectString) throws SQLException
  {

    String host = m_connectProperties.getIp();  
    String user = m_connectProperties.getUser();  
    String pwd = m_connectProperties.getPassword();  
    String workspace = m_connectProperties.getWorkspace();
    String encryptionKey = m_connectProperties.getEncryptionKey();
    String firewallProtocol = m_connectProperties.getFirewallProtocol();
    m_bDescribeResultSet = m_connectProperties.getDescribeResultSet();
    // The socket passed is whatever m_socket holds at this point.
    m_SysTdp = SysTdp.getRemoteSysTdp(host, workspace, connectString,
        encryptionKey, firewallProtocol, user, pwd, m_log, m_socket);
    
    m_bOpen = true;

    // Back-reference set only after m_bOpen is true.
    m_SysTdp.setConnection(this); // sets this connection to SysTdp

    // A default TDP other than SYS (compared case-insensitively) is bound right after the session
    // opens; a null name binds nothing.
    if(m_connectProperties.getDefTdpName() != null && !m_connectProperties.getDefTdpName().equalsIgnoreCase("SYS"))
      m_SysTdp.bindTdpAndDestroy(m_connectProperties.getDefTdpName(), null);
   }

  final NvDriverCoreBase getDriverCore()
  {
    return m_Driver;
  }

  final String getURL()
  {
    return m_sUrl;
  }

  protected SysTdp getSysTdp()
  {
    return m_SysTdp;
  }


  public void setLogNavapi(Object log)
  {
    m_log = log;
  }

  synchronized void setDefaultTdp(String value)
  {
    if (value != null)
    {
      m_sDefaultTdp = new String(value);
    }
    else
    {
      m_sDefaultTdp = value;
    }
  }

  final String getDefaultTdp()
  {
    return m_sDefaultTdp;
  }

  synchronized void setCurrentTdp(String value)
  {
    if (value != null)
    {
      m_sCurrentTdp = new String(value);
    }
    else
    {
      m_sCurrentTdp = value;
    }
  }

  final String getCurrentTdp()
  {
    return m_sCurrentTdp;
  }
  
  synchronized void setDefaultTdpProperties(String value) throws SQLException
  {
    // Always enables all four isolation levels in the support mask.
    setIsolationOption();
   }

  final boolean isOneTdpMode()
  {
    return m_connectProperties.isOneTdpMode();
  }

  final boolean isCaseSensitive()
  {
    return m_bCaseSensitive;
  }

  final int getDefaultTransactionIsolation()
  {
    return Connection.TRANSACTION_READ_COMMITTED;
  }

  synchronized void setIsolationOption()
  {
      // With the standard JDBC values 2 + 1 + 4 + 8 = 15, every isolation bit is set.
      m_IsolationOption =  (Connection.TRANSACTION_READ_COMMITTED +
                            Connection.TRANSACTION_READ_UNCOMMITTED +
                            Connection.TRANSACTION_REPEATABLE_READ +
                            Connection.TRANSACTION_SERIALIZABLE);
  }

  final boolean isSuppReadUncommitted()
  {
    return ((m_IsolationOption & Connection.TRANSACTION_READ_UNCOMMITTED) != 0);
  }

  final boolean isSuppReadCommitted()
  {
    return ((m_IsolationOption & Connection.TRANSACTION_READ_COMMITTED) != 0);
  }

  final boolean isSuppRepeatableRead()
  {
    return((m_IsolationOption & Connection.TRANSACTION_REPEATABLE_READ) != 0);
  }

  final boolean isSuppSerializable()
  {
    return ((m_IsolationOption & Connection.TRANSACTION_SERIALIZABLE) != 0);
  }

  void setQualifySchema(boolean isSchemaQualified)
  {
    m_bQualifySchema = isSchemaQualified;
  }
  
  final boolean qualifySchema()
  {
    return m_bQualifySchema;
  }
  
  final boolean isAddDefaultSchema()
  {
    return m_connectProperties.isAddDefaultSchema();
  }
  
  public boolean isPassThruMode()
  {
    return m_connectProperties.isPassThruMode();
  }

  public void setVdbMode()
  {
    m_bVdbMode = true;
  }

  public boolean getbVdbMode()
  {
    return m_bVdbMode;
  }
  
  public boolean getDescribeResultSet()
  {
    return m_bDescribeResultSet;
  }

  final int getMaxConnections()
  {
    return m_connectProperties.getMaxConnections();
  }
  final int getMaxStatements()
  {
    return m_connectProperties.getMaxStatements();
  }

  final boolean isOptimizeEmptyTrans()
  {
    return m_connectProperties.isOptimizeEmptyTrans();
  }


  public synchronized Statement createStatement() throws SQLException
  {
      verifyOpenState();
      // Tracked so that commit and rollback can mark it zombie.
      Statement st = new NvStatement(this);
      m_vConnectionStatememts.addElement(st);
      return st;
  }

  /**
   * Internal. Create a new Statement that is marked for auto close.
   */
  synchronized Statement createAutoCloseStatement() throws SQLException
  {
    verifyOpenState();
    Statement st = new NvStatement(this);
    m_vConnectionStatememts.addElement(st);
    ((NvStatement)st).setAutoClose(true);
    return st;
  }

  public synchronized PreparedStatement prepareStatement(String sql)
      throws SQLException
  {
      verifyOpenState();
      PreparedStatement pStmt = new NvPreparedStatement(this, sql);
      m_vConnectionStatememts.addElement(pStmt);
      return pStmt;
  }

  /**
   * Internal. Create a new PreparedStatement that is marked for auto close.
   */
  synchronized PreparedStatement prepareAutoCloseStatement(String sql)
      throws SQLException
  {
    verifyOpenState();
    PreparedStatement pStmt = new NvPreparedStatement(this, sql);
    m_vConnectionStatememts.addElement(pStmt);
    ((NvPreparedStatement)pStmt).setAutoClose(true);
    return pStmt;
  }

  public synchronized CallableStatement prepareCall(String sql)
      throws SQLException
  {
      verifyOpenState();
      CallableStatement cStmt = new NvCallableStatement(this, sql);
      m_vConnectionStatememts.addElement(cStmt);
      return cStmt;
  }

  public synchronized String nativeSQL(String sql) throws SQLException
  {
    verifyOpenState();
    return sql;
  }

  public synchronized void setAutoCommit(boolean autoCommit)
      throws SQLException
  {
      verifyOpenState();

      // Turning autocommit on is refused inside a distributed transaction; turning it off is
      // allowed.
      if (m_SysTdp.isUnderDistTransaction() && autoCommit)
        throw new SQLException("setAutoCommit(true) can't be called in a scope of a distributed transaction");
      
      // Switching on commits the open session; switching off begins a transaction and stores its
      // handle. Setting the current value again does nothing.
      if (autoCommit != m_AutoCommit)
      {
        m_AutoCommit = autoCommit;
        if (m_AutoCommit)
          m_SysTdp.commit(m_hSession);
        else
          m_hSession= m_SysTdp.beginT();
      }
  }

  public synchronized boolean getAutoCommit() throws SQLException
  {
    verifyOpenState();
    return m_AutoCommit;
  }

  public synchronized void commit() throws SQLException
  {
    verifyOpenState();
    
    XmsgComm xmsgComm = m_SysTdp.getServer();
    // A lost connection during a transaction clears both flags before throwing, so the next commit
    // is not rejected for the same loss.
    if(xmsgComm.isDisconnectedUnderTransaction())
    {
      xmsgComm.setIsDisconnectedUnderTransaction(false);
      m_SysTdp.setUnderTransaction(false);
      throw new SQLException("Error in executing commit - connection is lost");
    }
    
    if (m_SysTdp.isUnderDistTransaction())
      throw new SQLException("commit() can't be called in a scope of a distributed transaction");
    
    //optimize empty transactions
    if((!isOptimizeEmptyTrans()) || (m_SysTdp.wasExecuteUnderTrans()))
    {
      // Reached only when empty-transaction optimization is off or something ran under the
      // transaction; otherwise commit does nothing at all.
      m_SysTdp.commit(m_hSession);
     
      // After the commit, every tracked statement is marked zombie.
      setZombiState();

      if (!m_AutoCommit)
      {
        // In manual mode a new transaction begins at once, so m_hSession names an open transaction
        // between commits.
        m_hSession = m_SysTdp.beginT();
      }
    }
  }

  public synchronized void rollback() throws SQLException
  {
    verifyOpenState();
    
    XmsgComm xmsgComm = m_SysTdp.getServer();
    // Unlike commit, a lost connection makes rollback return quietly after clearing the flags.
    if(xmsgComm.isDisconnectedUnderTransaction())
    {
      xmsgComm.setIsDisconnectedUnderTransaction(false);
      m_SysTdp.setUnderTransaction(false);
      return;
    }
    
    if (m_SysTdp.isUnderDistTransaction())
      throw new SQLException("rollback() can't be called in a scope of a distributed transaction");
    
    //optimize empty transactions
    if((!isOptimizeEmptyTrans()) || (m_SysTdp.wasExecuteUnderTrans()))
    {  
      m_SysTdp.rollback(m_hSession);

      setZombiState();

      if (!m_AutoCommit)
      {
        m_hSession = m_SysTdp.beginT();
      }
    }
  }

  public synchronized void close() throws SQLException
  {
    // Warnings are cleared even when the connection is already closed.
    this.clearWarnings();
    if (m_bOpen)
    {
      // The session is closed even when the rollback throws.
      try
      {
        // getAutoCommit runs verifyOpenState, so a cleared physical status throws here; the
        // finally block still closes the session.
        if (!getAutoCommit())
        {
          this.rollback();
        }
      }
      finally
      {
        m_bOpen = false;
        disconnect();
      }
    }
  }

  /**
   * Detaches the driver from this connection and closes it.
   */
  synchronized void close(NvDriverCoreBase fakeDrv) throws SQLException
  {
    // The driver reference is dropped before close; disconnect also nulls it.
    m_Driver = null;
    close();
  }

  public final synchronized boolean isClosed() throws SQLException
  {
    return !m_bOpen;
  }

  public synchronized DatabaseMetaData getMetaData() throws SQLException
  {
    verifyOpenState();
    // Created on first request and cached until disconnect releases it.
    if (m_DatabaseMetaData == null)
    {
      m_DatabaseMetaData = new NvDatabaseMetaData(this);
    }
    return m_DatabaseMetaData;
  }

  public synchronized void setReadOnly(boolean readOnly) throws SQLException
  {
    verifyOpenState();
    m_ReadOnly = readOnly;
  }

  public synchronized boolean isReadOnly() throws SQLException
  {
    verifyOpenState();
    return m_ReadOnly;
  }

  public synchronized void setCatalog(String catalog) throws SQLException
  {
    verifyOpenState();
    // In one-TDP mode the catalog is ignored, and getCatalog returns null.
    if (!isOneTdpMode())
    {
      setCurrentTdp(catalog);
    }
  }

  public synchronized String getCatalog() throws SQLException
  {
    verifyOpenState();
    String catalog = null;
    if (!isOneTdpMode())
    {
      catalog = getCurrentTdp();
    }
    return catalog;
  }

  public synchronized void setTransactionIsolation(int level)
      throws SQLException
  {
    verifyOpenState();
    // Maps the request to a supported level; 0 means none could be chosen.
    int validLevel = getIsolationLevel(level);

    if (validLevel == 0)
    {
      throw NvSQLWarning.createSQLException("CANNT_SET_TRANS",
          new Object[]
          { new Integer(level) }, "S1C00");
    }
    m_IsolationLevel = validLevel;
    CallableStatement cStmt = null;
    String defaultTdp = getDefaultTdp();
    // The level is pushed to the server only when a non-empty default TDP is set; e.g. TDP "X"
    // with SERIALIZABLE builds call nav_proc:sp_setprop('X','isolationLevel=serializable').
    if ((defaultTdp!=null) && (!defaultTdp.equals("")))
    {
      String isolationLevel = getStringIsolationLevel(m_IsolationLevel);

      String spExecute = new StringBuffer().append("call nav_proc:sp_setprop('")
          .append(defaultTdp).append("','isolationLevel=")
          .append(isolationLevel).append("')").toString();
      cStmt = prepareCall(spExecute);
      // Closing the statement closes its result set too, also when the call throws.
      try
      {
        // The result set is read to its end before it is closed.
        ResultSet rs = cStmt.executeQuery();

        // consume the whole result set
        while (rs.next())
        {
        }

        rs.close();
      }
      finally
      {
        cStmt.close();
      }
      cStmt = null;
    }

    // An open non-distributed transaction is committed after the change, which also marks
    // statements zombie and, with autocommit off, begins a new transaction.
    if (m_SysTdp.isUnderTransaction() && (!m_SysTdp.isUnderDistTransaction()) )
      this.commit();
  }

  /**
   * Returns null for any value that is not one of the four JDBC constants.
   */
  String getStringIsolationLevel(int level)
  {
    switch (level)
    {
      case Connection.TRANSACTION_READ_UNCOMMITTED:
        return "readUncommitted";
      case Connection.TRANSACTION_READ_COMMITTED:
        return "readCommitted";
      case Connection.TRANSACTION_REPEATABLE_READ:
        return "repeatableRead";
      case Connection.TRANSACTION_SERIALIZABLE:
        return "serializable";
      default:
        return null;
    }
  }
  
  public synchronized int getTransactionIsolation() throws SQLException
  {
    verifyOpenState();
    return m_IsolationLevel;
  }

  /**
   * Walks the levels from weakest to strongest: a set bit whose level is unsupported is shifted
   * left to the next stronger level. With the full mask, 3 returns 1 because the lowest set bit
   * wins. With only bits 2 and 8 supported, 1 shifts to 2 and returns READ_COMMITTED, and 4 shifts
   * to 8 and returns SERIALIZABLE. A request of 0 or 16 returns 0.
   */
  synchronized int getIsolationLevel(int level)
  {
    int curLevel = level;
    if ((curLevel & Connection.TRANSACTION_READ_UNCOMMITTED) != 0)
    {
      if (isSuppReadUncommitted()){
        curLevel = Connection.TRANSACTION_READ_UNCOMMITTED;
        return curLevel;
      }
      else
        curLevel = curLevel << 1;
    }
    if ((curLevel & Connection.TRANSACTION_READ_COMMITTED) != 0)
    {
      if (isSuppReadCommitted()){
        curLevel = Connection.TRANSACTION_READ_COMMITTED;
        return curLevel;
      }
      else
        curLevel = curLevel << 1;
    }
    if ((curLevel & Connection.TRANSACTION_REPEATABLE_READ) != 0)
    {
      if (isSuppRepeatableRead()){
        curLevel = Connection.TRANSACTION_REPEATABLE_READ;
        return curLevel;
      }
      else
        curLevel = curLevel << 1;
    }
    if ((curLevel & Connection.TRANSACTION_SERIALIZABLE) != 0)
    {
      if (isSuppSerializable()){
        curLevel = Connection.TRANSACTION_SERIALIZABLE;
        return curLevel;
      }
    }
    return 0;
  }

  public synchronized SQLWarning getWarnings() throws SQLException
  {
    return m_Warning;
  }

  public synchronized void clearWarnings() throws SQLException
  {
    m_Warning = null;
    m_LastWarning = null;

  }

  /**
   * m_LastWarning is the tail of the chain, so appending does not walk it; both pointers are null
   * only together.
   */
  synchronized void addWarning(SQLWarning w)
  {
    if (m_Warning == null)
    {
      m_Warning = w;
      m_LastWarning = w;
    }
    else
    {
      m_LastWarning.setNextWarning(w);
      m_LastWarning = w;
    }
  }

  /**
   * Errors from close are printed, not thrown, so super.finalize() still runs.
   */
  public void finalize() throws Throwable
  {
    try
    {
      close();
    }
    catch (SQLException sqlex)
    {
      NvSQLWarning.printSQLException(sqlex);
    }

    super.finalize();
  }

  // Verifies that this connection is both physically and logically open.
  protected void verifyOpenState() throws SQLException
  {
    // The physical check comes first, so a closed handle reports CONNECTION HANDLE; both cases use
    // SQLState 08003.
    if (!m_bPhysicalStatus)
      throw NvSQLWarning.createSQLException("OBJ_CLOSED", new Object[]
      { "CONNECTION HANDLE" }, "08003");
    if (!m_bOpen)
      throw NvSQLWarning.createSQLException("OBJ_CLOSED", new Object[]
      { "CONNECTION" }, "08003");
  }

  /*
   * DISCONNECT THE SPECIFIED CONNECTION
   * 
   * Releases the metadata and the SysTdp held by this connection.
   */
  protected synchronized void disconnect() throws SQLException
  {  
    // Called from close() after m_bOpen is cleared; the SysTdp reference is nulled after destroy,
    // so a second call skips it.
    if (m_DatabaseMetaData != null)
    {
      m_DatabaseMetaData.close(this);
    }
    if (m_SysTdp != null)
    {
      m_SysTdp.destroy();
      m_SysTdp = null;
    }

    m_Driver = null;
    m_DatabaseMetaData = null;
  }
  
  public void removeStatement(Object st)
  {
    m_vConnectionStatememts.removeElement(st);
  }
  
  /**
   * Marks the connection open without opening a session; with setSysTdp it lets an existing SysTdp
   * back this connection.
   */
  public void setbOpen()
  {
    m_bOpen = true;
  }
  
  public void setSysTdp(SysTdp sysTdp)
  {
    m_SysTdp = sysTdp;
  }
  
  /**
   * Matches by identity, so a statement this connection does not track always yields false.
   */
  public boolean getZombiState(Statement stmt)
  {
    int size = m_vConnectionStatememts.size();
    for(int i = 0; i < size; i++)
    {
      if(stmt == m_vConnectionStatememts.elementAt(i))
        return ((NvStatement)stmt).getZombiState();
    }
    return false;
  }
  
  public void setZombiState()
  {
    int size = m_vConnectionStatememts.size();
    for(int i = 0; i < size; i++)
    {
      ((NvStatement)m_vConnectionStatememts.elementAt(i)).setZombiState();
    }
    
  }
  
 /**
  * Returns the live vector, not a copy; changes through it affect zombie marking.
  */
 public Vector getConnectionStatememts()
  {
    return m_vConnectionStatememts;
  }
  
  public AcpSocket getSocket()
  {
    return m_socket;
  }
  
  public void setJcaReconnected(boolean isReconnected)
  {
    m_isJcaReconnected = isReconnected;
  }
  
  public boolean getJcaReconnected()
  {
    return m_isJcaReconnected;
  }
}
