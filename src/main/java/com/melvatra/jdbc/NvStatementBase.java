/*
 * Runs SQL text through a QSpec query object created from the connection's system TDP and presents
 * the outcome as JDBC result sets, update counts and warning chains. Each execute path stores the
 * SQL, checks open and zombie state, and releases the previous result set and record definition.
 * It then sets the query, prepares or executes it, and wraps the returned RowCur in an NvResultSet
 * or keeps an update count. Every call on m_qs is preceded by cleanupAfterReconnectFailure and is
 * retried once on NvSQLReconnectException. Warnings from the query layer are chained onto the
 * statement rather than thrown.
 */
package com.melvatra.jdbc;

import com.melvatra.comm.Server;
import com.melvatra.navapi.QSpec;
import com.melvatra.navapi.RecDef;
import com.melvatra.navapi.RowCur;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

/**
 * Owns one QSpec plus the current result set, parameter rowset and record definition; all three
 * are released or replaced before each new execution.
 */
public class NvStatementBase {

  protected NvConnectionBase m_Connection;
  protected NvResultSet m_CurrentResultSet = null;
  protected RowCur m_ParamRowCurs = null;
  /**
   * Minus one means no update count is available; it is set so on a rowset result and at the start
   * of getMoreResults.
   */
  protected int m_iCurrentUpdateCount = -1;
  protected QSpec m_qs = null;
  /**
   * Starts empty, so setMaxRows skips re-preparing until some query text has been stored.
   */
  protected String m_sql = "";

  protected boolean m_bOpen;
  private SQLWarning m_Warning;
  private SQLWarning m_LastWarning;
  /**
   * Copied onto every result set this statement creates, through setAutoCloseStatement.
   */
  protected boolean m_bAutoClose = false;
  private boolean m_bCallback = true;

  protected RecDef m_recDef = null;
  /**
   * Passed unchanged to every prepare and execute call on m_qs.
   */
  protected int m_execFlags = 0;
  protected int m_MaxFieldSize = 0;
  /**
   * Only code zero lets returned cursors switch to stream mode, and then only when the connection
   * property enables it.
   */
  protected int m_resultSetTypeCode = 0;
  /**
   * Set by setZombiState and read by getZombiState; the execute paths ask the connection's
   * getZombiState for this statement instead.
   */
  private boolean m_bZombiState = false;
  
  /**
   * Each statement keeps its own two fields. Its first setMaxRows call only records its value.
   * Later calls re-prepare only when the value differs from the last one set on this statement.
   */
  private boolean m_isFirstSet = true;
  private int m_lastMaxRowsVal = 0;
  
  /**
   * Leaves the statement with no connection or QSpec; initStatement must run before any method
   * that touches m_qs.
   */
  protected NvStatementBase() {

  }

  NvStatementBase(NvConnectionBase conn) throws SQLException {
    this.m_Connection = conn;

    initStatement(conn);
  }

  /**
   * If QSpec creation throws a reconnect exception it is tried once more on the same TDP; a second
   * failure propagates to the caller.
   */
  protected void initStatement(NvConnectionBase conn) throws SQLException {
    this.m_Connection  = conn;
    m_bOpen = true;
    try {
      m_qs = this.m_Connection.getSysTdp().createQSpec();
    } catch (NvSQLReconnectException e) {
      m_qs = this.m_Connection.getSysTdp().createQSpec();
    }
  }

  void setAutoClose(boolean bAutoClose) {
    m_bAutoClose = bAutoClose;
  }

  /**
   * Caches the describe result until resetRecDef or cleanRecDef clears it. On an NvSQLWarning the
   * warning is chained and m_recDef stays null, so null is returned and the next call describes
   * again.
   */
  protected synchronized RecDef getRecDef() throws SQLException {
    if (m_recDef != null) {
      return m_recDef;
    }

    cleanupAfterReconnectFailure();
    
    try {
      m_recDef = m_qs.describe();
    } catch (NvSQLReconnectException e) {
      m_recDef = m_qs.describe();
    } catch (NvSQLWarning warn) {
      addWarning(warn);
    }

    return m_recDef;
  }

  final synchronized NvConnection getNvConnection() {
    return (NvConnection)m_Connection;
  }

  /**
   * Sets the query and executes it directly, without a prepare step. m_sql is stored before the
   * open check, so even a rejected call records the text.
   */
  public synchronized ResultSet executeQuery(String query) throws SQLException {
    this.m_sql = query;
    
    verifyOpenState();
    if (getNvConnection().getZombiState((Statement) this)) {
      throw new SQLException(
          "Cannot call executeQuery() method after execute commit/rollback/prepare or end methods");
    }

    resetResultSet();

    resetRecDef();

    m_Connection.getSysTdp().getServer();

    cleanupAfterReconnectFailure();
    
    try {
      m_qs.setQuery(query, m_Connection.isPassThruMode(), false);
    } catch (NvSQLReconnectException e) {
      m_qs.setQuery(query, m_Connection.isPassThruMode(), false);
    }

    RowCur rc = null;

    cleanupAfterReconnectFailure();
    try {
      rc = m_qs.execute(m_execFlags);
    } catch (NvSQLReconnectException e) {
      rc = m_qs.execute(m_execFlags);
    }

    // Stream mode needs both type code zero and the enabled connection property.
    if (m_resultSetTypeCode == 0 && m_Connection.m_connectProperties.getEnableStreamMode()) {
      rc.setStreamMode(true);
    }

    m_CurrentResultSet = NvResultSet.createResultSet(this, rc);

    m_CurrentResultSet.setAutoCloseStatement(m_bAutoClose);

    return m_CurrentResultSet;
  }

  /**
   * Prepares first and uses the returned status to refuse queries that produce rows. An
   * NvSQLWarning raised during setQuery, prepare or executeBatch is chained and the method returns
   * 0. The count is not stored in m_iCurrentUpdateCount.
   */
  public synchronized int executeUpdate(String update) throws SQLException {
    int iUpdateCnt = 0;
    int qstatus;

    this.m_sql = update;
    
    verifyOpenState();

    if (getNvConnection().getZombiState((Statement) this)) {
      throw new SQLException(
          "Cannot call executeUpdate() method after execute commit/rollback/prepare or end methods");
    }

    resetResultSet();
    resetRecDef();

    cleanupAfterReconnectFailure();

    try {
      try {
        // bind (impala and/or passthru)
        m_qs.setQuery(update, m_Connection.isPassThruMode(), true);
      } catch (NvSQLReconnectException e) {
        m_qs.setQuery(update, m_Connection.isPassThruMode(), true);
      }

      cleanupAfterReconnectFailure();
      
      try {
        qstatus = m_qs.prepare(m_execFlags);
      } catch (NvSQLReconnectException e) {
        qstatus = m_qs.prepare(m_execFlags);
      }

      cleanupAfterReconnectFailure();
      
      if (QSpec.returnRowset(qstatus)) {
        throw NvSQLWarning.createSQLException("NO_UPDATE_COUNT_QUERY",
            "S1010");
      } else
        try {
          iUpdateCnt = m_qs.executeBatch();
        } catch (NvSQLReconnectException e) {
          iUpdateCnt = m_qs.executeBatch();
        }
    } catch (NvSQLWarning warn) {
      addWarning(warn);
    }

    return iUpdateCnt;
  }

  /**
   * Removes itself from the connection on every call, but releases resources only while still
   * open. If the connection is already closed, the server-side objects are not destroyed and only
   * the connection reference is dropped. A second call finds m_bOpen false and does nothing more.
   */
  public synchronized void close() throws SQLException {
    if (m_Connection != null)
      ((NvConnection)m_Connection).removeStatement(this);
    
    if (m_bOpen) {
      clearWarnings();
      m_bOpen = false;

      if (!(m_Connection.isClosed())) {
        resetResultSet();

        resetRecDef();

        if (m_ParamRowCurs != null) {
          m_ParamRowCurs.destroy();
          m_ParamRowCurs = null;
        }

        cleanupAfterReconnectFailure();
        // taken off the connection above, this statement gets no new qspec from that reconnect
        if (m_qs != null) {
          try {
            m_qs.destroy();
          } catch (NvSQLReconnectException e) {
            m_qs.destroy();
          }
        }
        m_qs = null;

      }
      m_Connection = null;
    }
  }

  /**
   * Mirrors close but drops references without destroying them. With keepOpen true the statement
   * stays registered and open, but m_qs becomes null, so the next use goes through
   * cleanupAfterReconnectFailure.
   */
  public synchronized void clean(boolean keepOpen) throws SQLException {
    if ((m_Connection != null) && (!keepOpen))
      ((NvConnection)m_Connection).removeStatement(this);
    
    if (m_bOpen) {
      clearWarnings();
      if (!keepOpen)
        m_bOpen = false;

      if (!(m_Connection.isClosed())) {
        cleanResultSet();

        cleanRecDef();

        if (m_ParamRowCurs != null) {
          m_ParamRowCurs.clean();
          m_ParamRowCurs = null;
        }
        if (m_qs != null) {
          m_qs = null;
        }
      }

      if (!keepOpen)
        m_Connection = null;
    }
  }


  public synchronized boolean isClosed() throws SQLException {
    return !m_bOpen;
  }

  /**
   * The result set is closed with this statement passed in, then forgotten so a later close does
   * not repeat it.
   */
  protected synchronized void resetResultSet() throws SQLException {
    if (m_CurrentResultSet != null) {
      m_CurrentResultSet.close(this);
      m_CurrentResultSet = null;
    }
  }
  
  protected synchronized void cleanResultSet() throws SQLException {
    if (m_CurrentResultSet != null) {
      m_CurrentResultSet.clean(this);
      m_CurrentResultSet = null;
    }
  }

  /**
   * Destroys the description; cleanRecDef below only drops the reference.
   */
  protected synchronized void resetRecDef() throws SQLException {
    if (m_recDef != null) {
      m_recDef.destroy();
      m_recDef = null;
    }
  }
  
  protected synchronized void cleanRecDef() throws SQLException {
    if (m_recDef != null) {
      m_recDef = null;
    }
  }
  
  /**
   * Clears the callback flag before the ordinary close.
   */
  synchronized void close(NvConnection conn) throws SQLException{
    m_bCallback = false;
    close();
  }

  /**
   * Because close is a no-op once m_bOpen is false, finalizing an already closed statement does
   * nothing beyond super.finalize.
   */
  protected void finalize() throws Throwable {
    try {
      close();
    } catch (SQLException sqle) {
      // There is no caller to report the exception to, so print it.
      NvSQLWarning.printSQLException(sqle);
    }
    super.finalize();
  }

  /**
   * The connection check runs first, so a closed connection reports its own error. After close,
   * m_Connection is null and only the statement's OBJ_CLOSED error can arise.
   */
  protected final void verifyOpenState() throws SQLException {
    if (m_Connection != null)
      m_Connection.verifyOpenState();
    if (!m_bOpen)
      throw NvSQLWarning.createSQLException("OBJ_CLOSED",
          new Object[]{"Statement"}, "S1010");
  }

  public synchronized int getMaxFieldSize() throws SQLException {
    verifyOpenState();
    return m_MaxFieldSize;
  }

  /**
   * The limit is only stored and returned by getMaxFieldSize; nothing here passes it to m_qs.
   */
  public synchronized void setMaxFieldSize(int max) throws SQLException {
    verifyOpenState();

    if (max < 0) {
      throw NvSQLWarning.createSQLException("INVALID_ARG", new Object[]{
          "max faild size"}, "S1009");
    }

    m_MaxFieldSize = max;
  }

  /**
   * Reads the limit back from the QSpec, not from m_lastMaxRowsVal; if a warning is raised, 0 is
   * returned.
   */
  public synchronized int getMaxRows() throws SQLException {
    verifyOpenState();
    int max = 0;

    cleanupAfterReconnectFailure();
    try {
      max = m_qs.getMaxRows();
    } catch (NvSQLReconnectException e) {
      max = m_qs.getMaxRows();
    } catch (NvSQLWarning warn) {
      addWarning(warn);
    }
    return max;
  }

  /**
   * Example: setMaxRows(10) on a new statement only records 10. After executeQuery, setMaxRows(10)
   * changes nothing, but setMaxRows(20) closes the result set and re-prepares. If m_qs.setMaxRows
   * raises a warning, neither tracking field is updated.
   */
  public synchronized void setMaxRows(int max) throws SQLException {
    verifyOpenState();
    if (max < 0) {
      throw NvSQLWarning.createSQLException("INVALID_ARG", new Object[]{
          "max rows"}, "S1009");
    }

    try {
      cleanupAfterReconnectFailure();
      
      try {
        m_qs.setMaxRows(max);
      } catch (NvSQLReconnectException e) {
        m_qs.setMaxRows(max);
      }
      
      // The query is re-prepared after a change so the new row limit applies (a statement with no
      // query yet has nothing to prepare). The open result set is closed first.
      if(!m_isFirstSet) {
        if(m_lastMaxRowsVal != max && getSql() != null && getSql().length() > 0) {
          resetResultSet();
          
          cleanupAfterReconnectFailure();
          
          try {
            m_qs.prepare(m_execFlags);
          } catch (NvSQLReconnectException e) {
            m_qs.prepare(m_execFlags);
          }
        }
      } else {
        m_isFirstSet = false;
      }
      m_lastMaxRowsVal = max;
      
    } catch (NvSQLWarning warn) {
      addWarning(warn);
    }
  }

  public synchronized void setEscapeProcessing(boolean enable)
      throws SQLException {
    verifyOpenState();
    if (getNvConnection().getZombiState((Statement) this)) {
      throw new SQLException(
          "Cannot call setEscapeProcessing() method after execute commit/rollback/prepare or end methods");
    }
  }

  /**
   * Always reports 0; setQueryTimeout accepts only 0 and rejects anything else with S1C00.
   */
  public synchronized int getQueryTimeout() throws SQLException {
    verifyOpenState();
    return 0;
  }

  public synchronized void setQueryTimeout(int max) throws SQLException {
    verifyOpenState();
    if (max != 0) {
      throw NvSQLWarning.createSQLException("NOT_SUPPORTED",
          new Object[]{"setQueryTimeout()"},
          "S1C00");
    }
  }

  /**
   * Throws even on a closed statement, since no open check runs first.
   */
  public void cancel() throws SQLException {
    throw NvSQLWarning.createSQLException("NOT_SUPPORTED",
        new Object[]{"cancel()"}, "S1C00");
  }

  /**
   * Returns the head of the chain built by addWarning, or null if there is none.
   */
  public final synchronized SQLWarning getWarnings() throws SQLException {
    return m_Warning;
  }

  public final synchronized void clearWarnings() throws SQLException {
    m_Warning = null;
    m_LastWarning = null;
  }

  /**
   * Example: adding w1 makes it both head and tail; adding w2 links w1 to w2 and moves the tail to
   * w2, leaving getWarnings returning w1.
   */
  final synchronized void addWarning(SQLWarning warn) {

    if (m_Warning == null) {
      m_Warning = warn;
      m_LastWarning = m_Warning; // m_warning is the root warning
    } else {
      m_LastWarning.setNextWarning(warn);
      // do NOT replace m_Warning with warn, otherwise you may lose
      // previously chained warnings
      m_LastWarning = warn;
    }
  }

  /**
   * After the checks the name is ignored.
   */
  public synchronized void setCursorName(String name) throws SQLException {
    verifyOpenState();
    if (getNvConnection().getZombiState((Statement) this)) {
      throw new SQLException(
          "Cannot call setCursorName() method after execute commit/rollback/prepare or end methods");
    }
  }

  /**
   * The open check comes first, so a closed statement reports OBJ_CLOSED rather than
   * NOT_SUPPORTED.
   */
  synchronized String getCursorName() throws SQLException {
    verifyOpenState();
    throw NvSQLWarning.createSQLException("NOT_SUPPORTED",
        new Object[]{"getCursorName()"},
        "S1C00");
  }

  /**
   * Unlike executeQuery, this prepares first; the prepare status then decides, in execute(int),
   * between a result set and an update count.
   */
  public synchronized boolean execute(String sql) throws SQLException {
    int queryStatus;
    this.m_sql = sql;
    verifyOpenState();

    if (getNvConnection().getZombiState((Statement) this)) {
      throw new SQLException(
          "Cannot call execute() method after execute commit/rollback/prepare or end methods");
    }

    resetResultSet();

    resetRecDef();

    cleanupAfterReconnectFailure();
    
    try {
      m_qs.setQuery(sql, m_Connection.isPassThruMode(), true);
    } catch (NvSQLReconnectException e) {
      m_qs.setQuery(sql, m_Connection.isPassThruMode(), true);
    }

    cleanupAfterReconnectFailure();
    try {
      queryStatus = m_qs.prepare(m_execFlags);
    } catch (NvSQLReconnectException e) {
      queryStatus = m_qs.prepare(m_execFlags);
    }

    return execute(queryStatus);
  }

  /**
   * Returns true only when a plain result set was created. A parameter rowset or an update count
   * both give false; the count is left in m_iCurrentUpdateCount.
   */
  protected boolean execute(int queryStatus) throws SQLException {
    boolean bHasResultSet = false;

    if (QSpec.returnRowset(queryStatus)) {
      m_iCurrentUpdateCount = -1;
      RowCur rc = null;
      
      cleanupAfterReconnectFailure();
      try {
        rc = m_qs.execute(m_execFlags);
      } catch (NvSQLReconnectException e) {
        rc = m_qs.execute(m_execFlags);
      }
      
      if (m_resultSetTypeCode == 0 && m_Connection.m_connectProperties.getEnableStreamMode()) {
        rc.setStreamMode(true);
      }

      // A parameter rowset replaces and destroys any earlier one, and no result set is exposed for
      // it.
      if (rc.isParamRowset()) {
        if (m_ParamRowCurs != null) {
          m_ParamRowCurs.destroy();
        }
        m_ParamRowCurs = rc;
        m_ParamRowCurs.getParamRowset();
      } else {
        m_CurrentResultSet = NvResultSet.createResultSet(this, rc);

        m_CurrentResultSet.setAutoCloseStatement(m_bAutoClose);
        bHasResultSet = true;
      }
    } else {
      cleanupAfterReconnectFailure();
      try {
        m_iCurrentUpdateCount = m_qs.executeBatch();
      } catch (NvSQLReconnectException e) {
        m_iCurrentUpdateCount = m_qs.executeBatch();
      }
    }
    return bHasResultSet;
  }

  /**
   * Null after an update count, a parameter rowset or a closed result set.
   */
  public synchronized ResultSet getResultSet() throws SQLException {
    verifyOpenState();
    return m_CurrentResultSet;
  }

  public synchronized int getUpdateCount() throws SQLException {
    verifyOpenState();
    return m_iCurrentUpdateCount;
  }

  /**
   * Fetches the next cursor from the current result set before closing it, because resetResultSet
   * nulls the field the cursor comes from. A parameter rowset is kept but reported as no further
   * result.
   */
  public synchronized boolean getMoreResults() throws SQLException {
    verifyOpenState();
    boolean bHasMoreResults;
    m_iCurrentUpdateCount = -1;

    if (m_CurrentResultSet == null) {
      return false;
    }
    RowCur rc = m_CurrentResultSet.moreResults();

    if (rc != null && m_resultSetTypeCode == 0 && m_Connection.m_connectProperties.getEnableStreamMode()) {
      rc.setStreamMode(true);
    }

    resetResultSet();

    if (rc == null) {
      bHasMoreResults = false;
    } else if (rc.isParamRowset()) {
      if (m_ParamRowCurs != null) {
        m_ParamRowCurs.destroy();
      }
      m_ParamRowCurs = rc;
      m_ParamRowCurs.getParamRowset();
      bHasMoreResults = false;
    } else {
      m_CurrentResultSet = NvResultSet.createResultSet(this, rc);
      m_CurrentResultSet.setAutoCloseStatement(m_bAutoClose);
      bHasMoreResults = true;
    }

    return bHasMoreResults;
  }

  public void setZombiState() {
    m_bZombiState = true;
  }
  
  public boolean getZombiState() {
    return m_bZombiState;
  }
  
  /**
   * Creates a fresh QSpec with no reconnect retry and reopens the statement. m_sql, the result set
   * and the warnings are left as they were.
   */
  public void reInitStatement() throws SQLException {
    m_qs = m_Connection.getSysTdp().createQSpec();
    m_bOpen = true;
  }
  
  public String getSql() {
    return m_sql;
  }
  
  /**
   * Called before each use of m_qs. It does nothing while m_qs is set. When m_qs is null it cleans
   * the connection, which re-inits its statements on the link, whether still lost or already back.
   */
  protected void cleanupAfterReconnectFailure() throws SQLException {
    // The server is looked up on every call, even when m_qs is set and nothing else happens.
    Server server = m_Connection.getSysTdp().getServer();
    if(m_qs == null) {
      NvConnection.cleanConnection(server.getPrivateSystdp());
    }
  }
}
